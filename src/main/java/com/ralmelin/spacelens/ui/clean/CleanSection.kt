package com.ralmelin.spacelens.ui.clean

/**
 * Summarizes one cleanup category that starts from a rule-based list of files.
 */
data class CleanSection(
    val bytes: Long,
    val count: Int,
)
