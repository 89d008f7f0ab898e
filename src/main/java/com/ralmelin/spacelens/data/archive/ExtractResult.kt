/*
 * Extraction outcome: Done holds a count and destination directory, NeedsPassword carries nothing,
 * Failed a message.
 */
package com.ralmelin.spacelens.data.archive

import java.io.File

sealed interface ExtractResult {
    data class Done(val count: Int, val destDir: File) : ExtractResult

    data object NeedsPassword : ExtractResult

    data class Failed(val message: String) : ExtractResult
}
