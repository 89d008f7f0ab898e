/*
 * Holds apps screen state and derives the shown list: rows pass the system filter, then the search
 * query, then the chosen sort.
 */
package com.ralmelin.spacelens.ui.tools

/**
 * UI state for the apps screen. [measuring] is true while app sizes are being measured.
 */
data class AppsUiState(
    val loading: Boolean = true,
    val measuring: Boolean = false,
    val hasUsageAccess: Boolean = false,
    val apps: List<AppRow> = emptyList(),
    val query: String = "",
    val filter: AppsFilter = AppsFilter.USER,
    val sort: AppsSort = AppsSort.SIZE,
) {
    /** Filtered, searched and sorted view of [apps]. */
    val visibleApps: List<AppRow>
        get() = apps
            .let { all ->
                when (filter) {
                    AppsFilter.ALL -> all
                    AppsFilter.USER -> all.filterNot { it.system }
                    AppsFilter.SYSTEM -> all.filter { it.system }
                }
            }
            .let { list ->
                if (query.isBlank()) {
                    // A blank query, including whitespace only, keeps every filtered row.
                    list
                } else {
                    list.filter {
                        // Matches are case-insensitive substrings of label or package name.
                        it.label.contains(query, ignoreCase = true) ||
                            it.packageName.contains(query, ignoreCase = true)
                    }
                }
            }
            .let { list ->
                when (sort) {
                    // Sized rows come before unsized ones, whose totals are 0; within each group
                    // larger totals lead.
                    AppsSort.SIZE -> list.sortedWith(
                        compareByDescending<AppRow> { it.sized }.thenByDescending { it.totalBytes },
                    )
                    // Lowercasing makes the name order ignore case.
                    AppsSort.NAME -> list.sortedBy { it.label.lowercase() }
                }
            }

    /**
     * Each read reruns filter, search and sort, then sums only visible rows.
     */
    val visibleTotalBytes: Long get() = visibleApps.sumOf { it.totalBytes }
}
