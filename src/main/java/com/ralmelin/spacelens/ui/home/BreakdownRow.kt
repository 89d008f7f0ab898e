package com.ralmelin.spacelens.ui.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One row of the storage breakdown. [count] and [browseKey] may be null.
 */
internal data class BreakdownRow(
    val labelRes: Int,
    val color: Color,
    val icon: ImageVector,
    val bytes: Long,
    val count: Int?,
    val browseKey: String?,
    /** Whether this row is the Android system bucket. */
    val isSystem: Boolean = false,
)
