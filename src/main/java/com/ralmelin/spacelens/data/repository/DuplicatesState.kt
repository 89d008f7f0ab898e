package com.ralmelin.spacelens.data.repository

import com.ralmelin.spacelens.domain.usecase.DuplicateGroup

sealed interface DuplicatesState {
    data object NotScanned : DuplicatesState
    data object Scanning : DuplicatesState

    /**
     * [forScanMillis] ties these results to a specific scan so we don't reuse
     * stale duplicates after a fresh full scan.
     */
    data class Done(
        val groups: List<DuplicateGroup>,
        val forScanMillis: Long
    ) : DuplicatesState {
        /**
         * This is recomputed on every read by summing the groups.
         */
        val recoverableBytes: Long
            get() = groups.sumOf { it.recoverableBytes }

        /**
         * One file per group is kept, so a group of 3 adds 2 to the count.
         */
        val duplicateFileCount: Int
            get() = groups.sumOf { it.files.size - 1 }
    }
}
