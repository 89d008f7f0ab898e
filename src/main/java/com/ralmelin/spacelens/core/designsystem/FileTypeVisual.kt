package com.ralmelin.spacelens.core.designsystem

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** The icon + tint for a file, chosen by its extension. */
data class FileTypeVisual(
    /** Vector icon for known categories; null means render [badge] text instead. */
    val icon: ImageVector?,
    val color: Color,
    /** Extension text shown when no icon applies. */
    val badge: String? = null,
)
