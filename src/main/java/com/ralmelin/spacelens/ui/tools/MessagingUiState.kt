/*
 * Screen state with a loading flag that starts true, total and per-category byte sizes, and a file
 * count.
 */
package com.ralmelin.spacelens.ui.tools

data class MessagingUiState(
    val loading: Boolean = true,
    val totalBytes: Long = 0L,
    val imagesBytes: Long = 0L,
    val videosBytes: Long = 0L,
    val documentsBytes: Long = 0L,
    val voiceBytes: Long = 0L,
    val audioBytes: Long = 0L,
    val fileCount: Int = 0
)
