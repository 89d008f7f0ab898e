package com.ralmelin.spacelens.ui.home

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** A ready-to-render breakdown row. */
internal data class CategoryRowData(
    val label: Int,
    val color: Color,
    val icon: ImageVector,
    val bytes: Long,
    val count: Int?,
    val route: String?,
)
