/*
 * Describes one copy or move job over a list of files, with byte and file counters and a status
 * that decides whether the job is finished.
 */
package com.ralmelin.spacelens.data.fileops

import com.ralmelin.spacelens.domain.model.FileItem

data class FileOperation(
    val id: Int,
    val type: OpType,
    val files: List<FileItem>,
    val destDir: String,
    val totalBytes: Long,
    val copiedBytes: Long = 0,
    val filesDone: Int = 0,
    val failedCount: Int = 0,
    val currentFileName: String = "",
    val status: OpStatus = OpStatus.QUEUED,
    val hidden: Boolean = false,
) {
    /**
     * Zero totalBytes gives 0; 300 copied of 200 clamps to 1.
     */
    val progress: Float
        get() = if (totalBytes > 0) (copiedBytes.toFloat() / totalBytes).coerceIn(0f, 1f) else 0f

    val isTerminal: Boolean
        get() = status == OpStatus.DONE || status == OpStatus.FAILED || status == OpStatus.CANCELLED
}
