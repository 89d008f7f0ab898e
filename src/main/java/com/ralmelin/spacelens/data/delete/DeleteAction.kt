package com.ralmelin.spacelens.data.delete

import android.content.IntentSender

/**
 * Result of a removal request: either finished work with counts, or a consent prompt that must run
 * first.
 */
sealed interface DeleteAction {

    data class Completed(
        val deletedCount: Int,
        val failedCount: Int = 0
    ) : DeleteAction

    /** Scoped storage requires user consent before mutating media rows. */
    data class RequiresConsent(
        val intentSender: IntentSender
    ) : DeleteAction
}
