/*
 * saveImage and saveDownload each give the caller's writer an OutputStream for a new public file
 * and return the file's Uri, or null on failure. On API 29 and newer, save inserts a MediaStore
 * row marked pending, lets the writer fill it, then clears the flag, and deletes the row if
 * anything throws. On older versions, saveLegacy writes a File under the public directory and asks
 * the media scanner to index it. In both paths the writer runs on the calling thread before the
 * method returns.
 */
package com.ralmelin.spacelens.data.tools

import android.content.ContentValues
import android.content.Context
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Writes files into public MediaStore collections on API 29 and newer,
 * and directly into the public storage directories on older versions.
 */
@Singleton
class MediaSaver @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * Images go to Pictures/SpaceLens, and the legacy path reuses that path without its first
     * segment.
     */
    fun saveImage(displayName: String, mimeType: String, writer: (OutputStream) -> Unit): Uri? =
        save(
            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            legacyDir = Environment.DIRECTORY_PICTURES,
            relativePath = "${Environment.DIRECTORY_PICTURES}/SpaceLens",
            displayName = displayName,
            mimeType = mimeType,
            writer = writer,
        )

    fun saveDownload(
        displayName: String,
        mimeType: String,
        subPath: String = "",
        writer: (OutputStream) -> Unit,
    ): Uri? {
        // A subPath of "/a/b/" is trimmed to "a/b", which gives Download/SpaceLens/a/b.
        val relativePath = buildString {
            append(Environment.DIRECTORY_DOWNLOADS).append("/SpaceLens")
            if (subPath.isNotBlank()) append('/').append(subPath.trim('/'))
        }
        // MediaStore.Downloads exists only from API 29, so the version is checked here as well as
        // inside save.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            save(
                collection = MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                legacyDir = Environment.DIRECTORY_DOWNLOADS,
                relativePath = relativePath,
                displayName = displayName,
                mimeType = mimeType,
                writer = writer,
            )
        } else {
            saveLegacy(Environment.DIRECTORY_DOWNLOADS, relativePath, displayName, writer)
        }
    }

    private fun save(
        collection: Uri,
        legacyDir: String,
        relativePath: String,
        displayName: String,
        mimeType: String,
        writer: (OutputStream) -> Unit,
    ): Uri? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return saveLegacy(legacyDir, relativePath, displayName, writer)
        }

        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
            // IS_PENDING set to 1 keeps the entry hidden from other apps until it is written and
            // the flag is cleared.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        // insert returns null when the provider refuses the row, and nothing is written in that
        // case.
        val uri = context.contentResolver.insert(collection, values) ?: return null
        return runCatching {
            // use closes the stream before IS_PENDING is cleared, so readers only see the finished
            // file.
            context.contentResolver.openOutputStream(uri)?.use(writer)
            context.contentResolver.update(
                uri,
                ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) },
                null,
                null,
            )
            uri
        }.getOrElse {
            // Remove the pending entry so no broken file is left behind.
            context.contentResolver.delete(uri, null, null)
            null
        }
    }

    @Suppress("DEPRECATION")
    private fun saveLegacy(
        publicDir: String,
        relativePath: String,
        displayName: String,
        writer: (OutputStream) -> Unit,
    ): Uri? {
        // Any exception, including one thrown by the writer or caused by missing storage
        // permission, becomes a null result.
        return runCatching {
            val root = Environment.getExternalStoragePublicDirectory(publicDir)
            // The first path segment is the public directory itself.
            val subPath = relativePath.substringAfter('/', "")
            // For example, "Download/SpaceLens/a" becomes the folder SpaceLens/a under the
            // Download root.
            val dir = if (subPath.isBlank()) root else File(root, subPath)
            // The result of mkdirs is ignored, so a failure shows up when FileOutputStream throws.
            dir.mkdirs()
            val file = File(dir, displayName)
            FileOutputStream(file).use(writer)
            // The scan runs asynchronously with no callback, so the method returns without waiting
            // for indexing.
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
            // This returns a file-scheme Uri rather than a content Uri.
            Uri.fromFile(file)
        }.getOrNull()
    }
}
