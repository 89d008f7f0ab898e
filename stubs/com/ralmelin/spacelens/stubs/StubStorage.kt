package com.ralmelin.spacelens.stubs

import android.os.Environment
import android.os.ParcelFileDescriptor
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Test-only stand-in support (not Android code): what the providers of this folder share, namely
 * the shared-storage root they serve (Robolectric's external storage directory) and the file
 * rules Android's own storage providers follow.
 */
internal object StubStorage {
    val root: File get() = Environment.getExternalStorageDirectory()

    /** The mime type of a file name, from its extension, as Android's providers report it. */
    fun mimeOf(name: String): String =
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.', "").lowercase())
            ?: "application/octet-stream"

    /** [name] in [dir], or "a (1).txt", "a (2).txt"… while taken, as Android names a new file. */
    fun uniqueFile(dir: File, name: String): File {
        val base = name.substringBeforeLast('.')
        val ext = name.substring(base.length)
        var file = File(dir, name)
        var n = 1
        while (file.exists()) file = File(dir, "$base (${n++})$ext")
        return file
    }

    /** Opens [file] in a provider mode such as "r", "w" or "rw". */
    fun open(file: File, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
}
