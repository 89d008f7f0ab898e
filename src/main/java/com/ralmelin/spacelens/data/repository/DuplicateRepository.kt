package com.ralmelin.spacelens.data.repository

import com.ralmelin.spacelens.domain.model.FileItem
import com.ralmelin.spacelens.domain.usecase.DuplicateDetector
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Singleton that holds duplicate-detection results across navigation, so
 * callers can read the recoverable bytes without re-scanning.
 */
@Singleton
class DuplicateRepository @Inject constructor(
    private val detector: DuplicateDetector
) {
    private val _state = MutableStateFlow<DuplicatesState>(DuplicatesState.NotScanned)
    val state: StateFlow<DuplicatesState> = _state.asStateFlow()

    // Single-flight scan guard: a call arriving mid-scan waits instead of
    // starting a duplicate pass. kotlinx Mutex isn't reentrant — scanIfNeeded
    // never calls itself, so that's fine.
    private val mutex = Mutex()

    /**
     * Runs duplicate detection once per [scanMillis].
     * No-op if already done for it.
     */
    suspend fun scanIfNeeded(
        files: List<FileItem>,
        scanMillis: Long
    ) = mutex.withLock {
        // The check runs under the lock, so a caller that waited behind a scan for the same
        // scanMillis returns without scanning again.
        val current = _state.value
        if (current is DuplicatesState.Done && current.forScanMillis == scanMillis) return@withLock
        // Earlier Done results are replaced here, so readers see no groups until this pass
        // finishes.
        _state.value = DuplicatesState.Scanning
        val groups = detector.findDuplicates(files)
        _state.value = DuplicatesState.Done(groups, scanMillis)
    }
}
