/*
 * An immutable snapshot of the settings; with no arguments it means system theme, dynamic color
 * on, weekly alerts and no excluded folders, and the Set holds each folder once.
 */
package com.ralmelin.spacelens.ui.settings

import com.ralmelin.spacelens.data.prefs.AlertFrequency
import com.ralmelin.spacelens.data.prefs.ThemeMode

data class SettingsUiState(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val dynamicColor: Boolean = true,
    val alertFrequency: AlertFrequency = AlertFrequency.WEEKLY,
    val excludedFolders: Set<String> = emptySet(),
)
