/*
 * Builds a device storage breakdown in two passes and publishes it through a StateFlow. load takes
 * the indexed media total from the repository's scan state, then on the IO dispatcher derives
 * capacity, OS, free, media and other bytes from StorageStatsManager and a StatFs of the data
 * directory. When usage access is granted, measureApps then sums per-package app and data bytes
 * and recomputes other from them. onResumed repeats load only when access has just appeared.
 */
package com.ralmelin.spacelens.ui.home

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.Environment
import android.os.Process
import android.os.StatFs
import android.os.storage.StorageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.core.util.UsageAccess
import com.ralmelin.spacelens.data.repository.ScanState
import com.ralmelin.spacelens.data.repository.StorageRepository
import com.ralmelin.spacelens.di.IoDispatcher
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Feeds the device-level storage breakdown screen.
 *
 * Device-level figures need no special permission (StatFs / [StorageManager] /
 * StorageStatsManager). Per-app figures additionally need usage access; without
 * it [SystemBreakdownState.hasUsageAccess] is false and apps are not measured.
 */
@HiltViewModel
class SystemBreakdownViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val storageRepository: StorageRepository,
    @IoDispatcher private val io: CoroutineDispatcher,
) : ViewModel() {

    /**
     * Holds a default SystemBreakdownState until the first load publishes real figures.
     */
    private val _state = MutableStateFlow(SystemBreakdownState())
    val state: StateFlow<SystemBreakdownState> = _state.asStateFlow()

    init {
        load()
    }

    /** Reloads if usage access was granted since the last load, e.g. after
     *  returning from the system settings screen. */
    fun onResumed() {
        // Reloads only on the change from not granted to granted, so once the state records
        // access, later resumes do nothing.
        if (!_state.value.hasUsageAccess && hasUsageAccess()) {
            load()
        }
    }

    fun openUsageAccessSettings() {
        UsageAccess.openSettings(context)
    }

    private fun hasUsageAccess(): Boolean = UsageAccess.granted(context)

    private fun load() {
        viewModelScope.launch {
            val usageGranted = hasUsageAccess()
            // Only a Ready scan contributes media bytes; any other scan state counts as 0. The
            // value is read once per load, so a scan that finishes later shows up only on the next
            // load.
            val mediaBytes = (storageRepository.scanState.value as? ScanState.Ready)
                ?.snapshot?.indexedBytes ?: 0L
            val base = withContext(io) {
                val storageStats = context.getSystemService(StorageStatsManager::class.java)
                // If the service is missing or getTotalBytes throws, totalInternal is 0, so
                // capacity falls back to the partition size and osBytes to 0.
                val totalInternal = runCatching {
                    storageStats?.getTotalBytes(StorageManager.UUID_DEFAULT) ?: 0L
                }.getOrElse { 0L }
                val dataDir = StatFs(Environment.getDataDirectory().absolutePath)
                val userPartitionBytes = dataDir.totalBytes
                val freeBytes = dataDir.availableBytes
                // The clamp keeps used at 0 should available ever exceed total.
                val usedBytes = (userPartitionBytes - freeBytes).coerceAtLeast(0L)
                // Example: total 128 GB, /data 110 GB, free 40 GB gives osBytes 18, used 70; media
                // 25 gives otherBytes 45. otherBytes is clamped at 0, and mediaBytes is capped at
                // used.
                SystemBreakdownState(
                    loading = false,
                    measuringApps = usageGranted,
                    capacityBytes = totalInternal.coerceAtLeast(userPartitionBytes),
                    osBytes = (totalInternal - userPartitionBytes).coerceAtLeast(0L),
                    mediaBytes = mediaBytes.coerceAtMost(usedBytes),
                    freeBytes = freeBytes,
                    hasUsageAccess = usageGranted,
                    otherBytes = (usedBytes - mediaBytes).coerceAtLeast(0L),
                )
            }
            // Publishes the device figures first, with measuringApps true when access is granted,
            // so the screen has numbers while the per-app pass runs.
            _state.value = base
            if (usageGranted) {
                measureApps(base)
            }
        }
    }

    /**
     * Packages whose stats query throws or returns null are skipped and not counted, so measured
     * can be smaller than the number of installed applications.
     */
    private suspend fun measureApps(base: SystemBreakdownState) {
        val (appBytes, dataBytes, measured) = withContext(io) {
            val storageStats = context.getSystemService(StorageStatsManager::class.java)
            val pm = context.packageManager
            val me = Process.myUserHandle()
            var app = 0L
            var data = 0L
            var count = 0
            for (info in pm.getInstalledApplications(0)) {
                val stats = runCatching {
                    storageStats?.queryStatsForPackage(info.storageUuid, info.packageName, me)
                }.getOrNull() ?: continue
                app += stats.appBytes
                // dataBytes already includes the cache.
                data += stats.dataBytes
                count++
            }
            Triple(app, data, count)
        }
        // "Other" = used space minus everything we accounted for.
        val used = (base.capacityBytes - base.osBytes - base.freeBytes).coerceAtLeast(0L)
        val other = (used - base.mediaBytes - appBytes - dataBytes).coerceAtLeast(0L)
        // Copies from the current state rather than base, so fields not listed here keep their
        // published values.
        _state.value = _state.value.copy(
            measuringApps = false,
            appsBytes = appBytes,
            appDataBytes = dataBytes,
            otherBytes = other,
            measuredAppCount = measured,
        )
    }
}
