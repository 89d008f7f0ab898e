package com.ralmelin.spacelens.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.util.zip.Deflater
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Test-only stand-in (not Android code) for Android's native PDF writer behind
 * [PdfDocument], which Robolectric lacks (its native side does nothing). Registered for every test
 * in robolectric.properties. Serves only what the app calls: startPage gives a page whose canvas
 * draws into a bitmap of the page size, finishPage keeps that bitmap, writeTo writes a PDF 1.4
 * with one page per finished page, each showing its bitmap as a Flate-compressed RGB image, and
 * close releases the bitmaps. Vector output, text, content rects and getPages are not served.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Bitmap>()
    private var current: Bitmap? = null

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        check(current == null) { "current page not finished!" }
        val bitmap = Bitmap.createBitmap(info.pageWidth, info.pageHeight, Bitmap.Config.ARGB_8888)
        current = bitmap
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, Canvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, info),
        )
    }

    @Implementation
    fun finishPage(page: PdfDocument.Page) {
        pages += checkNotNull(current) { "page does not belong to this document" }
        current = null
    }

    @Implementation
    fun writeTo(out: OutputStream) {
        val pdf = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: String, stream: ByteArray? = null) {
            offsets += pdf.size()
            pdf.write("${offsets.size} 0 obj\n$body\n".toByteArray(Charsets.ISO_8859_1))
            if (stream != null) {
                pdf.write("stream\n".toByteArray(Charsets.ISO_8859_1))
                pdf.write(stream)
                pdf.write("\nendstream\n".toByteArray(Charsets.ISO_8859_1))
            }
            pdf.write("endobj\n".toByteArray(Charsets.ISO_8859_1))
        }
        pdf.write("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".toByteArray(Charsets.ISO_8859_1))
        // Objects 1 and 2 are the catalog and page tree; page i uses objects 3i+3 .. 3i+5.
        val kids = pages.indices.joinToString(" ") { "${3 * it + 3} 0 R" }
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [$kids] /Count ${pages.size} >>")
        pages.forEachIndexed { i, bitmap ->
            val (w, h) = bitmap.width to bitmap.height
            val page = 3 * i + 3
            obj(
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] " +
                    "/Resources << /XObject << /Im0 ${page + 2} 0 R >> >> /Contents ${page + 1} 0 R >>",
            )
            val content = "q $w 0 0 $h 0 0 cm /Im0 Do Q".toByteArray(Charsets.ISO_8859_1)
            obj("<< /Length ${content.size} >>", content)
            val image = deflate(rgbOverWhite(bitmap))
            obj(
                "<< /Type /XObject /Subtype /Image /Width $w /Height $h /ColorSpace /DeviceRGB " +
                    "/BitsPerComponent 8 /Filter /FlateDecode /Length ${image.size} >>",
                image,
            )
        }
        val xref = pdf.size()
        val table = StringBuilder("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { table.append(String.format("%010d 00000 n \n", it)) }
        table.append("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        pdf.write(table.toString().toByteArray(Charsets.ISO_8859_1))
        pdf.writeTo(out)
    }

    @Implementation
    fun close() {
        (pages + listOfNotNull(current)).forEach { it.recycle() }
        pages.clear()
        current = null
    }

    /** The bitmap's rows, top first, as RGB bytes; translucent pixels are blended onto white paper. */
    private fun rgbOverWhite(bitmap: Bitmap): ByteArray {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val rgb = ByteArray(pixels.size * 3)
        pixels.forEachIndexed { i, p ->
            val a = p ushr 24
            for (c in 0..2) {
                val v = (p shr (16 - 8 * c)) and 0xFF
                rgb[3 * i + c] = ((v * a + 255 * (255 - a)) / 255).toByte()
            }
        }
        return rgb
    }

    private fun deflate(data: ByteArray): ByteArray {
        val deflater = Deflater()
        deflater.setInput(data)
        deflater.finish()
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(64 * 1024)
        while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer))
        deflater.end()
        return out.toByteArray()
    }
}
