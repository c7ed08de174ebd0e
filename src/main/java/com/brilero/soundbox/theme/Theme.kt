/*
 * Wraps content in a MaterialTheme that uses one fixed dark color scheme and the Typography from
 * Type.kt. There is no light scheme and no switch on the system setting.
 */
package com.brilero.soundbox.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Each on* color is set against its base for contrast: dark text on emerald fills, white text on
 * dark surfaces. Roles not listed keep darkColorScheme's defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = EmeraldPrimary,
    onPrimary = DarkBg,
    primaryContainer = EmeraldDark,
    onPrimaryContainer = TextWhite,
    secondary = EmeraldLight,
    onSecondary = DarkBg,
    background = DarkBg,
    onBackground = TextWhite,
    surface = DarkSurface,
    onSurface = TextWhite,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = TextMuted,
    error = DangerRed,
    outline = BorderColor
)

@Composable
fun BRILEROSoundboxTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        typography = Typography,
        content = content
    )
}
