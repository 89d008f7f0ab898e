/*
 * Packs content-resolver URIs into a zip saved through MediaSaver, reads up to 500 entry headers
 * from a zip, and unpacks a zip's files into a download folder. Stream work runs on the injected
 * IO dispatcher. Archive entry names come from displayName, and extraction passes each entry name
 * through sanitize before it becomes a MediaSaver folder and file name. Extraction streams each
 * entry straight from the ZipInputStream into its own saveDownload sink, so entries are written
 * one at a time in archive order.
 */
package com.ralmelin.spacelens.data.tools

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.ralmelin.spacelens.di.IoDispatcher
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/** Creates, lists, and safely extracts zip files using content resolver streams. */
@Singleton
class ZipManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val mediaSaver: MediaSaver,
    @IoDispatcher private val ioDispatcher: CoroutineDispatcher,
) {

    /**
     * Uses the provider's DISPLAY_NAME. Without a cursor, column or row, it falls back to the text
     * after the last slash of the URI's last path segment, then to "file".
     */
    fun displayName(uri: Uri): String = context.contentResolver.query(uri, null, null, null, null)?.use { c ->
        val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        if (idx >= 0 && c.moveToFirst()) c.getString(idx) else null
    } ?: uri.lastPathSegment?.substringAfterLast('/') ?: "file"

    /** Zips [sources] into a download named [zipName]; returns the saved zip's URI. */
    suspend fun createZip(sources: List<Uri>, zipName: String): Uri? = withContext(ioDispatcher) {
        mediaSaver.saveDownload(zipName, "application/zip") { sink ->
            val out = if (sink is BufferedOutputStream) sink else BufferedOutputStream(sink)
            ZipOutputStream(out).use { zip ->
                val usedNames = mutableSetOf<String>()
                for (source in sources) {
                    var entryName = displayName(source)
                    var n = 1
                    // A clash is renamed with a counter prefix: a second "a.jpg" becomes
                    // "1_a.jpg". If that is also taken, the counter keeps rising. displayName is
                    // queried again on each try.
                    while (!usedNames.add(entryName)) entryName = "${n++}_${displayName(source)}"
                    // A source that cannot be opened is skipped, but its name stays reserved.
                    val stream = context.contentResolver.openInputStream(source) ?: continue
                    stream.use { input ->
                        zip.putNextEntry(ZipEntry(entryName))
                        input.copyTo(zip)
                        zip.closeEntry()
                    }
                }
            }
        }
    }

    suspend fun listEntries(zipUri: Uri): List<ZipEntryInfo> = withContext(ioDispatcher) {
        val out = mutableListOf<ZipEntryInfo>()
        context.contentResolver.openInputStream(zipUri)?.use { input ->
            val buffered = if (input is BufferedInputStream) input else BufferedInputStream(input)
            ZipInputStream(buffered).use { zip ->
                while (true) {
                    val entry: ZipEntry = zip.nextEntry ?: break
                    // The cap is checked after the next header is read, so at most 500 entries are
                    // returned.
                    if (out.size >= 500) break // safety cap
                    out.add(ZipEntryInfo(entry.name, entry.size, entry.isDirectory))
                    zip.closeEntry()
                }
            }
        }
        out
    }

    /** Extracts all regular-file entries into a download folder named after the zip; returns file count. */
    suspend fun extract(zipUri: Uri): Int = withContext(ioDispatcher) {
        // "photos.tar.zip" gives the folder "photos.tar". A name with no dot is kept whole.
        val folder = displayName(zipUri).substringBeforeLast('.')
        var extracted = 0
        context.contentResolver.openInputStream(zipUri)?.use { input ->
            val buffered = if (input is BufferedInputStream) input else BufferedInputStream(input)
            ZipInputStream(buffered).use { zip ->
                while (true) {
                    val entry = zip.nextEntry ?: break
                    if (!entry.isDirectory) {
                        val path = sanitize(entry.name)
                        if (path != null) {
                            // Entry "docs/a/b.txt" in "x.zip" gives subdir "x/docs/a" and name
                            // "b.txt". A top-level "b.txt" goes straight into "x".
                            val subdir = path.substringBeforeLast('/', "").let {
                                if (it.isBlank()) folder else "$folder/$it"
                            }
                            val name = path.substringAfterLast('/')
                            // Copying from the ZipInputStream stops at the end of the current
                            // entry, so each sink receives only that entry's bytes.
                            val saved = mediaSaver.saveDownload(name, "application/octet-stream", subdir) { sink ->
                                zip.copyTo(sink)
                            }
                            // An entry MediaSaver fails to save is not counted, and extraction
                            // moves on.
                            if (saved != null) extracted++
                        }
                    }
                    zip.closeEntry()
                }
            }
        }
        extracted
    }

    /** Rejects zip-slip paths: null for absolute, traversal, or empty entries. */
    private fun sanitize(entryName: String): String? {
        val norm = entryName.replace('\\', '/')
        if (norm.startsWith('/')) return null
        val segments = norm.split('/')
        // A ".." segment anywhere rejects the name. A blank segment rejects it only when it is the
        // whole name. Blank inner segments are dropped on the next line instead.
        if (segments.any { it == ".." || (it.isBlank() && segments.size == 1) }) return null
        // "./x//y/" splits into [".", "x", "", "y", ""] and cleans to "x/y".
        val clean = segments.filter { it.isNotBlank() && it != "." }.joinToString("/")
        // A name such as "./" cleans to an empty string and is rejected.
        return clean.ifBlank { null }
    }
}
