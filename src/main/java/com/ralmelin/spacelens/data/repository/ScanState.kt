/*
 * Models the scan lifecycle as idle, scanning, a ready snapshot paired with its file list, or a
 * failure carrying a message.
 */
package com.ralmelin.spacelens.data.repository

import com.ralmelin.spacelens.domain.model.FileItem
import com.ralmelin.spacelens.domain.model.StorageSnapshot

/**
 * State container for the in-memory scan result.
 */
sealed interface ScanState {
    data object Idle : ScanState
    data object Scanning : ScanState
    data class Ready(
        val snapshot: StorageSnapshot,
        val files: List<FileItem>
    ) : ScanState
    data class Failed(val message: String) : ScanState
}
