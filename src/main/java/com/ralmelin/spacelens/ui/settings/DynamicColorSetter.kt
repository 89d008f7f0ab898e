package com.ralmelin.spacelens.ui.settings

/**
 * Function object for the dynamic color toggle; forwards the new value unchanged.
 */
private class DynamicColorSetter(
    private val receiver: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(dynamicColor: Boolean) {
        receiver.setDynamicColor(dynamicColor)
    }
}
