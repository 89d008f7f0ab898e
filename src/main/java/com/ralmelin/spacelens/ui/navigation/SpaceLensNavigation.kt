/*
 * Builds the fixed list of top-level tabs. Each tab pairs a route constant from Routes with a
 * string resource for its label, a filled icon for its selected state and an outlined icon for its
 * unselected state.
 */
package com.ralmelin.spacelens.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Widgets
import androidx.compose.material.icons.outlined.CleaningServices
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Widgets

import com.ralmelin.spacelens.R

/**
 * The list holds five entries in this order: home, clean, browse, tools, settings. The storage
 * breakdown, system breakdown and duplicates routes are not in it. A new tab needs its own Routes
 * constant and a label string resource.
 */
val topLevelDestinations = listOf(
    TopLevelDestination(
        route = Routes.HOME,
        labelRes = R.string.tab_home,
        selectedIcon = Icons.Filled.Home,
        unselectedIcon = Icons.Outlined.Home,
    ),
    TopLevelDestination(
        route = Routes.CLEAN,
        labelRes = R.string.tab_clean,
        selectedIcon = Icons.Filled.CleaningServices,
        unselectedIcon = Icons.Outlined.CleaningServices,
    ),
    TopLevelDestination(
        route = Routes.BROWSE,
        labelRes = R.string.tab_browse,
        selectedIcon = Icons.Filled.Folder,
        unselectedIcon = Icons.Outlined.Folder,
    ),
    TopLevelDestination(
        route = Routes.TOOLS,
        labelRes = R.string.tab_tools,
        selectedIcon = Icons.Filled.Widgets,
        unselectedIcon = Icons.Outlined.Widgets,
    ),
    TopLevelDestination(
        route = Routes.SETTINGS,
        labelRes = R.string.tab_settings,
        selectedIcon = Icons.Filled.Settings,
        unselectedIcon = Icons.Outlined.Settings,
    ),
)
