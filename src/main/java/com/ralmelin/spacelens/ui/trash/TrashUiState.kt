/*
 * Holds the trash screen's state, with the selection kept as file ids. The getters recompute
 * selected items and byte totals from items on every read.
 */
package com.ralmelin.spacelens.ui.trash

import com.ralmelin.spacelens.data.trash.TrashedItem

/** UI state for the in-app trash. */
data class TrashUiState(
    val supported: Boolean = true,
    val loading: Boolean = true,
    val items: List<TrashedItem> = emptyList(),
    val selectedIds: Set<Long> = emptySet(),
    val busy: Boolean = false,
) {
    /**
     * Ids with no matching item are skipped, so stale selections add nothing to selectedBytes.
     */
    val selectedItems: List<TrashedItem> get() = items.filter { it.file.id in selectedIds }
    val selectedBytes: Long get() = selectedItems.sumOf { it.file.sizeBytes }
    val totalBytes: Long get() = items.sumOf { it.file.sizeBytes }
}
