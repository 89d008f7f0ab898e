package com.ralmelin.spacelens.data.archive

/** One item inside an archive — display metadata only. */
data class ArchiveEntry(
    /** Path of the entry inside the archive. */
    val name: String,
    val sizeBytes: Long,
    val isDirectory: Boolean,
)
