package com.ralmelin.spacelens.data.files

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import com.ralmelin.spacelens.di.IoDispatcher
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * The file manager's way into Android/data and Android/obb, which Android 11+ hides from plain
 * file access: the user grants a document tree once and it is read through DocumentFile.
 */
@Singleton
class SafManager @Inject constructor(
    @ApplicationContext private val context: Context,
    @IoDispatcher private val ioDispatcher: CoroutineDispatcher,
) {
    private val root: String = Environment.getExternalStorageDirectory().absolutePath

    /** True for Android/data, Android/obb and everything below them on Android 11+. */
    fun isRestricted(path: String): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
            RESTRICTED.any { path == "$root/$it" || path.startsWith("$root/$it/") }

    /**
     * Lists [path] through a persisted tree grant that covers it, folders first and then by name;
     * null when no grant covers it or the folder cannot be read.
     */
    suspend fun list(path: String): List<FolderEntry>? = withContext(ioDispatcher) {
        // "/storage/emulated/0/Android/data/x" is document "primary:Android/data/x".
        val documentId = "primary:" + path.removePrefix(root).trimStart('/')
        val tree = context.contentResolver.persistedUriPermissions
            .filter { it.isReadPermission }
            .map { it.uri }
            .firstOrNull { grant ->
                val treeId = runCatching { DocumentsContract.getTreeDocumentId(grant) }.getOrNull()
                treeId != null && (documentId == treeId || documentId.startsWith("$treeId/"))
            } ?: return@withContext null
        runCatching {
            val dir = DocumentFile.fromTreeUri(context, DocumentsContract.buildDocumentUriUsingTree(tree, documentId))
            if (dir == null || !dir.isDirectory) return@runCatching null
            dir.listFiles().map { doc ->
                val file = File(path, doc.name.orEmpty())
                if (doc.isDirectory) {
                    val children = doc.listFiles()
                    val dirs = children.count { it.isDirectory }
                    FolderEntry(file, isDirectory = true, sizeBytes = 0L, folderCount = dirs, fileCount = children.size - dirs, lastModified = doc.lastModified(), documentUri = doc.uri)
                } else {
                    FolderEntry(file, isDirectory = false, sizeBytes = doc.length(), folderCount = 0, fileCount = 0, lastModified = doc.lastModified(), documentUri = doc.uri)
                }
            }.sortedWith(compareByDescending<FolderEntry> { it.isDirectory }.thenBy { it.name.lowercase() })
        }.getOrNull()
    }

    /** Opens the system folder picker at Android/data, so one tap grants it. */
    fun androidDataAccessIntent(): Intent =
        Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).apply {
            putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri(AUTHORITY, "primary:Android/data"))
            addFlags(
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION,
            )
        }

    /** Keeps the tree grant the picker returned across restarts. */
    fun persist(uri: Uri) {
        context.contentResolver.takePersistableUriPermission(
            uri,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
    }

    private companion object {
        const val AUTHORITY = "com.android.externalstorage.documents"
        val RESTRICTED = listOf("Android/data", "Android/obb")
    }
}
