package com.ralmelin.spacelens.core.designsystem

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Icon + colour for a folder, derived from its name. */
data class FolderVisual(
    val icon: ImageVector,
    val color: Color,
)
