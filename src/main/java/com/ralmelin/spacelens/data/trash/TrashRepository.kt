/*
 * Lists trashed images, videos and audio from MediaStore and builds the consent requests that
 * restore or permanently delete them. queryTrashed runs one query per collection on the IO
 * dispatcher, merges the rows into TrashedItem values and sorts them by expiry. restoreRequest and
 * deleteForeverRequest change nothing themselves: they return an IntentSender the caller must
 * launch, and the system acts only after the user approves. Every public member first checks
 * supported.
 */
package com.ralmelin.spacelens.data.trash

import android.content.ContentUris
import android.content.Context
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import com.ralmelin.spacelens.di.IoDispatcher
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.FileItem
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * MediaStore-backed trash support (Android 11+). Trashed media is listed via the
 * system query "match-trashed" arg, and restore/delete go through a single user
 * consent request each.
 */
@Singleton
class TrashRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    @IoDispatcher private val ioDispatcher: CoroutineDispatcher,
) {
    /**
     * True only on API 30 (R) and above. Below that, queryTrashed returns an empty list and both
     * request methods throw.
     */
    val supported: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    /**
     * Collections are queried in the order images, videos, audio. The merged list is sorted
     * ascending by expiresAtMillis, so the item that will be purged soonest comes first.
     */
    suspend fun queryTrashed(): List<TrashedItem> {
        if (!supported) return emptyList()
        return withContext(ioDispatcher) {
            buildList {
                addAll(queryCollection(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FileCategory.IMAGES))
                addAll(queryCollection(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, FileCategory.VIDEOS))
                addAll(queryCollection(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, FileCategory.AUDIO))
            }.sortedBy { it.expiresAtMillis }
        }
    }

    /**
     * Returns an empty list if the resolver gives back a null cursor. Because results lives
     * outside runCatching, an exception partway through the loop is swallowed and the rows read
     * before it are still returned.
     */
    private fun queryCollection(collection: Uri, category: FileCategory): List<TrashedItem> {
        val projection = arrayOf(
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_EXPIRES,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.MediaColumns.DATA,
        )
        // MATCH_ONLY returns trashed rows only, so files that are not in the trash are left out.
        val args = Bundle().apply {
            putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_ONLY)
        }
        val results = mutableListOf<TrashedItem>()
        runCatching {
            context.contentResolver.query(collection, projection, args, null)?.use { cursor ->
                val idCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)
                val nameCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                val sizeCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
                val mimeCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)
                val expiresCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_EXPIRES)
                val dateCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)
                val pathCol = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idCol)
                    // Appending the row id to the collection URI, for example id 42 onto the
                    // images URI, gives the per-item URI that the restore and delete requests
                    // expect.
                    val uri = ContentUris.withAppendedId(collection, id)
                    // A null path or name becomes an empty string, but mimeType can stay null.
                    // DATE_MODIFIED is also in seconds, so 1700000000 becomes 1700000000000 ms.
                    results += TrashedItem(
                        file = FileItem(
                            id = id,
                            uri = uri,
                            path = cursor.getString(pathCol).orEmpty(),
                            displayName = cursor.getString(nameCol).orEmpty(),
                            sizeBytes = cursor.getLong(sizeCol),
                            mimeType = cursor.getString(mimeCol),
                            dateModifiedMillis = cursor.getLong(dateCol) * 1000,
                            category = category,
                            isDownload = false,
                            isScreenshot = false,
                        ),
                        // DATE_EXPIRES is epoch seconds.
                        expiresAtMillis = cursor.getLong(expiresCol) * 1000,
                    )
                }
            }
        }
        return results
    }

    /** System consent sheet that restores [uris] out of the trash. */
    fun restoreRequest(uris: List<Uri>): IntentSender {
        if (!supported) throw UnsupportedOperationException("Trash restore requires Android 11 or later")
        // Passing false to createTrashRequest takes the items out of the trash rather than
        // trashing them.
        return MediaStore.createTrashRequest(context.contentResolver, uris, false).intentSender
    }

    /** System consent sheet that permanently deletes [uris]. */
    fun deleteForeverRequest(uris: List<Uri>): IntentSender {
        if (!supported) throw UnsupportedOperationException("Trash deletion requires Android 11 or later")
        // Once approved, this removes the items outright with no trash step, so they cannot be
        // restored afterwards.
        return MediaStore.createDeleteRequest(context.contentResolver, uris).intentSender
    }
}
