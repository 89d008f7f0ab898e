/*
 * Keeps one shared scan result as a StateFlow: loadOrRefresh first publishes rows cached in
 * FileDao, then refresh rescans MediaStore, drops excluded folders, aggregates totals and persists
 * files plus a history point. Scans run under a mutex, one at a time. The state never leaves Ready
 * once reached, so a failed rescan keeps the last results on screen instead of replacing them.
 */
package com.ralmelin.spacelens.data.repository

import com.ralmelin.spacelens.data.local.FileDao
import com.ralmelin.spacelens.data.local.HistoryDao
import com.ralmelin.spacelens.data.local.HistoryEntity
import com.ralmelin.spacelens.data.local.toDomain
import com.ralmelin.spacelens.data.local.toEntity
import com.ralmelin.spacelens.data.mediastore.MediaStoreDataSource
import com.ralmelin.spacelens.data.prefs.SettingsRepository
import com.ralmelin.spacelens.data.storage.StorageStatsDataSource
import com.ralmelin.spacelens.di.IoDispatcher
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.FileItem
import com.ralmelin.spacelens.domain.model.StorageSnapshot
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Single owner of the scan lifecycle and the source of truth shared by every
 * screen. Exposes a [StateFlow] so the UI is reactive.
 */
@Singleton
class StorageRepository @Inject constructor(
    private val mediaStore: MediaStoreDataSource,
    private val storageStats: StorageStatsDataSource,
    private val fileDao: FileDao,
    private val historyDao: HistoryDao,
    private val settings: SettingsRepository,
    @IoDispatcher private val ioDispatcher: CoroutineDispatcher,
) {
    private val _scanState = MutableStateFlow<ScanState>(ScanState.Idle)
    val scanState: StateFlow<ScanState> = _scanState.asStateFlow()

    private val scanMutex = Mutex() // prevents overlapping scans

    /** Load cached results for instant UI, then refresh from MediaStore. */
    suspend fun loadOrRefresh() {
        // Once any result is shown, this returns without loading the cache or rescanning; callers
        // wanting new data must call refresh directly.
        if (_scanState.value is ScanState.Ready) return
        withContext(ioDispatcher) {
            val cached = fileDao.count()
            // With an empty cache nothing is published here, so the state stays as it was until
            // refresh sets Scanning.
            if (cached > 0) {
                val files = fileDao.getAll().map { it.toDomain() }
                _scanState.value = ScanState.Ready(buildSnapshot(files), files)
            }
        }
        refresh()
    }

    /** Force a full scan. Safe to call repeatedly; concurrent calls are serialized. */
    suspend fun refresh() {
        scanMutex.withLock {
            // Showing Scanning only before the first result avoids blanking cached or earlier data
            // during a rescan.
            if (_scanState.value !is ScanState.Ready) {
                _scanState.value = ScanState.Scanning
            }
            withContext(ioDispatcher) {
                // Errors from scanning and from persisting land here; because Ready is published
                // before persisting, a database failure after that point leaves Ready in place.
                runCatching { scanAll() }
                    .onFailure { e ->
                        if (_scanState.value !is ScanState.Ready) {
                            _scanState.value = ScanState.Failed(e.message ?: "Scan failed")
                        }
                    }
            }
        }
    }

    private suspend fun scanAll() {
        // Reads just the current excluded-folder list; later settings changes apply on the next
        // refresh.
        val excluded = settings.excludedFolders.first()
        val files = mediaStore.queryAllFiles().filter { file ->
            val path = file.path.lowercase()
            // Only the file path is lowercased, then matched by substring, so an entry like
            // "whatsapp" excludes any path containing it anywhere.
            excluded.none { path.contains(it) }
        }

        val snapshot = buildSnapshot(files)
        _scanState.value = ScanState.Ready(snapshot, files)

        // Persist for instant startup + history tracking.
        fileDao.replaceAll(files.map { it.toEntity() })
        historyDao.insert(
            HistoryEntity(
                recordedAtMillis = snapshot.scannedAtMillis,
                usedBytes = snapshot.device.usedBytes,
                freeBytes = snapshot.device.freeBytes,
            )
        )
        historyDao.trim()
    }

    private fun buildSnapshot(files: List<FileItem>): StorageSnapshot {
        val bytes = HashMap<FileCategory, Long>()
        val counts = HashMap<FileCategory, Int>()
        // A file can be both a download and a screenshot, so these totals may overlap each other
        // and the category totals.
        var dlBytes = 0L; var dlCount = 0
        var shBytes = 0L; var shCount = 0
        for (f in files) {
            // Example: images of 100 and 50 bytes, the second a screenshot, give image bytes 150,
            // count 2, screenshotsBytes 50, screenshotsCount 1.
            bytes[f.category] = (bytes[f.category] ?: 0L) + f.sizeBytes
            counts[f.category] = (counts[f.category] ?: 0) + 1
            if (f.isDownload) { dlBytes += f.sizeBytes; dlCount++ }
            if (f.isScreenshot) { shBytes += f.sizeBytes; shCount++ }
        }
        // Device stats and the timestamp are read at build time, not taken from the file list.
        return StorageSnapshot(
            device = storageStats.deviceStorage(),
            categoryBytes = bytes,
            categoryCounts = counts,
            downloadsBytes = dlBytes,
            downloadsCount = dlCount,
            screenshotsBytes = shBytes,
            screenshotsCount = shCount,
            scannedAtMillis = System.currentTimeMillis(),
        )
    }
}
