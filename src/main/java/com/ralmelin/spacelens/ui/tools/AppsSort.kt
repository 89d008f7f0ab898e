/*
 * Orders visibleApps by total size, largest first, or by label.
 */
package com.ralmelin.spacelens.ui.tools

enum class AppsSort { SIZE, NAME }
