package com.ralmelin.spacelens.ui.tools

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One breakdown line: a label resource, its colour and icon, a byte total, and a lookup key.
 */
private data class MediaRow(
    @StringRes val labelRes: Int,
    val color: Color,
    val icon: ImageVector,
    val bytes: Long,
    val subKey: String,
)
