/*
 * Lists folders, totals sizes, and creates, renames, deletes, copies and moves java.io.File paths,
 * with each public call switched onto the injected IO dispatcher. Copy and move pick targets
 * through uniqueName so existing entries are kept, and move falls back to copyRecursive then
 * deleteRecursive when renameTo fails. Rename, delete, copy and move pass the changed paths to
 * scan for a media index refresh. Batch calls return how many sources succeeded instead of failing
 * as a whole.
 */
package com.ralmelin.spacelens.data.files

import android.content.Context
import android.media.MediaScannerConnection
import com.ralmelin.spacelens.di.IoDispatcher
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Direct filesystem operations for the file manager. All public operations are suspending
 * and run on the IO dispatcher so the UI thread never blocks.
 */
@Singleton
class FileManager @Inject constructor(
    @ApplicationContext private val context: Context,
    @IoDispatcher private val ioDispatcher: CoroutineDispatcher,
) {

    /** Returns a folder's entries with dirs summarised (top-level item counts), sorted per [sort]. */
    suspend fun list(dir: File, showHidden: Boolean, sort: FolderSort): List<FolderEntry> = withContext(ioDispatcher) {
        (dir.listFiles()?.toList().orEmpty())
            .filter { showHidden || !it.name.startsWith(".") }
            .map { f ->
                if (f.isDirectory) {
                    // listFiles returns null for an unreadable folder, so both counts fall back to
                    // 0; files are whatever is not a directory, e.g. 5 children with 2 dirs gives
                    // 3 files.
                    val children = f.listFiles()
                    val subDirs = children?.count { it.isDirectory } ?: 0
                    val subFiles = (children?.size ?: 0) - subDirs
                    // Folder sizes stay 0 here; the recursive total is only computed on demand by
                    // folderSize.
                    FolderEntry(f, isDirectory = true, sizeBytes = 0L, folderCount = subDirs, fileCount = subFiles, lastModified = f.lastModified())
                } else {
                    FolderEntry(f, isDirectory = false, sizeBytes = f.length(), folderCount = 0, fileCount = 0, lastModified = f.lastModified())
                }
            }
            .sortedWith(comparatorFor(sort))
            .sortedByDescending { it.isDirectory } // keep folders on top, then apply secondary order
    }

    /**
     * list sorts by this comparator first and then by isDirectory; since Kotlin's
     * sortedByDescending is stable, folders move ahead of files while each group keeps this order.
     * Under SIZE every folder ties at 0 and keeps its listing order.
     */
    private fun comparatorFor(sort: FolderSort): Comparator<FolderEntry> = when (sort) {
        FolderSort.NAME -> compareBy { it.name.lowercase() }
        FolderSort.SIZE -> compareByDescending { it.sizeBytes }
        FolderSort.DATE -> compareByDescending { it.lastModified }
        // Names without a dot give an empty extension, which sorts before any other.
        FolderSort.TYPE -> compareBy { it.file.extension.lowercase() }
    }

    /** Recursive total size of a path's contents (dirs included). Runs off the main thread. */
    suspend fun folderSize(file: File): Long = withContext(ioDispatcher) { sizeOf(file) }

    /**
     * Only file lengths are summed; an unreadable directory adds 0 rather than failing.
     */
    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    suspend fun createFolder(parent: File, name: String): Boolean = withContext(ioDispatcher) {
        val target = File(parent, name.trim())
        // mkdirs also creates missing parents; an existing entry of either kind yields false.
        if (target.exists()) false else target.mkdirs()
    }

    suspend fun createFile(parent: File, name: String): Boolean = withContext(ioDispatcher) {
        // createNewFile can throw, for example when the parent is missing, which maps to false.
        runCatching {
            val target = File(parent, name.trim())
            if (target.exists()) false else target.createNewFile()
        }.getOrDefault(false)
    }

    suspend fun rename(file: File, newName: String): Boolean = withContext(ioDispatcher) {
        val target = File(file.parentFile, newName.trim())
        // Rename never replaces an existing entry.
        if (target.exists()) return@withContext false
        val ok = runCatching { file.renameTo(target) }.getOrDefault(false)
        // Both paths are scanned so the old one disappears from indexes and the new one appears.
        if (ok) scan(file, target)
        ok
    }

    suspend fun delete(files: List<File>): Int = withContext(ioDispatcher) {
        var count = 0
        files.forEach { f ->
            val ok = deleteRecursive(f)
            // A folder counts only if it is fully gone, because delete on a still non-empty
            // directory returns false.
            if (ok) { count++; scan(f) }
        }
        count
    }

    suspend fun copy(sources: List<File>, destDir: File): Int = withContext(ioDispatcher) {
        var count = 0
        sources.forEach { src ->
            val dest = uniqueName(destDir, src.name)
            if (copyRecursive(src, dest)) { count++; scan(dest) }
        }
        count
    }

    suspend fun move(sources: List<File>, destDir: File): Int = withContext(ioDispatcher) {
        var count = 0
        sources.forEach { src ->
            if (src.parentFile == destDir) { count++; return@forEach }
            val dest = uniqueName(destDir, src.name)
            // renameTo can fail, e.g. across storage volumes; the fallback deletes the source only
            // after the whole copy succeeded.
            val moved = runCatching { src.renameTo(dest) }.getOrDefault(false) ||
                (copyRecursive(src, dest) && deleteRecursive(src))
            if (moved) { count++; scan(src, dest) }
        }
        count
    }

    // ---- helpers ----

    private fun copyRecursive(source: File, target: File): Boolean = runCatching {
        if (source.isDirectory) {
            // copyTo with overwrite false throws on an existing target, which the runCatching
            // turns into false.
            target.mkdirs()
            // A failed child copy fails the whole directory copy, so a move keeps its source.
            source.listFiles()?.forEach { check(copyRecursive(it, File(target, it.name))) }
        } else {
            target.parentFile?.mkdirs()
            source.copyTo(target, overwrite = false)
        }
        true
    }.getOrDefault(false)

    private fun deleteRecursive(file: File): Boolean = runCatching {
        if (file.isDirectory) file.listFiles()?.forEach { deleteRecursive(it) }
        file.delete()
    }.getOrDefault(false)

    /** Returns [name] in [dir] if free, else appends " (1)", " (2)", ... adjacent to its extension. */
    private fun uniqueName(dir: File, name: String): File {
        var candidate = File(dir, name)
        if (!candidate.exists()) return candidate
        // "report.pdf" gives base "report" and ext "pdf", so the next tries are "report (1).pdf",
        // "report (2).pdf"; "archive.tar.gz" becomes "archive.tar (1).gz".
        val base = name.substringBeforeLast('.', missingDelimiterValue = name)
        val ext = name.substringAfterLast('.', missingDelimiterValue = "")
        var i = 1
        while (candidate.exists()) {
            val newName = if (ext.isEmpty()) "$base ($i)" else "$base ($i).$ext"
            candidate = File(dir, newName)
            i++
        }
        return candidate
    }

    /** Tells media/system indexes a path changed so it appears/disappears immediately. */
    private fun scan(vararg files: File) {
        runCatching {
            // Null MIME types let the scanner infer them; failures are swallowed so a scan never
            // breaks the file operation.
            MediaScannerConnection.scanFile(context, files.map { it.absolutePath }.toTypedArray(), null, null)
        }
    }
}
