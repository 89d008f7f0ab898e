/*
 * Used bytes and fractions are recomputed on each read from the internal totals only; the SD card
 * fields are never included.
 */
package com.ralmelin.spacelens.domain.model

/**
 * Aggregate device-level storage stats (internal volume + optional SD card).
 */
data class DeviceStorage(
    val totalBytes: Long,
    val freeBytes: Long,
    val hasSdCard: Boolean = false,
    val sdTotalBytes: Long = 0L,
    val sdFreeBytes: Long = 0L
) {
    val usedBytes: Long get() = totalBytes - freeBytes
    /**
     * A zero total yields 0f. For example, 64 GB total with 16 GB free gives 0.75.
     */
    val usedFraction: Float get() = if (totalBytes > 0) usedBytes.toFloat() / totalBytes else 0f
    val freeFraction: Float get() = if (totalBytes > 0) freeBytes.toFloat() / totalBytes else 0f
}
