package com.ralmelin.spacelens.data.thumbs

import android.net.Uri

/** Coil request model for a MediaStore thumbnail. */
data class MediaThumb(
    val uri: Uri,
    val id: Long,
    val kind: MediaKind,
    val path: String,
)
