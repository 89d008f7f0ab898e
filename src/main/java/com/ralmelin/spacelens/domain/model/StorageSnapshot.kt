package com.ralmelin.spacelens.domain.model

import kotlin.ranges.coerceAtLeast

/**
 * A complete picture of current storage state.
 */
data class StorageSnapshot(
    val device: DeviceStorage,
    val categoryBytes: Map<FileCategory, Long>,
    val categoryCounts: Map<FileCategory, Int>,
    val downloadsBytes: Long,
    val downloadsCount: Int,
    val screenshotsBytes: Long,
    val screenshotsCount: Int,
    val scannedAtMillis: Long
) {
    /** Total bytes accounted for by indexed files. */
    val indexedBytes: Long get() = categoryBytes.values.sum()

    /** Used space not covered by indexed files, never negative. */
    val otherUsedBytes: Long get() = (device.usedBytes - indexedBytes).coerceAtLeast(0L)
}
