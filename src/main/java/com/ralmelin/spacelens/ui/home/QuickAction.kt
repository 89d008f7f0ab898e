package com.ralmelin.spacelens.ui.home

/** Quick-action shortcuts offered on the home screen. */
enum class QuickAction { CLEAN, LARGE_FILES, DUPLICATES, BROWSE }
