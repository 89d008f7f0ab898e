package com.ralmelin.spacelens.domain.model

/** High-level health indicator derived from free-space thresholds. */
enum class StorageHealth { GOOD, NEEDS_ATTENTION, CRITICAL }
