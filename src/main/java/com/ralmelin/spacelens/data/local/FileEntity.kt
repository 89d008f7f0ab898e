/*
 * Room row for the files table, holding a file's URI as a string, its size, MIME type,
 * modification time, category and download and screenshot flags.
 */
package com.ralmelin.spacelens.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ralmelin.spacelens.domain.model.FileCategory

@Entity(
    tableName = "files",
)
data class FileEntity(
    @PrimaryKey val id: Long,
    val uri: String,
    val path: String,
    val displayName: String,
    val sizeBytes: Long,
    val mimeType: String?,
    val dateModifiedMillis: Long,
    val category: FileCategory,
    val isDownload: Boolean,
    val isScreenshot: Boolean,
)
