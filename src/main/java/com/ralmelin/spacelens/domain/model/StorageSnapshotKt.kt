@file:JvmName("StorageSnapshotKt")

package com.ralmelin.spacelens.domain.model

/** Derives a health indicator from free space. */
fun DeviceStorage.health(): StorageHealth = when {
    // Either test alone triggers; a large volume with 4% free is critical even above two
    // gigabytes.
    freeFraction < 0.05f || freeBytes < 2_000_000_000L -> StorageHealth.CRITICAL
    freeFraction < 0.15f || freeBytes < 8_000_000_000L -> StorageHealth.NEEDS_ATTENTION
    else -> StorageHealth.GOOD
}
