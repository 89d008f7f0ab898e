/*
 * A function value that hands each folder string to the view model's removeExclusion.
 */
package com.ralmelin.spacelens.ui.settings

internal class RemoveExclusionAction(
    private val receiver: SettingsViewModel,
) : (String) -> Unit {
    override fun invoke(folder: String) {
        receiver.removeExclusion(folder)
    }
}
