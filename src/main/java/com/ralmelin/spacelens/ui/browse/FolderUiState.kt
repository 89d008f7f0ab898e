/*
 * Immutable state for a folder browser; filtered entries, selection details and clipboard
 * readiness are computed from the stored fields on each read.
 */
package com.ralmelin.spacelens.ui.browse

import com.ralmelin.spacelens.data.files.FolderEntry
import com.ralmelin.spacelens.data.files.FolderSort

import java.io.File

data class FolderUiState(
    val currentPath: String,
    val entries: List<FolderEntry> = emptyList(),
    val loading: Boolean = true,
    val sort: FolderSort = FolderSort.NAME,
    val showHidden: Boolean = false,
    val gridView: Boolean = false,
    val query: String = "",
    val selectedPaths: Set<String> = emptySet(),
    val clipboard: List<String> = emptyList(),
    val clipboardMode: ClipboardMode? = null,
    val busy: Boolean = false,
    /** True when the folder is accessed through SAF. */
    val safMode: Boolean = false,
    /** True when SAF access needs to be granted. */
    val needsGrant: Boolean = false
) {
    val currentDir: File get() = File(currentPath)
    /**
     * A blank query shows every entry; otherwise names match as case-insensitive substrings, e.g.
     * query "IMG" keeps "img_01.jpg".
     */
    val visibleEntries: List<FolderEntry>
        get() = if (query.isBlank()) entries
        else entries.filter { it.name.contains(query, ignoreCase = true) }
    /**
     * Selection is taken from all entries, not only visible ones, so selected items hidden by the
     * query still count in selectedBytes.
     */
    val selectedEntries: List<FolderEntry>
        get() = entries.filter { it.path in selectedPaths }
    val selectedFiles: List<File> get() = selectedEntries.map { it.file }
    val selectedBytes: Long get() = selectedEntries.sumOf { it.sizeBytes }
    /**
     * Both held paths and a mode are required.
     */
    val hasClipboard: Boolean get() = clipboard.isNotEmpty() && clipboardMode != null
}
