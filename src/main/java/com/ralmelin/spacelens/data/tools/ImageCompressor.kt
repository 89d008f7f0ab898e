/*
 * Re-encodes an image at a URI as JPEG or WebP and saves it as a new picture through MediaSaver.
 * compress reads the source size, decodes a subsampled bitmap with decodeScaled, and then streams
 * the compressed bytes into the writer callback through a counting wrapper, so the result reports
 * the exact output size. All of this work runs on the injected default dispatcher.
 */
package com.ralmelin.spacelens.data.tools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import com.ralmelin.spacelens.di.DefaultDispatcher
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.FilterOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

@Singleton
class ImageCompressor @Inject constructor(
    @ApplicationContext private val context: Context,
    private val mediaSaver: MediaSaver,
    @DefaultDispatcher private val dispatcher: CoroutineDispatcher,
) {
    @Suppress("DEPRECATION")
    suspend fun compress(
        source: Uri,
        quality: Int,
        maxDimension: Int?,
        useWebp: Boolean,
    ): CompressionResult = withContext(dispatcher) {
        // The source size is 0 when the provider gives no descriptor.
        val originalBytes = context.contentResolver.openAssetFileDescriptor(source, "r")?.use { it.length } ?: 0L
        // A source that cannot be decoded yields a result with no output and zero compressed
        // bytes.
        val bitmap = context.decodeScaled(source, maxDimension) ?: return@withContext CompressionResult(source, null, originalBytes, 0L)
        val format = when {
            // WEBP_LOSSY exists only from API 30, so older versions use the deprecated WEBP
            // constant, which is why the deprecation warning is suppressed.
            useWebp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> Bitmap.CompressFormat.WEBP_LOSSY
            useWebp -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }
        val extension = if (useWebp) "webp" else "jpg"
        val mimeType = if (useWebp) "image/webp" else "image/jpeg"
        val displayName = "spacelens_${System.currentTimeMillis()}.$extension"
        // This counter is updated by the wrapper inside the writer lambda, which MediaSaver calls
        // before saveImage returns.
        var bytesWritten = 0L
        val outputUri = mediaSaver.saveImage(displayName, mimeType) { stream ->
            val counting = object : FilterOutputStream(stream) {
                override fun write(b: Int) {
                    super.write(b)
                    bytesWritten++
                }

                override fun write(b: ByteArray, off: Int, len: Int) {
                    // This writes to the wrapped stream directly, because FilterOutputStream's
                    // default array write loops through write(Int) and would count each byte
                    // twice.
                    out.write(b, off, len)
                    bytesWritten += len
                }
            }
            // Quality is clamped, so 0 becomes 10 and 120 becomes 100.
            bitmap.compress(format, quality.coerceIn(10, 100), counting)
            counting.flush()
        }
        // The bitmap is freed only after the writer has finished with it.
        bitmap.recycle()
        CompressionResult(source, outputUri, originalBytes, bytesWritten)
    }
}

/**
 * Decodes [uri] subsampled by powers of two toward [maxDimension]; shared with PdfCreator.
 */
internal fun Context.decodeScaled(uri: Uri, maxDimension: Int?): Bitmap? {
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    // This first pass reads only the dimensions, not the pixels.
    contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
    // Zero bounds mean the stream did not open or is not a decodable image.
    if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
    var sampleSize = 1
    if (maxDimension != null) {
        val largest = maxOf(bounds.outWidth, bounds.outHeight)
        // The sample size doubles while one more halving stays at or above maxDimension: with 4000
        // px and a maximum of 1000 it goes 1, then 2, then 4, and stops because 4000/8 = 500.
        while (largest / (sampleSize * 2) >= maxDimension) sampleSize *= 2
    }
    // A fresh stream is needed because the bounds pass has already consumed the first one.
    return contentResolver.openInputStream(uri)?.use { input ->
        BitmapFactory.decodeStream(input, null, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }
}
