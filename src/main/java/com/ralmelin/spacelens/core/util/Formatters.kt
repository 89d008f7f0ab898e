package com.ralmelin.spacelens.core.util

import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Text forms of sizes and dates shared by every screen and the storage notification.
 */
object Formatters {
    private val UNITS = arrayOf("KB", "MB", "GB", "TB", "PB")

    /**
     * Decimal units, as the system's storage settings count them: 1500 gives "1.5 KB" and
     * 128_000_000_000 gives "128 GB". Values under ten keep one decimal.
     */
    fun formatBytes(bytes: Long): String {
        if (bytes < 1000) return "$bytes B"
        var value = bytes / 1000.0
        var unit = 0
        while (value >= 1000 && unit < UNITS.lastIndex) {
            value /= 1000
            unit++
        }
        val pattern = if (value < 10) "%.1f %s" else "%.0f %s"
        return String.format(Locale.getDefault(), pattern, value, UNITS[unit])
    }

    /** Medium date in the device's locale, e.g. "Mar 4, 2025". */
    fun formatDate(millis: Long): String =
        DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(millis))
}
