package com.ralmelin.spacelens.ui.tools

import android.net.Uri

/** UI state for the batch [CompressorScreen]. */
data class CompressorState(
    val picked: List<Uri> = emptyList(),
    val quality: Int = 75,
    val maxDimensionIndex: Int = 0,
    val useWebp: Boolean = false,
    val running: Boolean = false,
    val processed: Int = 0,
    // Byte totals before and after compression.
    val originalTotal: Long = 0L,
    val compressedTotal: Long = 0L,
    val done: Boolean = false,
)
