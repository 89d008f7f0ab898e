package com.ralmelin.spacelens.ui.tools

/**
 * One installed app's footprint. [appBytes]/[dataBytes]/[cacheBytes] are 0 until the app
 * has been measured ([sized]).
 */
data class AppRow(
    val packageName: String,
    val label: String,
    val system: Boolean,
    val appBytes: Long = 0L,
    val dataBytes: Long = 0L,
    val cacheBytes: Long = 0L,
    val sized: Boolean = false,
) {
    /**
     * Sum of the three parts, so an unsized row totals 0. For example, 40 + 25 + 5 bytes gives 70.
     */
    val totalBytes: Long get() = appBytes + dataBytes + cacheBytes
}
