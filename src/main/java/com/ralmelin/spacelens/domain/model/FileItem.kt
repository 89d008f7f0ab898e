package com.ralmelin.spacelens.domain.model

import android.net.Uri

/**
 * Lightweight, size-aware reference to a file found on device storage.
 *
 * This model stores metadata only, never file contents.
 */
data class FileItem(
    val id: Long,
    val uri: Uri,
    val path: String,
    val displayName: String,
    val sizeBytes: Long,
    val mimeType: String?,
    val dateModifiedMillis: Long,
    val category: FileCategory,
    val isDownload: Boolean,
    val isScreenshot: Boolean
) {
    /** Lower-cased file extension without the dot, or empty if none. */
    val extension: String
        get() = displayName.substringAfterLast('.', "").lowercase()

    /** Parent folder path, or empty if none. */
    val parentFolder: String
        get() = path.substringBeforeLast('/', "")
}
