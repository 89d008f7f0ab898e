/*
 * Names the navigation route strings as constants; the three non-tab destinations use their own
 * paths, two under a storage/ prefix.
 */
package com.ralmelin.spacelens.ui.navigation

object Routes {
    const val HOME = "home"
    const val CLEAN = "clean"
    const val BROWSE = "browse"
    const val SETTINGS = "settings"
    const val TOOLS = "tools"

    const val STORAGE_BREAKDOWN = "storage/breakdown"
    const val DUPLICATES = "duplicates"
    const val SYSTEM_BREAKDOWN = "storage/system"
}
