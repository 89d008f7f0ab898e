/*
 * State for zipping picked Uris and for an opened archive's name and entries, plus a busy flag and
 * an optional message.
 */
package com.ralmelin.spacelens.ui.tools

import android.net.Uri
import com.ralmelin.spacelens.data.tools.ZipEntryInfo

data class ZipUiState(
    val pickedForZip: List<Uri> = emptyList(),
    val pickedArchive: Uri? = null,
    val archiveName: String = "",
    val entries: List<ZipEntryInfo> = emptyList(),
    val busy: Boolean = false,
    val message: String? = null
)
