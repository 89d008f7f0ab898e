package com.ralmelin.spacelens.ui.review

import com.ralmelin.spacelens.domain.model.FileItem
import com.ralmelin.spacelens.domain.usecase.DuplicateGroup

/**
 * Scanning starts true so the first frame shows progress, not an empty list.
 */
data class DuplicatesUiState(
    val scanning: Boolean = true,
    val groups: List<DuplicateGroup> = emptyList(),
    /** IDs currently checked across all groups. */
    val selectedIds: Set<Long> = emptySet(),
    val deleting: Boolean = false,
) {
    /** Sum of sizes for currently selected entries. */
    val selectedBytes: Long
        get() = groups.asSequence()
            .flatMap { it.files }
            .filter { it.id in selectedIds }
            .sumOf { it.sizeBytes }
}
