/*
 * One tool entry: a route string, string resource ids for its title and description, an icon and a
 * color.
 */
package com.ralmelin.spacelens.ui.tools

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

internal data class Tool(
    val route: String,
    @param:StringRes val titleRes: Int,
    @param:StringRes val descriptionRes: Int,
    val icon: ImageVector,
    val color: Color
)
