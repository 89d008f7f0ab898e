package com.ralmelin.spacelens.core.util

import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.ralmelin.spacelens.domain.model.FileItem
import java.io.File

/**
 * Hands files to other apps. Scanned items already carry a content uri; plain files are
 * exposed through the app's FileProvider, which covers shared storage (xml/file_paths).
 */
object IntentUtils {
    private const val AUTHORITY = "com.ralmelin.spacelens.fileprovider"

    /** One file goes as ACTION_SEND, several as ACTION_SEND_MULTIPLE, through the chooser. */
    fun shareFiles(context: Context, files: List<FileItem>) {
        if (files.isEmpty()) return
        val uris = ArrayList(files.map { uriFor(context, it) })
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        // A shared mime type is kept; mixed types fall back to "*/*".
        intent.type = files.map { it.mimeType }.distinct().singleOrNull() ?: "*/*"
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, null))
    }

    /** Opens [file] in the app the user picks for its type; nothing happens if none can. */
    fun openFile(context: Context, file: FileItem) {
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uriFor(context, file), file.mimeType ?: "*/*")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        try {
            context.startActivity(intent)
        } catch (_: ActivityNotFoundException) {
        }
    }

    private fun uriFor(context: Context, file: FileItem): Uri =
        if (file.uri.scheme == ContentResolver.SCHEME_CONTENT) file.uri
        else FileProvider.getUriForFile(context, AUTHORITY, File(file.path))
}
