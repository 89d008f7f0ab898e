/*
 * Immutable screen state for a category file list; selection totals are recomputed from items on
 * each read, not stored.
 */
package com.ralmelin.spacelens.ui.browse

import com.ralmelin.spacelens.domain.model.FileItem

data class CategoryUiState(
    val categoryKey: String = "images",
    val items: List<FileItem> = emptyList(),
    val favoriteIds: Set<Long> = emptySet(),
    val selectedIds: Set<Long> = emptySet(),
    val query: String = "",
    val sortMode: SortMode = SortMode.DATE,
    val gridView: Boolean = false,
    val busy: Boolean = false
) {
    /**
     * Ids in selectedIds with no matching item are ignored.
     */
    val selectedItems: List<FileItem> get() = items.filter { it.id in selectedIds }
    val selectedBytes: Long get() = selectedItems.sumOf { it.sizeBytes }
}
