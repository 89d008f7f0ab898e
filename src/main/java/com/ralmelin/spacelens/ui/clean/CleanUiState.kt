package com.ralmelin.spacelens.ui.clean

import com.ralmelin.spacelens.data.repository.DuplicatesState

/**
 * UI state for the Clean screen.
 */
data class CleanUiState(
    val loading: Boolean = true,
    val largeFiles: CleanSection = CleanSection(0, 0),
    val screenshots: CleanSection = CleanSection(0, 0),
    val oldDownloads: CleanSection = CleanSection(0, 0),
    val apks: CleanSection = CleanSection(0, 0),
    val duplicates: DuplicatesState = DuplicatesState.NotScanned,
) {
    /** Total bytes across all four filter sections plus recoverable duplicate bytes. */
    val reviewableBytes: Long
        get() = largeFiles.bytes + screenshots.bytes + oldDownloads.bytes + apks.bytes +
            (duplicates as? DuplicatesState.Done)?.recoverableBytes.orZero()
}
