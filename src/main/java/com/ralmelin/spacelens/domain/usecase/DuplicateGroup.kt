package com.ralmelin.spacelens.domain.usecase

import com.ralmelin.spacelens.domain.model.FileItem

data class DuplicateGroup(
    val hash: String,
    val files: List<FileItem>
) {
    /**
     * Takes the first file's size as every member's, so all files in a group must be the same
     * size; an empty group throws here.
     */
    val fileSizeBytes: Long get() = files.first().sizeBytes

    /** Bytes recoverable by keeping one copy and deleting the rest. */
    val recoverableBytes: Long get() = fileSizeBytes * (files.size - 1)
}
