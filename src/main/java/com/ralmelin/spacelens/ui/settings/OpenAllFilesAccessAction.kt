package com.ralmelin.spacelens.ui.settings

import android.content.Context

/**
 * No-argument callback that calls openAllFilesAccess with the context captured at construction.
 */
internal class OpenAllFilesAccessAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() = openAllFilesAccess(context)
}
