package com.ralmelin.spacelens.data.trash

import com.ralmelin.spacelens.domain.model.FileItem

/** A file currently sitting in MediaStore's trash. */
data class TrashedItem(
    val file: FileItem,
    val expiresAtMillis: Long,
) {
    /** Whole days remaining before the entry auto-purges (never negative). */
    val daysLeft: Int
        get() = (((expiresAtMillis - System.currentTimeMillis()) / DAY_MILLIS).toInt()).coerceAtLeast(0)

    companion object {
        // 86,400,000 ms; integer division drops partial days, so 36 hours left gives 1.
        private const val DAY_MILLIS = 24L * 60 * 60 * 1000
    }
}
