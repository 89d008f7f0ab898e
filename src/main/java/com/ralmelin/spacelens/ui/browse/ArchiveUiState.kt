/*
 * Holds the screen state for browsing one archive; the defaults describe a nameless, empty archive
 * that is still loading.
 */
package com.ralmelin.spacelens.ui.browse

import com.ralmelin.spacelens.data.archive.ArchiveEntry

data class ArchiveUiState(
    val name: String = "",
    val entries: List<ArchiveEntry> = emptyList(),
    val encrypted: Boolean = false,
    val needsPassword: Boolean = false,
    val loading: Boolean = true,
    val extracting: Boolean = false,
    val wrongPassword: Boolean = false,
    val error: String? = null,
)
