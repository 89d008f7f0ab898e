/*
 * Builds the app shell: a Scaffold whose bottom bar appears only on top-level routes, a NavHost
 * that maps route strings to screens, and an operations overlay drawn above them. One
 * NavHostController is created here and shared by every destination, and screens report user
 * intent through callback lambdas that MainScreen turns into navigate or popBackStack calls. Tab
 * switches go through navigateTopLevel so each tab's stack is saved and restored, while
 * drill-downs push plainly and back pops. File paths are URI-encoded before they are placed in a
 * route.
 */
package com.ralmelin.spacelens.ui

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.ralmelin.spacelens.ui.browse.ArchiveScreen
import com.ralmelin.spacelens.ui.browse.BrowseScreen
import com.ralmelin.spacelens.ui.browse.CategoryScreen
import com.ralmelin.spacelens.ui.browse.FolderPickerScreen
import com.ralmelin.spacelens.ui.browse.FolderScreen
import com.ralmelin.spacelens.ui.clean.CleanScreen
import com.ralmelin.spacelens.ui.fileops.OperationsOverlay
import com.ralmelin.spacelens.ui.home.HomeScreen
import com.ralmelin.spacelens.ui.home.QuickAction
import com.ralmelin.spacelens.ui.home.StorageBreakdownScreen
import com.ralmelin.spacelens.ui.home.SystemBreakdownScreen
import com.ralmelin.spacelens.ui.navigation.topLevelDestinations
import com.ralmelin.spacelens.ui.review.DuplicatesScreen
import com.ralmelin.spacelens.ui.review.ReviewScreen
import com.ralmelin.spacelens.ui.tools.AppsScreen
import com.ralmelin.spacelens.ui.tools.CompressorScreen
import com.ralmelin.spacelens.ui.tools.MessagingMediaScreen
import com.ralmelin.spacelens.ui.tools.PdfScreen
import com.ralmelin.spacelens.ui.tools.ToolsScreen
import com.ralmelin.spacelens.ui.tools.ZipScreen
import com.ralmelin.spacelens.ui.trash.TrashScreen

/** The routes that are top-level destinations, where the bottom bar shows. */
private val topLevelRoutes = topLevelDestinations.map { it.route }.toSet()

/** Switch top-level tabs without piling up the back stack. */
private fun NavHostController.navigateTopLevel(route: String) {
    navigate(route) {
        // Pops everything above the start destination ("home") and saves that state, so leaving
        // browse/folder/x for clean keeps the browse stack for later.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        // Tapping the tab that is already showing does not push a second copy of it.
        launchSingleTop = true
        // Brings back the stack saved when this tab was last left, so returning to browse reopens
        // the same folder.
        restoreState = true
    }
}

/** The app shell: a bottom navigation bar plus the nav graph, with the
 *  floating operations panel overlaid across all of it. */
