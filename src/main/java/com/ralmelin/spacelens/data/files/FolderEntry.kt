package com.ralmelin.spacelens.data.files

import android.net.Uri
import java.io.File

/** An item in a folder listing (a file or a folder). */
data class FolderEntry(
    val file: File,
    val isDirectory: Boolean,
    val sizeBytes: Long,
    val folderCount: Int,
    val fileCount: Int,
    val lastModified: Long,
    /** Set when this entry is read via SAF. Null = regular file. */
    val documentUri: Uri? = null,
) {
    val name: String get() = file.name
    /**
     * The absolute path can still be set for SAF entries.
     */
    val path: String get() = file.absolutePath
    /**
     * A non-null document URI marks the entry as read through SAF, whatever the file path holds.
     */
    val isSaf: Boolean get() = documentUri != null
}
