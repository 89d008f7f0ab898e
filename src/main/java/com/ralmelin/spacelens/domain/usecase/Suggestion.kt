package com.ralmelin.spacelens.domain.usecase

/** A dismissible suggestion card. */
data class Suggestion(
    val id: String,
    val kind: SuggestionKind,
    /** Bytes this suggestion concerns (the "saves X" figure). */
    val bytes: Long,
    /** Items involved, where meaningful. */
    val count: Int,
    /** The nav route a tap opens, as a plain route string; null when there is none. */
    val route: String?
)
