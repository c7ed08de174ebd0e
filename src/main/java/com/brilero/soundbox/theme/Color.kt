/*
 * Top-level opaque ARGB color constants (the 0xFF prefix is full alpha). Theme.kt builds a dark
 * Material 3 color scheme from most of them; the wallet brand colors are not part of that scheme.
 */
package com.brilero.soundbox.theme

import androidx.compose.ui.graphics.Color

// SR.PCOM Dark Background Palette
val DarkBg = Color(0xFF090D16)
val DarkSurface = Color(0xFF111827)
val DarkSurfaceVariant = Color(0xFF1E293B)
val BorderColor = Color(0xFF334155)

// Green Accent
val EmeraldPrimary = Color(0xFF10B981)
val EmeraldLight = Color(0xFF34D399)
val EmeraldDark = Color(0xFF059669)

// Wallet Brand Colors
val GoPayGreen = Color(0xFF00AA13)
val ShopeeOrange = Color(0xFFEE4D2D)

// Text Colors
val TextWhite = Color(0xFFF8FAFC)
val TextMuted = Color(0xFF94A3B8)
val TextDim = Color(0xFF64748B)

/**
 * Used as the scheme's error color.
 */
val DangerRed = Color(0xFFEF4444)
