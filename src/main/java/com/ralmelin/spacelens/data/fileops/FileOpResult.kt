/*
 * Result of a file operation: an affected count, a consent request to launch, or an error message.
 */
package com.ralmelin.spacelens.data.fileops

import android.content.IntentSender

sealed interface FileOpResult {
    data class Success(val affected: Int) : FileOpResult
    data class NeedsConsent(val intentSender: IntentSender) : FileOpResult
    data class Error(val message: String) : FileOpResult
}
