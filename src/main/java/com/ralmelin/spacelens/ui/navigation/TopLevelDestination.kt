/*
 * Holds one tab's route, label string resource ID and its two icons.
 */
package com.ralmelin.spacelens.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

data class TopLevelDestination(
    val route: String,
    val labelRes: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
)
