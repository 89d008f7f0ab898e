package com.ralmelin.spacelens.ui.tools

/**
 * One installed app's footprint. [appBytes]/[dataBytes]/[cacheBytes] are 0 until the app
 * has been measured ([sized]). [dataBytes] includes [cacheBytes], as StorageStats reports it.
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
     * App plus data, the cache being part of the data, so an unsized row totals 0. For example,
     * 40 + 25 bytes (5 of them cache) gives 65.
     */
    val totalBytes: Long get() = appBytes + dataBytes
}
