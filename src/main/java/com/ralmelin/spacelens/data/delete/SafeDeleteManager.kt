/*
 * Deletes a list of files: on Android 11 and later, images, videos and audio go through a
 * MediaStore trash or delete request that needs user consent, and everything else is deleted
 * directly on the IO dispatcher. When a consent request is returned, the non-media files are held
 * in shared state. The caller later deletes them with completePendingNonMedia or drops them with
 * clearPending. The caller is expected to launch the returned intent sender before calling
 * completePendingNonMedia.
 */
package com.ralmelin.spacelens.data.delete

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import com.ralmelin.spacelens.di.IoDispatcher
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.FileItem

import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

@Singleton
class SafeDeleteManager @Inject constructor(
    @ApplicationContext private val context: Context,
    @IoDispatcher private val ioDispatcher: CoroutineDispatcher
) {

    /** MediaStore trash requires Android 11+; older devices use direct delete. */
    val supportsTrash: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * This is the one shared remainder for the singleton, so a new remove call that asks for
     * consent replaces any list still waiting.
     */
    private var pendingNonMedia: List<FileItem> = emptyList()

    suspend fun remove(files: List<FileItem>, moveToTrash: Boolean): DeleteAction {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return directDelete(files)
        }

        // The split is by category alone: IMAGES, VIDEOS and AUDIO count as media, and every other
        // category is deleted directly.
        val (media, nonMedia) = files.partition { mediaCollectionUri(it) != null }

        if (media.isNotEmpty()) {
            val uris = media.mapNotNull { mediaCollectionUri(it) }
            val pending = runCatching {
                if (moveToTrash) {
                    MediaStore.createTrashRequest(context.contentResolver, uris, true)
                } else {
                    MediaStore.createDeleteRequest(context.contentResolver, uris)
                }
            }.getOrNull()

            // If building the request throws, getOrNull yields null and every file, media
            // included, falls through to direct deletion below.
            if (pending != null) {
                pendingNonMedia = nonMedia
                return DeleteAction.RequiresConsent(pending.intentSender)
            }
        }

        pendingNonMedia = emptyList()
        return directDelete(files)
    }

    suspend fun completePendingNonMedia(): DeleteAction.Completed {
        val remainder = pendingNonMedia
        pendingNonMedia = emptyList()
        // The list is read and then cleared, so a second call deletes nothing and returns
        // Completed(0, 0).
        return directDelete(remainder)
    }

    fun clearPending() {
        pendingNonMedia = emptyList()
    }

    private fun mediaCollectionUri(file: FileItem): Uri? {
        val collection = when (file.category) {
            FileCategory.IMAGES -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            FileCategory.VIDEOS -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            FileCategory.AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> return null
        }
        // For example, an IMAGES item with id 42 yields the images collection URI with /42
        // appended.
        return ContentUris.withAppendedId(collection, file.id)
    }

    private suspend fun directDelete(files: List<FileItem>): DeleteAction.Completed {
        return withContext(ioDispatcher) {
            var deleted = 0
            var failed = 0
            files.forEach { file ->
                val ok = runCatching {
                    val item = File(file.path)
                    // If the file is missing or File.delete fails, only the content row is
                    // deleted, and that counts as a success only if at least one row is removed;
                    // any exception counts as a failure.
                    if (item.exists() && item.delete()) {
                        // Drop the stale MediaStore row; failures here don't affect the result.
                        runCatching { context.contentResolver.delete(file.uri, null, null) }
                        true
                    } else {
                        context.contentResolver.delete(file.uri, null, null) > 0
                    }
                }.getOrElse { false }
                if (ok) deleted++ else failed++
            }
            // The two counts always add up to files.size, so three files with one failure give
            // Completed(2, 1).
            DeleteAction.Completed(deletedCount = deleted, failedCount = failed)
        }
    }
}
