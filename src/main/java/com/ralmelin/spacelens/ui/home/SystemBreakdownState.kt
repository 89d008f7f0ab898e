package com.ralmelin.spacelens.ui.home

/**
 * Storage partition shown by the system breakdown ring: capacity split into
 * OS, media, free, app, app data and other zones.
 */
data class SystemBreakdownState(
    val loading: Boolean = true,
    val measuringApps: Boolean = false,
    val capacityBytes: Long = 0,
    val osBytes: Long = 0,
    val mediaBytes: Long = 0,
    val freeBytes: Long = 0,
    val hasUsageAccess: Boolean = false,
    val appsBytes: Long = 0,
    val appDataBytes: Long = 0,
    val otherBytes: Long = 0,
    val measuredAppCount: Int = 0,
    val estimatedAppsBytes: Long = 0,
)
