/*
 * Builds storage-cleanup suggestions from a storage snapshot, the scanned file list and the
 * duplicate-scan state. Each rule checks one condition against fixed thresholds and, when it
 * holds, adds one Suggestion with a fixed id. Those ids also serve as the dismissal keys matched
 * against the dismissed set. Candidates are filtered, ranked by bytes and cut to four, so a
 * dismissed card never takes one of the four slots.
 */
package com.ralmelin.spacelens.domain.usecase

import com.ralmelin.spacelens.data.repository.DuplicatesState
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.FileItem
import com.ralmelin.spacelens.domain.model.StorageSnapshot
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Turns the aggregated state into a few suggestions: those not dismissed, largest first,
 * at most four.
 */
@Singleton
class SuggestionsEngine @Inject constructor() {

    fun suggestions(
        snapshot: StorageSnapshot,
        files: List<FileItem>,
        duplicates: DuplicatesState,
        dismissed: Set<String>
    ): List<Suggestion> {
        val candidates = buildList {
            val done = duplicates as? DuplicatesState.Done
            // Only a finished duplicate scan counts, so any other DuplicatesState yields no card;
            // recoverable bytes must be strictly over 20,000,000.
            if (done != null && done.recoverableBytes > 20.mb) {
                add(
                    Suggestion(
                        id = "duplicates",
                        kind = SuggestionKind.DUPLICATES,
                        bytes = done.recoverableBytes,
                        count = done.duplicateFileCount,
                        route = "duplicates"
                    )
                )
            }

            // Relies on the default 100 MB floor of largeFiles; at least three videos at or above
            // it are needed.
            val largeVideos = FileFilters.largeFiles(files, category = FileCategory.VIDEOS)
            if (largeVideos.size >= 3) {
                add(
                    Suggestion(
                        id = "large_videos",
                        kind = SuggestionKind.LARGE_VIDEOS,
                        bytes = largeVideos.sumOf { it.sizeBytes },
                        count = largeVideos.size,
                        route = "review/large"
                    )
                )
            }

            // Keeps screenshots with a known modified date at least 180 days old; at least 20 are
            // required.
            val oldScreenshots = FileFilters.olderThan(FileFilters.screenshots(files), days = 180)
            if (oldScreenshots.size >= 20) {
                add(
                    Suggestion(
                        id = "old_screenshots",
                        kind = SuggestionKind.OLD_SCREENSHOTS,
                        bytes = oldScreenshots.sumOf { it.sizeBytes },
                        count = oldScreenshots.size,
                        route = "review/screenshots"
                    )
                )
            }

            val apks = FileFilters.apks(files)
            // Counts every APK file regardless of age; their combined size must exceed 100 MB.
            if (apks.sumOf { it.sizeBytes } > 100.mb) {
                add(
                    Suggestion(
                        id = "old_apks",
                        kind = SuggestionKind.OLD_APKS,
                        bytes = apks.sumOf { it.sizeBytes },
                        count = apks.size,
                        route = "review/apks"
                    )
                )
            }

            // Downloads with a known date untouched for 90 days or more; their combined size must
            // exceed 200 MB.
            val staleDownloads = FileFilters.oldDownloads(files, olderThanDays = 90)
            if (staleDownloads.sumOf { it.sizeBytes } > 200.mb) {
                add(
                    Suggestion(
                        id = "stale_downloads",
                        kind = SuggestionKind.STALE_DOWNLOADS,
                        bytes = staleDownloads.sumOf { it.sizeBytes },
                        count = staleDownloads.size,
                        route = "review/downloads"
                    )
                )
            }

            // Fires below 10% free; bytes holds the free space, so this card ranks by free bytes
            // and has no route to open.
            if (snapshot.device.freeFraction < 0.10f) {
                add(
                    Suggestion(
                        id = "low_space",
                        kind = SuggestionKind.LOW_SPACE,
                        bytes = snapshot.device.freeBytes,
                        count = 0,
                        route = null
                    )
                )
            }

            val videoBytes = snapshot.categoryBytes[FileCategory.VIDEOS] ?: 0L
            // The usedBytes check guards the division. For example, 4,000,000,000 video bytes of
            // 10,000,000,000 used gives 0.4, above 0.35, and count becomes 40, a truncated whole
            // percentage.
            if (snapshot.device.usedBytes > 0 &&
                videoBytes.toFloat() / snapshot.device.usedBytes > 0.35f
            ) {
                add(
                    Suggestion(
                        id = "video_share",
                        kind = SuggestionKind.VIDEO_SHARE,
                        bytes = videoBytes,
                        count = (100 * videoBytes / snapshot.device.usedBytes).toInt(),
                        route = "browse/category/videos"
                    )
                )
            }
        }
        // Dismissed ids go first, then the stable sort puts larger bytes first with ties kept in
        // rule order, then at most four remain.
        return candidates.filter { it.id !in dismissed }.sortedByDescending { it.bytes }.take(4)
    }

    /**
     * Decimal megabytes: 20.mb is 20,000,000; the Long factor keeps the product out of Int
     * overflow.
     */
    private val Int.mb: Long get() = this * 1_000_000L
}
