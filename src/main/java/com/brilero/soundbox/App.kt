/*
 * Defines the main screen's serializable navigation key and App, which shows MainScreen inside the
 * app's theme.
 */
package com.brilero.soundbox

import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.NavKey
import com.brilero.soundbox.theme.BRILEROSoundboxTheme
import com.brilero.soundbox.ui.main.MainScreen
import kotlinx.serialization.Serializable

/** Kunci navigasi layar utama, satu-satunya tujuan aplikasi. */
@Serializable
data object Main : NavKey

@Composable
fun App() {
    BRILEROSoundboxTheme {
        MainScreen()
    }
}
