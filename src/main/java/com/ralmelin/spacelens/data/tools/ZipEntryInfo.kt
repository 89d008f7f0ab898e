package com.ralmelin.spacelens.data.tools

/** One entry of a zip as listed by ZipManager; size is -1 when the archive does not record it. */
data class ZipEntryInfo(
    val name: String,
    val size: Long,
    val isDirectory: Boolean,
)
