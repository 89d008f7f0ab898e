/*
 * Kinds of suggestion card that SuggestionsEngine can emit, one per rule.
 */
package com.ralmelin.spacelens.domain.usecase

enum class SuggestionKind {
    DUPLICATES,
    LARGE_VIDEOS,
    OLD_SCREENSHOTS,
    OLD_APKS,
    STALE_DOWNLOADS,
    LOW_SPACE,
    VIDEO_SHARE
}
