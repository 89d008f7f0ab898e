/*
 * Supplies Coil with thumbnail bitmaps for MediaThumb requests. The Factory builds one fetcher per
 * request, and fetch sizes the thumbnail from the request's pixel dimensions. On API 29 and later
 * it calls ContentResolver.loadThumbnail; below that it branches by MediaKind to MediaStore
 * thumbnail calls or to the audio file's embedded picture. Failures reach Coil as exceptions.
 */
package com.ralmelin.spacelens.data.thumbs

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Build
import android.provider.MediaStore
import android.util.Size

import coil3.ImageLoader
import coil3.asImage
import coil3.decode.DataSource
import coil3.fetch.FetchResult
import coil3.fetch.Fetcher
import coil3.fetch.ImageFetchResult
import coil3.request.Options
import coil3.size.Dimension

/** Coil [Fetcher] that loads media thumbnails via ContentResolver APIs, with a legacy fallback below API 29. */
class MediaStoreThumbFetcher(
    private val context: Context,
    private val data: MediaThumb,
    private val options: Options,
) : Fetcher {

    override suspend fun fetch(): FetchResult {
        // Non-pixel dimensions fall back to 256, so a request with only a 120px width asks for
        // 120×256.
        val width = (options.size.width as? Dimension.Pixels)?.px ?: DEFAULT_SIZE
        val height = (options.size.height as? Dimension.Pixels)?.px ?: DEFAULT_SIZE

        val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            context.contentResolver.loadThumbnail(
                data.uri,
                Size(width, height),
                null,
            )!!
        } else {
            // A missing legacy thumbnail becomes an IllegalStateException, which Coil reports as a
            // failed request.
            legacyThumbnail() ?: error("No thumbnail for ${data.uri}")
        }

        return ImageFetchResult(
            image = bitmap.asImage(),
            isSampled = true,
            dataSource = DataSource.DISK,
        )
    }

    /**
     * The legacy paths ignore the requested size: images and videos use MINI_KIND, and audio
     * decodes the full embedded art.
     */
    private fun legacyThumbnail(): Bitmap? = when (data.kind) {
        MediaKind.IMAGE -> MediaStore.Images.Thumbnails.getThumbnail(
            context.contentResolver,
            data.id,
            MediaStore.Images.Thumbnails.MINI_KIND,
            null,
        )
        MediaKind.VIDEO -> MediaStore.Video.Thumbnails.getThumbnail(
            context.contentResolver,
            data.id,
            MediaStore.Video.Thumbnails.MINI_KIND,
            null,
        )
        MediaKind.AUDIO -> {
            val retriever = MediaMetadataRetriever()
            try {
                // Audio is read by file path rather than URI, so the path must be readable.
                retriever.setDataSource(data.path)
                retriever.embeddedPicture?.let { bytes ->
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                }
            } catch (e: Exception) {
                null
            } finally {
                // Errors from release are swallowed so they don't replace the decoded bitmap or
                // the null result.
                runCatching { retriever.release() }
            }
        }
    }

    /**
     * Creates a new fetcher for each MediaThumb request, passing along the shared context.
     */
    class Factory(private val context: Context) : Fetcher.Factory<MediaThumb> {
        override fun create(
            data: MediaThumb,
            options: Options,
            imageLoader: ImageLoader,
        ): Fetcher = MediaStoreThumbFetcher(context, data, options)
    }

    private companion object {
        const val DEFAULT_SIZE = 256
    }
}
