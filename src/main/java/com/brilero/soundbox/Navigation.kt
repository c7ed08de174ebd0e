/*
 * Shows the app through a Navigation 3 back stack seeded with Main, whose only entry renders App;
 * a back action pops the top entry, if any.
 */
package com.brilero.soundbox

import androidx.compose.runtime.Composable
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay

@Composable
fun MainNavigation() {
    val backStack = rememberNavBackStack(Main)
    NavDisplay(
        backStack = backStack,
        onBack = { backStack.removeLastOrNull() },
        entryProvider = entryProvider {
            entry<Main> {
                App()
            }
        }
    )
}
