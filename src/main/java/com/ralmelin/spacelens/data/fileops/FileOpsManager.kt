/*
 * Runs rename and copy on the injected IO dispatcher and reports each as a FileOpResult. Rename
 * writes a new display name through the content resolver. Copy creates a file per item in the
 * chosen tree and streams the bytes, counting only copies that complete.
 */
package com.ralmelin.spacelens.data.fileops

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.documentfile.provider.DocumentFile
import com.ralmelin.spacelens.di.IoDispatcher
import com.ralmelin.spacelens.domain.model.FileItem
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Renames files through their content URIs and copies them into a document tree.
 * On API 30+, a SecurityException during rename yields [FileOpResult.NeedsConsent]
 * so the caller can launch the system write request.
 */
@Singleton
class FileOpsManager @Inject constructor(
    @ApplicationContext private val context: Context,
    @IoDispatcher private val ioDispatcher: CoroutineDispatcher,
) {

    suspend fun rename(file: FileItem, newName: String): FileOpResult = withContext(ioDispatcher) {
        val values = ContentValues().apply { put(MediaStore.MediaColumns.DISPLAY_NAME, newName) }
        try {
            // update returns the number of rows changed; zero is reported as an Error rather than
            // Success(0).
            val rows = context.contentResolver.update(file.uri, values, null, null)
            if (rows > 0) FileOpResult.Success(rows) else FileOpResult.Error("Rename failed")
        } catch (e: SecurityException) {
            // createWriteRequest exists only from API 30, so older devices get the exception
            // message instead of a consent prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val pi = MediaStore.createWriteRequest(context.contentResolver, listOf(file.uri))
                FileOpResult.NeedsConsent(pi.intentSender)
            } else FileOpResult.Error(e.message ?: "Not allowed")
        }
    }

    suspend fun copyTo(files: List<FileItem>, treeUri: Uri): FileOpResult =
        withContext(ioDispatcher) {
            val dest = DocumentFile.fromTreeUri(context, treeUri)
                ?: return@withContext FileOpResult.Error("Folder not accessible")
            var ok = 0
            files.forEach { f ->
                runCatching {
                    // A null from createFile skips the file uncounted, and runCatching swallows
                    // any exception so the remaining files still run.
                    val out = dest.createFile(f.mimeType ?: "application/octet-stream", f.displayName)
                        ?: return@runCatching
                    // ok grows only after copyTo finishes, so a missing input or output stream
                    // leaves the file uncounted.
                    context.contentResolver.openInputStream(f.uri)?.use { input ->
                        context.contentResolver.openOutputStream(out.uri)?.use { output ->
                            input.copyTo(output); ok++
                        }
                    }
                }
            }
            // Any shortfall is an Error, e.g. 3 of 5 copied gives "Copied 3 of 5 files"; an empty
            // list gives Success(0).
            if (ok == files.size) FileOpResult.Success(ok)
            else FileOpResult.Error("Copied $ok of ${files.size} files")
        }
}
