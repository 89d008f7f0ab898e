/*
 * Holds one review screen's files, selection, filter index and deleting flag. The selected items
 * and their total size are recomputed from items on every read, so selected ids with no matching
 * item are ignored.
 */
package com.ralmelin.spacelens.ui.review

import com.ralmelin.spacelens.domain.model.FileItem

data class ReviewUiState(
    val type: ReviewType,
    val items: List<FileItem> = emptyList(),
    val selectedIds: Set<Long> = emptySet(),
    val filterIndex: Int = 0,
    val deleting: Boolean = false
) {
    val selectedItems: List<FileItem> get() = items.filter { it.id in selectedIds }
    val selectedBytes: Long get() = selectedItems.sumOf { it.sizeBytes }
}
