/*
 * Holds one compression's source and output URIs plus byte sizes before and after.
 */
package com.ralmelin.spacelens.data.tools

import android.net.Uri

data class CompressionResult(
    val sourceUri: Uri,
    val outputUri: Uri?,
    val originalBytes: Long,
    val compressedBytes: Long,
)
