package com.ralmelin.spacelens.ui.browse

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Key identifies the tile. Label is a string resource id resolved at display time.
 */
private data class BrowseTile(
    val key: String,
    @StringRes val labelRes: Int,
    val icon: ImageVector,
    val color: Color,
)
