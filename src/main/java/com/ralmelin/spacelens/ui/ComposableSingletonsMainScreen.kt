/*
 * Holds the settings navigation destination as a single composable lambda that ignores its back
 * stack entry and shows SettingsScreen.
 */
package com.ralmelin.spacelens.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.ralmelin.spacelens.ui.settings.SettingsScreen

internal object ComposableSingletonsMainScreen {
    val settingsDestination: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
        SettingsScreen()
    }
}
