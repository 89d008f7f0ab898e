/*
 * Compression outcome: Done carries the archive file, Failed a message.
 */
package com.ralmelin.spacelens.data.archive

import java.io.File

sealed interface CompressResult {
    data class Done(val archive: File) : CompressResult

    data class Failed(val message: String) : CompressResult
}
