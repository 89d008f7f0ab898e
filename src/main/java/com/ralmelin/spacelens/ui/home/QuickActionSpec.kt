package com.ralmelin.spacelens.ui.home

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Presentation metadata for one quick-action shortcut. */
internal data class QuickActionSpec(
    val action: QuickAction,
    val icon: ImageVector,
    @StringRes val labelRes: Int,
    val color: Color,
)
