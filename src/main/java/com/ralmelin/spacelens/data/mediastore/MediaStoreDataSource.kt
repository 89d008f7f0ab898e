/*
 * Queries the external MediaStore Files table once and turns each row with a positive size and a
 * non-null path into a FileItem. For each row, categorize picks a category from MediaStore's media
 * type, then from the extension and MIME type. The two path helpers then set the download and
 * screenshot flags. Each queryAllFiles call runs a fresh query and builds a new list.
 */
package com.ralmelin.spacelens.data.mediastore

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.FileItem
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads the device's files through MediaStore.
 */
@Singleton
class MediaStoreDataSource @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * Walks MediaStore.Files and returns every file with size > 0.
     */
    fun queryAllFiles(): List<FileItem> {
        // The same volume URI is both the query target and the base for each row's content URI.
        val volumeUri = MediaStore.Files.getContentUri(VOLUME)

        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.DISPLAY_NAME,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.DATA // absolute path
        )
        // Skip directories (size = 0).
        val selection = "${MediaStore.Files.FileColumns.SIZE} > 0"

        // Pre-size to a generous guess.
        val out = ArrayList<FileItem>(4096)

        // No sort order is given, so rows come in provider order. If query returns null, the use
        // block is skipped and an empty list is returned.
        context.contentResolver.query(
            volumeUri,
            projection,
            selection,
            null,
            null
        )?.use { cursor ->
            val idCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
            // Column indices are looked up once, before the loop. getColumnIndexOrThrow throws if
            // the provider lacks a projected column.
            val nameCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
            val sizeCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
            val mimeCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
            val dateCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED)
            val mtypeCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE)
            val pathCol = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)

            while (cursor.moveToNext()) {
                val id = cursor.getLong(idCol)
                // Rows without a path are dropped, because the path feeds the name fallback and
                // both flag checks.
                val path = cursor.getString(pathCol) ?: continue
                // A missing display name falls back to the last path segment, so
                // /storage/emulated/0/DCIM/a.jpg gives a.jpg.
                val name = cursor.getString(nameCol) ?: path.substringAfterLast('/')
                val mime = cursor.getString(mimeCol)
                val mediaType = cursor.getInt(mtypeCol)

                val category = categorize(mediaType, mime, name)
                // Construct content:// URI for sharing / ContentResolver reads.
                val contentUri = ContentUris.withAppendedId(volumeUri, id)

                // Modification time arrives in seconds, so 90 becomes 90000 ms. The screenshot
                // check runs only for rows categorized as images.
                out += FileItem(
                    id = id,
                    uri = contentUri,
                    path = path,
                    displayName = name,
                    sizeBytes = cursor.getLong(sizeCol),
                    mimeType = mime,
                    dateModifiedMillis = cursor.getLong(dateCol) * 1000L, // sec → ms
                    category = category,
                    isDownload = isDownloadPath(path),
                    isScreenshot = category == FileCategory.IMAGES &&
                        isScreenshotPath(path, name)
                )
            }
        }

        return out
    }

    // ── Classification logic ────────────────────────────────────────────────
    // MediaStore.Files.FileColumns already tells us audio/video/image for most files;
    // we use extension + mime as a secondary signal for the long tail
    // (.apk, .zip, .pdf, etc.).

    private fun categorize(
        mediaType: Int,
        mime: String?,
        name: String
    ): FileCategory {
        // MediaStore's media type wins when it says image, video or audio. Any other value goes on
        // to the extension checks.
        when (mediaType) {
            MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE -> return FileCategory.IMAGES
            MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO -> return FileCategory.VIDEOS
            MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO -> return FileCategory.AUDIO
            else -> { /* fall through to mime/extension check */ }
        }

        // Only the lowercased text after the last dot counts: backup.tar.GZ gives gz, and a name
        // with no dot gives an empty extension that matches no set.
        val ext = name.substringAfterLast('.', "").lowercase()

        // Order sets priority: APK is tested before archives and documents, and any match here
        // skips the MIME prefix fallback.
        if (mime == APK_MIME || ext in APK_EXTENSIONS) return FileCategory.APKS
        if (ext in ARCHIVE_EXTENSIONS) return FileCategory.ARCHIVES
        if (ext in DOCUMENT_EXTENSIONS) return FileCategory.DOCUMENTS

        // Fall back on mime type for stragglers.
        if (mime != null) {
            // MIME prefixes catch media files whose media type was not set.
            when {
                mime.startsWith("image/") -> return FileCategory.IMAGES
                mime.startsWith("video/") -> return FileCategory.VIDEOS
                mime.startsWith("audio/") -> return FileCategory.AUDIO
            }
        }

        return FileCategory.OTHER
    }

    /**
     * This is a case-insensitive match on a whole directory segment, so
     * /storage/emulated/0/Download/a.pdf qualifies but a file named download.pdf does not.
     */
    private fun isDownloadPath(path: String): Boolean {
        return path.contains("/download/", ignoreCase = true) ||
                path.contains("/downloads/", ignoreCase = true)
    }

    /**
     * A screenshots directory anywhere in the path, or a name starting with screenshot in any
     * case, is enough.
     */
    private fun isScreenshotPath(path: String, name: String): Boolean {
        return path.contains("/screenshots/", ignoreCase = true) ||
                name.startsWith("screenshot", ignoreCase = true)
    }

    companion object {
        private const val VOLUME = "external"
        private const val APK_MIME = "application/vnd.android.package-archive"

        /**
         * Entries are lowercase and have no dot, the same form categorize produces.
         */
        private val APK_EXTENSIONS = setOf("apk", "apks", "xapk", "apkm")
        private val ARCHIVE_EXTENSIONS = setOf("zip", "rar", "7z", "tar", "gz", "bz2", "xz")
        private val DOCUMENT_EXTENSIONS = setOf(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt",
            "rtf", "odt", "ods", "odp", "csv", "epub", "mobi", "md", "html"
        )
    }
}
