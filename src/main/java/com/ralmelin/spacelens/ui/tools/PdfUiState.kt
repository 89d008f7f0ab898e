/*
 * State holding the picked Uris, a busy flag and a result name that stays null until one exists.
 */
package com.ralmelin.spacelens.ui.tools

import android.net.Uri

data class PdfUiState(
    val picked: List<Uri> = emptyList(),
    val busy: Boolean = false,
    val resultName: String? = null
)
