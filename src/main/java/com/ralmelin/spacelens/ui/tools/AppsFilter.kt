/*
 * Selects which rows visibleApps keeps: all, non-system, or system apps only.
 */
package com.ralmelin.spacelens.ui.tools

enum class AppsFilter { ALL, USER, SYSTEM }
