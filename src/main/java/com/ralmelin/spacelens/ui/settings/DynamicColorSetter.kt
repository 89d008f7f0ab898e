/*
 * A function value that passes each Boolean straight to the view model's setDynamicColor.
 */
package com.ralmelin.spacelens.ui.settings

internal class DynamicColorSetter(
    private val receiver: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(dynamicColor: Boolean) {
        receiver.setDynamicColor(dynamicColor)
    }
}
