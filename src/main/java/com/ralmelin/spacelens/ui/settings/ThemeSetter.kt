/*
 * A function value that forwards each chosen ThemeMode to the view model's setTheme.
 */
package com.ralmelin.spacelens.ui.settings

import com.ralmelin.spacelens.data.prefs.ThemeMode

internal class ThemeSetter(
    private val receiver: SettingsViewModel,
) : (ThemeMode) -> Unit {
    override fun invoke(theme: ThemeMode) {
        receiver.setTheme(theme)
    }
}
