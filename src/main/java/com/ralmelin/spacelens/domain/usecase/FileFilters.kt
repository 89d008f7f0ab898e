package com.ralmelin.spacelens.domain.usecase

import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.FileItem
import java.util.concurrent.TimeUnit

/**
 * View-specific filters and views over a file list.
 *
 * These are pure helpers that only filter and sort the list they are given.
 */
object FileFilters {

    /** Default minimum size for a file to count as large. */
    const val LARGE_FILE_THRESHOLD = 100_000_000L // 100 MB

    /**
     * Keeps files at or above the threshold, optionally one category only, largest first; with no
     * category every file qualifies.
     */
    fun largeFiles(
        files: List<FileItem>,
        minSizeBytes: Long = LARGE_FILE_THRESHOLD,
        category: FileCategory? = null
    ): List<FileItem> = files.asSequence()
        .filter { it.sizeBytes >= minSizeBytes }
        .filter { category == null || it.category == category }
        .sortedByDescending { it.sizeBytes }
        .toList()

    /**
     * Newest first, so later filters such as olderThan keep this order.
     */
    fun screenshots(files: List<FileItem>): List<FileItem> = files.asSequence()
        .filter { it.isScreenshot }
        .sortedByDescending { it.dateModifiedMillis }
        .toList()

    /**
     * Files in the Download folder untouched for at least [olderThanDays].
     *
     * Never counts a file whose date is unknown (zero), so such files are not treated as
     * old.
     */
    fun oldDownloads(files: List<FileItem>, olderThanDays: Long = 30): List<FileItem> {
        // With the 30-day default the cutoff is now minus 2,592,000,000 ms; files modified at or
        // after it are kept out.
        val cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(olderThanDays)
        return files.asSequence()
            .filter { it.isDownload && it.dateModifiedMillis in 1..<cutoff }
            .sortedByDescending { it.sizeBytes }
            .toList()
    }

    fun apks(files: List<FileItem>): List<FileItem> = files.asSequence()
        .filter { it.category == FileCategory.APKS }
        .sortedByDescending { it.sizeBytes }
        .toList()

    /**
     * Files whose modified date is known and at least [days] old. Files with an unknown
     * date are excluded rather than treated as ancient.
     */
    fun olderThan(files: List<FileItem>, days: Long): List<FileItem> {
        // The range starts at 1, so a zero date fails the test; the cutoff itself is excluded,
        // making the age strictly greater than [days].
        val cutoff = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)
        return files.filter { it.dateModifiedMillis in 1..<cutoff }
    }
}
