/*
 * An archive's entries plus encrypted, needs-password and error fields, all defaulting to empty.
 */
package com.ralmelin.spacelens.data.archive

data class ArchiveListing(
    val entries: List<ArchiveEntry> = emptyList(),
    val encrypted: Boolean = false,
    val needsPassword: Boolean = false,
    val error: String? = null,
)
