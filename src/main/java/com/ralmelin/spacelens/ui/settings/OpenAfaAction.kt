package com.ralmelin.spacelens.ui.settings

import android.content.Context

/**
 * No-argument callback that calls openAfa with the context captured at construction.
 */
internal class OpenAfaAction(
    private val context: Context,
) : () -> Unit {
    override fun invoke() = openAfa(context)
}
