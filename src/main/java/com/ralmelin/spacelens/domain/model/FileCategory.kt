/*
 * Seven categories, which key the per-category byte and count maps in `StorageSnapshot`.
 */
package com.ralmelin.spacelens.domain.model

/**
 * Broad file categories.
 */
enum class FileCategory {
    IMAGES,
    VIDEOS,
    AUDIO,
    DOCUMENTS,
    APKS,
    ARCHIVES,
    OTHER
}
