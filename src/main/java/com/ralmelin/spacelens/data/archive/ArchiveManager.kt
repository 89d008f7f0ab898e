/*
 * Lists, extracts and creates ZIP and 7z archives for callers that pass a File, returning result
 * values rather than throwing. The public suspend methods switch to the injected IO dispatcher,
 * pick a format from the file extension via typeOf, and delegate to private per-format helpers.
 * Each helper wraps its work in runCatching and maps failures to an error listing, a Failed
 * result, or a password prompt. Extraction resolves every entry name through
 * ArchivePaths.resolveInside before anything is written.
 */
package com.ralmelin.spacelens.data.archive

import com.ralmelin.spacelens.di.IoDispatcher
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.AesKeyStrength
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.apache.commons.compress.archivers.sevenz.SevenZFile

/**
 * Archive browsing, extraction, and creation across ZIP + 7z. Every file-touching
 * operation runs on the injected IO dispatcher.
 *
 * Path safety: every extracted entry name is resolved through [ArchivePaths.resolveInside],
 * so zip-slip (`../../evil`, absolute paths) cannot escape the destination root.
 *
 * 7-Zip note: 7z archives are listed and extracted here (Apache Commons Compress);
 * [createZip] writes ZIP only.
 */
@Singleton
class ArchiveManager @Inject constructor(
    @IoDispatcher private val ioDispatcher: CoroutineDispatcher,
) {

    /**
     * Matching is on the lowercased extension only, so "Bundle.APKS" maps to ZIP while
     * "data.tar.gz" (extension "gz") maps to UNKNOWN; file contents are never inspected.
     */
    fun typeOf(file: File): ArchiveType = when (file.extension.lowercase()) {
        "zip", "apk", "apks", "xapk", "jar" -> ArchiveType.ZIP
        "7z" -> ArchiveType.SEVEN_Z
        else -> ArchiveType.UNKNOWN
    }

    /** True for the formats this manager can actually read/extract. */
    fun isSupportedArchive(file: File) = typeOf(file) != ArchiveType.UNKNOWN

    /**
     * For ZIP the password is not passed on; listZip reads only the file headers, so a protected
     * ZIP still lists and reports encrypted.
     */
    suspend fun list(file: File, password: String? = null): ArchiveListing =
        withContext(ioDispatcher) {
            when (typeOf(file)) {
                ArchiveType.ZIP -> listZip(file)
                ArchiveType.SEVEN_Z -> listSevenZ(file, password)
                ArchiveType.UNKNOWN -> ArchiveListing(error = "Unsupported archive")
            }
        }

    suspend fun extract(
        file: File,
        destDir: File,
        password: String? = null,
    ): ExtractResult = withContext(ioDispatcher) {
        // A failure to create the destination is swallowed here; the format-specific extraction
        // then surfaces the error as its own result.
        runCatching { destDir.mkdirs() }
        when (typeOf(file)) {
            ArchiveType.ZIP -> extractZip(file, destDir, password)
            ArchiveType.SEVEN_Z -> extractSevenZ(file, destDir, password)
            ArchiveType.UNKNOWN -> ExtractResult.Failed("Unsupported archive")
        }
    }

    suspend fun createZip(
        sources: List<File>,
        destArchive: File,
        password: String? = null,
    ): CompressResult = withContext(ioDispatcher) {
        runCatching {
            // The old file is removed first so the sources are not added into an existing archive
            // at that path.
            if (destArchive.exists()) destArchive.delete()
            // An empty password is treated the same as none, giving an unencrypted archive.
            val zip = if (!password.isNullOrEmpty()) {
                ZipFile(destArchive, password.toCharArray())
            } else {
                ZipFile(destArchive)
            }
            // The same parameters apply to every source, so either all entries use AES-256 or none
            // do.
            val params = ZipParameters().apply {
                if (!password.isNullOrEmpty()) {
                    isEncryptFiles = true
                    encryptionMethod = EncryptionMethod.AES
                    aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256
                }
            }
            // Folders are added recursively and plain files individually; any exception stops the
            // loop and becomes Failed, leaving a partial archive on disk.
            sources.forEach { src ->
                if (src.isDirectory) zip.addFolder(src, params) else zip.addFile(src, params)
            }
            CompressResult.Done(destArchive)
        }.getOrElse { CompressResult.Failed(it.message ?: "Compression failed") }
    }

    // ---- ZIP ----

    private fun listZip(file: File): ArchiveListing = runCatching {
        // Opened without a password because only the headers are read, not the entry data.
        val zip = ZipFile(file)
        val entries = zip.fileHeaders.map { h ->
            ArchiveEntry(
                name = h.fileName,
                sizeBytes = h.uncompressedSize,
                isDirectory = h.isDirectory,
            )
        }
        ArchiveListing(entries = entries, encrypted = zip.isEncrypted)
    }.getOrElse { ArchiveListing(error = it.message ?: "Cannot read archive") }

    private fun extractZip(file: File, destDir: File, password: String?): ExtractResult = runCatching {
        val zip = if (!password.isNullOrEmpty()) {
            ZipFile(file, password.toCharArray())
        } else {
            ZipFile(file)
        }
        var count = 0
        // Only file entries are counted; directories come into being as parents of the extracted
        // files.
        zip.fileHeaders.forEach { header ->
            if (header.isDirectory) return@forEach
            // Validate before extracting — zip4j writes to exactly this relative path.
            val resolved = ArchivePaths.resolveInside(destDir, header.fileName)
                ?: error("Unsafe archive entry")
            // The path relative to the canonical destination is passed as the new file name, so
            // zip4j writes beneath destDir.path at the validated location.
            zip.extractFile(header, destDir.path, resolved.relativeTo(destDir.canonicalFile).path)
            count++
        }
        ExtractResult.Done(count, destDir)
    }.getOrElse { e ->
        when {
            // A wrong-password ZipException, or any message mentioning "password" such as "Wrong
            // password!", asks the caller for a password instead of reporting a failure.
            e is ZipException && e.type == ZipException.Type.WRONG_PASSWORD ->
                ExtractResult.NeedsPassword
            e.message?.contains("password", ignoreCase = true) == true ->
                ExtractResult.NeedsPassword
            else -> ExtractResult.Failed(e.message ?: "Extraction failed")
        }
    }

    // ---- 7z ----

    private fun listSevenZ(file: File, password: String?): ArchiveListing = runCatching {
        openSevenZ(file, password).use { sz ->
            val out = mutableListOf<ArchiveEntry>()
            var entry = sz.nextEntry
            // Listing stops after MAX_ENTRIES, so an archive with 5000 entries yields only its
            // first 2000.
            while (entry != null && out.size < MAX_ENTRIES) {
                out.add(ArchiveEntry(entry.name, entry.size, entry.isDirectory))
                entry = sz.nextEntry
            }
            ArchiveListing(entries = out, encrypted = password != null)
        }
    }.getOrElse {
        // A password failure returns an empty listing flagged encrypted and needsPassword, with no
        // error text.
        if (isPasswordError(it)) {
            ArchiveListing(encrypted = true, needsPassword = true)
        } else {
            ArchiveListing(error = it.message ?: "Cannot read archive")
        }
    }

    private fun extractSevenZ(file: File, destDir: File, password: String?): ExtractResult = runCatching {
        var count = 0
        openSevenZ(file, password).use { sz ->
            var entry = sz.nextEntry
            // Entries are read in archive order; for "a/" then "a/b.txt" the directory is created,
            // the file is written, and count ends at 1.
            while (entry != null) {
                val name = entry.name
                if (entry.isDirectory) {
                    (ArchivePaths.resolveInside(destDir, name) ?: error("Unsafe archive entry")).mkdirs()
                } else {
                    val out = ArchivePaths.resolveInside(destDir, name)
                        ?: error("Unsafe archive entry")
                    // Parents are created for every file because a file entry may appear before,
                    // or without, its directory entry.
                    out.parentFile?.mkdirs()
                    // getInputStream streams the current entry's data, and the output is buffered
                    // and closed per entry.
                    sz.getInputStream(entry).use { input -> out.outputStream().buffered().use { os -> input.copyTo(os) } }
                    count++
                }
                entry = sz.nextEntry
            }
        }
        ExtractResult.Done(count, destDir)
    }.getOrElse { e ->
        if (isPasswordError(e)) ExtractResult.NeedsPassword else ExtractResult.Failed(e.message ?: "Extraction failed")
    }

    private fun openSevenZ(file: File, password: String?): SevenZFile =
        SevenZFile.builder().setFile(file).apply {
            // As with ZIP, an empty password is not set.
            if (!password.isNullOrEmpty()) setPassword(password.toCharArray())
        }.get()

    // Heuristic: treats an error as password-related when the exception class
    // name mentions "Password" or its message mentions "password" / "encrypted".
    private fun isPasswordError(t: Throwable): Boolean {
        // Lowercasing the message lets "Encrypted" or "PASSWORD" match the substring checks.
        val msg = t.message.orEmpty().lowercase()
        return t.javaClass.simpleName.contains("Password", ignoreCase = true) ||
            msg.contains("password") ||
            msg.contains("encrypted")
    }

    private companion object {
        /**
         * Only listSevenZ reads this limit; ZIP listing and both extraction paths process every
         * entry.
         */
        const val MAX_ENTRIES = 2000
    }
}
