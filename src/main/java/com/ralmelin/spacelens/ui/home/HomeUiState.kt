package com.ralmelin.spacelens.ui.home

import com.ralmelin.spacelens.data.repository.ScanState

/**
 * UI state for the Home screen. [Ready.refreshing] flags a re-scan while [Ready.scan] is shown.
 */
sealed interface HomeUiState {
    /**
     * Shown before any scan can start; no scan data is carried.
     */
    data object PermissionRequired : HomeUiState
    data object Scanning : HomeUiState

    data class Error(val message: String) : HomeUiState

    /**
     * Holds the last finished scan so the screen keeps showing it while refreshing is true and a
     * new scan runs.
     */
    data class Ready(
        val scan: ScanState.Ready,
        val refreshing: Boolean,
    ) : HomeUiState
}
