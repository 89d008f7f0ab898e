/*
 * Builds the Clean screen state by combining the shared scan result with the duplicate-scan state,
 * running four file filters over the scanned files and reducing each match list to a byte total
 * and count. Separately, init watches the scan state and starts a duplicate scan for every ready
 * result, which later flows back into the same combined state.
 */
package com.ralmelin.spacelens.ui.clean

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.data.repository.DuplicateRepository
import com.ralmelin.spacelens.data.repository.ScanState
import com.ralmelin.spacelens.data.repository.StorageRepository
import com.ralmelin.spacelens.domain.usecase.FileFilters
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Computes per-category file lists from the shared scan and derives section
 * summaries (bytes + count) for display on the Clean screen.
 */
@HiltViewModel
class CleanViewModel @Inject constructor(
    storageRepository: StorageRepository,
    duplicateRepository: DuplicateRepository,
) : ViewModel() {

    /**
     * Re-emits whenever either flow changes, and WhileSubscribed(5_000L) keeps the upstream
     * running for five seconds after the last collector leaves.
     */
    val uiState: StateFlow<CleanUiState> =
        combine(storageRepository.scanState, duplicateRepository.state) { state, duplicatesState ->
            if (state !is ScanState.Ready) {
                // Any non-ready scan state resets sections to zero and duplicates to NotScanned,
                // even if a duplicate result exists.
                CleanUiState(loading = true)
            } else {
                val files = state.files
                // Each match list is summed, so two files of 3 and 5 bytes give CleanSection(8,
                // 2), and no matches give CleanSection(0, 0).
                CleanUiState(
                    loading = false,
                    largeFiles = FileFilters.largeFiles(files).let { list ->
                        CleanSection(list.sumOf { it.sizeBytes }, list.size)
                    },
                    screenshots = FileFilters.screenshots(files).let { list ->
                        CleanSection(list.sumOf { it.sizeBytes }, list.size)
                    },
                    oldDownloads = FileFilters.oldDownloads(files).let { list ->
                        CleanSection(list.sumOf { it.sizeBytes }, list.size)
                    },
                    apks = FileFilters.apks(files).let { list ->
                        CleanSection(list.sumOf { it.sizeBytes }, list.size)
                    },
                    duplicates = duplicatesState,
                )
            }
        }.stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000L),
            // Starts in the loading state until a scan result arrives.
            initialValue = CleanUiState(),
        )

    init {
        // Kick off duplicate scanning as soon as a scan result is available.
        storageRepository.scanState
            .onEach { state ->
                if (state is ScanState.Ready) {
                    // This collection runs for the ViewModel's whole life, not only while the UI
                    // collects, and every ready emission launches a new coroutine.
                    viewModelScope.launch {
                        duplicateRepository.scanIfNeeded(state.files, state.snapshot.scannedAtMillis)
                    }
                }
            }
            .launchIn(viewModelScope)
    }
}

/**
 * A null becomes 0, so reviewableBytes adds nothing for duplicates until they are Done.
 */
internal fun Long?.orZero(): Long = this ?: 0L
