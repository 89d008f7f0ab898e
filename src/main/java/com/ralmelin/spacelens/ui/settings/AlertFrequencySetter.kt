/*
 * Wraps a SettingsViewModel as a function that forwards each frequency to setAlertFrequency.
 */
package com.ralmelin.spacelens.ui.settings

import com.ralmelin.spacelens.data.prefs.AlertFrequency

internal class AlertFrequencySetter(
    private val receiver: SettingsViewModel,
) : (AlertFrequency) -> Unit {
    override fun invoke(frequency: AlertFrequency) {
        receiver.setAlertFrequency(frequency)
    }
}
