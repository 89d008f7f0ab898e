package com.ralmelin.spacelens.data.prefs

/**
 * The user's app-theme choice. [SYSTEM] follows the OS day/night setting;
 * [LIGHT] / [DARK] force a theme for this app only.
 */
enum class ThemeMode { SYSTEM, LIGHT, DARK }