@Composable
fun MainScreen() {
    // Remembered across recompositions, and every callback below closes over this same controller.
    val navController = rememberNavController()
    // Reading the back stack as state makes MainScreen recompose on each navigation, so the bar's
    // visibility and selection follow the current screen; it is null before the graph is set.
    val currentDestination = navController.currentBackStackEntryAsState().value?.destination
    // A null route gives false, so the bar stays hidden until a destination is showing. Only route
    // patterns listed in topLevelDestinations show the bar, so pushed screens such as
    // review/{type} hide it unless listed.
    val showBottomBar = currentDestination?.route in topLevelRoutes

    // innerPadding goes to the Box, so both the NavHost and the overlay stay clear of the bottom
    // bar when it shows.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            if (showBottomBar) {
                NavigationBar {
                    // hierarchy holds the destination and its parent graphs, and this graph is
                    // flat, so a tab is selected only when the current route equals its route.
                    topLevelDestinations.forEach { tab ->
                        val selected = currentDestination?.hierarchy?.any { it.route == tab.route } == true
                        NavigationBarItem(
                            selected = selected,
                            onClick = { navController.navigateTopLevel(tab.route) },
                            icon = {
                                Icon(
                                    if (selected) tab.selectedIcon else tab.unselectedIcon,
                                    contentDescription = null,
                                )
                            },
                            label = { Text(stringResource(tab.labelRes)) },
                        )
                    }
                }
            }
        },
    ) { innerPadding ->
        Box(Modifier.padding(innerPadding)) {
            // "home" is also the start destination that navigateTopLevel pops back to.
            NavHost(navController = navController, startDestination = "home") {
                composable("home") {
                    // onCategory's route is navigated unchanged, so it must match a pattern
                    // declared in this graph, or navigate throws.
                    HomeScreen(
                        onQuickAction = { action ->
                            when (action) {
                                // CLEAN and BROWSE act exactly like tapping those tabs, saving
                                // home's state.
                                QuickAction.CLEAN -> navController.navigateTopLevel("clean")
                                QuickAction.BROWSE -> navController.navigateTopLevel("browse")
                                // LARGE_FILES and DUPLICATES push onto home's stack, so back
                                // returns to home; "large" fills the {type} of review/{type}.
                                QuickAction.LARGE_FILES ->
                                    navController.navigate("review/large")
                                QuickAction.DUPLICATES -> navController.navigate("duplicates")
                            }
                        },
                        onCategory = { route -> navController.navigate(route) },
                    )
                }
                composable("storage/breakdown") {
                    // Category keys go into the route as they are, while file paths are passed
                    // through Uri.encode.
                    StorageBreakdownScreen(
                        onBack = { navController.popBackStack() },
                        onOpenCategory = { category -> navController.navigate("browse/category/$category") },
                        onOpenSystem = { navController.navigate("storage/system") },
                    )
                }
                composable("storage/system") {
                    // onManageApps pushes tools/apps onto the current stack, so back returns here
                    // rather than to the tools tab.
                    SystemBreakdownScreen(
                        onBack = { navController.popBackStack() },
                        onManageApps = { navController.navigate("tools/apps") },
                    )
                }
                composable("clean") {
                    // The review type becomes the {type} segment, for example "review/large".
                    CleanScreen(
                        onOpenReview = { type -> navController.navigate("review/$type") },
                        onOpenDuplicates = { navController.navigate("duplicates") },
                        onOpenTrash = { navController.navigate("trash") },
                    )
                }
                composable("trash") {
                    TrashScreen(onBack = { navController.popBackStack() })
                }
                composable("browse") {
                    // Uri.encode escapes "/", so a path like /storage/emulated/0/DCIM becomes a
                    // single segment that matches {path}; left raw, its slashes would split the
                    // route and no destination would match.
                    BrowseScreen(
                        onOpenCategory = { category -> navController.navigate("browse/category/$category") },
                        onOpenFolder = { path ->
                            navController.navigate("browse/folder/${Uri.encode(path)}")
                        },
                    )
                }
                // The screen reads {cat} itself, through its saved state, because
                // nothing is passed to CategoryScreen here.
                composable("browse/category/{cat}") {
                    CategoryScreen(
                        onBack = { navController.popBackStack() },
                        onPickDestination = { navController.navigate("picker") },
                    )
                }
                composable("picker") {
                    // Done and back both just pop. The picker starts the staged copy or move
                    // itself, so no result is handed back here.
                    FolderPickerScreen(
                        onBack = { navController.popBackStack() },
                        onDone = { navController.popBackStack() },
                    )
                }
                // Reached with an encoded path from BrowseScreen; archives opened from here are
                // encoded the same way for archive/{path}.
                composable("browse/folder/{path}") {
                    FolderScreen(
                        onBack = { navController.popBackStack() },
                        onOpenArchive = { path ->
                            navController.navigate("archive/${Uri.encode(path)}")
                        },
                    )
                }
                composable("archive/{path}") {
                    ArchiveScreen(onBack = { navController.popBackStack() })
                }
                composable("tools") {
                    // The tool string is used as the route itself, so ToolsScreen must emit a
                    // pattern declared here, such as "tools/zip" or "tools/messaging/" plus an
                    // app.
                    ToolsScreen(onOpenTool = { tool -> navController.navigate(tool) })
                }
                composable("tools/compressor") {
                    CompressorScreen(onBack = { navController.popBackStack() })
                }
                composable("tools/zip") {
                    ZipScreen(onBack = { navController.popBackStack() })
                }
                composable("tools/pdf") {
                    PdfScreen(onBack = { navController.popBackStack() })
                }
                // onOpenCategory reuses the browse/category destination, pushed on top of this
                // screen.
                composable("tools/messaging/{app}") {
                    MessagingMediaScreen(
                        onBack = { navController.popBackStack() },
                        onOpenCategory = { key -> navController.navigate("browse/category/$key") },
                    )
                }
                composable("tools/apps") {
                    AppsScreen(onBack = { navController.popBackStack() })
                }
                // Content is a ready-made composable lambda with no callbacks wired in, so no
                // navigation actions are passed to this screen.
                composable("settings", content = ComposableSingletonsMainScreen.settingsDestination)
                // Reached from home with "large" and from clean with any type the clean screen
                // supplies.
                composable("review/{type}") {
                    ReviewScreen(onBack = { navController.popBackStack() })
                }
                // Reachable from both home and clean, and each navigate pushes a fresh entry onto
                // whichever stack is current.
                composable("duplicates") {
                    DuplicatesScreen(onBack = { navController.popBackStack() })
                }
            }
            // Overlaid above every screen.
            OperationsOverlay(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth(),
            )
        }
    }
}
