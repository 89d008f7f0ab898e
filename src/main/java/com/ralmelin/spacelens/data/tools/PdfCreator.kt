package com.ralmelin.spacelens.data.tools

import android.content.Context
import android.graphics.Color
import android.graphics.RectF
import android.graphics.pdf.PdfDocument
import android.net.Uri
import com.ralmelin.spacelens.di.DefaultDispatcher
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** Turns picked images into one PDF saved under Download/SpaceLens. */
@Singleton
class PdfCreator @Inject constructor(
    @ApplicationContext private val context: Context,
    private val mediaSaver: MediaSaver,
    @DefaultDispatcher private val dispatcher: CoroutineDispatcher,
) {
    /**
     * Draws each image, in pick order, fitted and centred on its own A4 page. Images that cannot
     * be decoded are left out; returns the saved PDF's uri, or null when no page could be made or
     * anything fails.
     */
    suspend fun imagesToPdf(images: List<Uri>, name: String): Uri? = withContext(dispatcher) {
        val pdf = PdfDocument()
        try {
            var pages = 0
            for (uri in images) {
                // Decoded no larger than needed for print quality on an A4 page.
                val bitmap = context.decodeScaled(uri, MAX_IMAGE_PX) ?: continue
                val page = pdf.startPage(PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, ++pages).create())
                val scale = minOf(
                    (PAGE_WIDTH - 2 * MARGIN) / bitmap.width.toFloat(),
                    (PAGE_HEIGHT - 2 * MARGIN) / bitmap.height.toFloat(),
                )
                val w = bitmap.width * scale
                val h = bitmap.height * scale
                val left = (PAGE_WIDTH - w) / 2
                val top = (PAGE_HEIGHT - h) / 2
                page.canvas.drawColor(Color.WHITE)
                page.canvas.drawBitmap(bitmap, null, RectF(left, top, left + w, top + h), null)
                pdf.finishPage(page)
                bitmap.recycle()
            }
            if (pages == 0) null else mediaSaver.saveDownload(name, "application/pdf") { pdf.writeTo(it) }
        } catch (e: Exception) {
            null
        } finally {
            pdf.close()
        }
    }

    private companion object {
        // A4 in PostScript points (1/72 inch).
        const val PAGE_WIDTH = 595
        const val PAGE_HEIGHT = 842
        const val MARGIN = 24
        const val MAX_IMAGE_PX = 2000
    }
}
