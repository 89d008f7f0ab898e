/*
 * Lists the review categories with the route each is opened by; a null or unknown route falls back
 * to LARGE.
 */
package com.ralmelin.spacelens.ui.review

enum class ReviewType(val route: String) {
    LARGE("large"),
    SCREENSHOTS("screenshots"),
    DOWNLOADS("downloads"),
    APKS("apks");

    companion object {
        fun fromRoute(route: String?): ReviewType =
            entries.firstOrNull { it.route == route } ?: LARGE
    }
}
