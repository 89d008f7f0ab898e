package com.ralmelin.spacelens.data.prefs

/**
 * How often an alert may repeat, in days. NEVER disables repeats entirely.
 */
enum class AlertFrequency(val days: Long) {
    /**
     * Zero is the only value that means off; the others are day counts.
     */
    NEVER(0),
    WEEKLY(7),
    BIWEEKLY(14),
    MONTHLY(30)
}
