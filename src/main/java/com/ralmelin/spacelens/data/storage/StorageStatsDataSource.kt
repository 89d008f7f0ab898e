/*
 * Reports internal storage capacity from the data partition and, when a mounted removable volume
 * is found, that volume's capacity too, packing both into a DeviceStorage. directoryCompat turns
 * the volume into a filesystem path according to the API level, and a StatFs failure on that path
 * leaves the SD fields at their defaults.
 */
package com.ralmelin.spacelens.data.storage

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.storage.StorageManager
import android.os.storage.StorageVolume

import com.ralmelin.spacelens.domain.model.DeviceStorage

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

/** Reads device storage totals via [StatFs]. */
@Singleton
class StorageStatsDataSource @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    fun deviceStorage(): DeviceStorage {
        val internal = StatFs(Environment.getDataDirectory().path)
        val totalBytes = internal.totalBytes
        // availableBytes counts space usable by apps, which can be less than the raw free blocks.
        val freeBytes = internal.availableBytes

        var hasSd = false
        var sdCardTotal = 0L
        var sdCardFree = 0L
        val storageManager = context.getSystemService(StorageManager::class.java)
        // Only the first removable volume that is mounted is measured; any further cards are
        // ignored.
        val removable = storageManager?.storageVolumes
            ?.firstOrNull { it.isRemovable && it.state == Environment.MEDIA_MOUNTED }
        if (removable != null) {
            directoryCompat(removable)?.let { path ->
                runCatching {
                    // hasSd is set only after StatFs succeeds, so a bad path leaves hasSd false
                    // and both SD sizes at zero.
                    val sdStat = StatFs(path)
                    hasSd = true
                    sdCardTotal = sdStat.totalBytes
                    sdCardFree = sdStat.availableBytes
                }
            }
        }

        return DeviceStorage(totalBytes, freeBytes, hasSd, sdCardTotal, sdCardFree)
    }

    /**
     * Before API 30 the path is built from the UUID as /storage/<uuid>; a volume without a UUID
     * yields null and no SD stats.
     */
    private fun directoryCompat(volume: StorageVolume): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            volume.directory?.absolutePath
        } else {
            volume.uuid?.let { "/storage/$it" }
        }
}
