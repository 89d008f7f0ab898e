/*
 * Pins the domain layer's pure rules: the size and age thresholds in FileFilters, the choice and
 * order of suggestion cards in SuggestionsEngine, and full-content matching in DuplicateDetector.
 * fileItem builds FileItem values with defaults, so each test sets only what it checks. It also
 * gives each item a file uri, so the detector can read real bytes. StorageJobsTest imports the
 * same builder.
 */
package com.ralmelin.spacelens.domain

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.data.repository.DuplicatesState
import com.ralmelin.spacelens.domain.model.DeviceStorage
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.FileItem
import com.ralmelin.spacelens.domain.model.StorageSnapshot
import com.ralmelin.spacelens.domain.usecase.DuplicateDetector
import com.ralmelin.spacelens.domain.usecase.DuplicateGroup
import com.ralmelin.spacelens.domain.usecase.FileFilters
import com.ralmelin.spacelens.domain.usecase.SuggestionsEngine
import com.ralmelin.spacelens.testing.TestStorage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/** A scanned file as MediaStoreDataSource would report it; [file] gives it a readable uri. */
internal fun fileItem(
    id: Long,
    size: Long = 1_000,
    category: FileCategory = FileCategory.OTHER,
    date: Long = System.currentTimeMillis(),
    download: Boolean = false,
    screenshot: Boolean = false,
    file: File = File("/sdcard/f$id"),
) = FileItem(id, Uri.fromFile(file), file.path, file.name, size, null, date, category, download, screenshot)

/**
 * Milliseconds in one day: 24 × 60 × 60 × 1,000.
 */
private const val DAY = 86_400_000L

@RunWith(AndroidJUnit4::class)
class RulesTest {

    @Test
    fun fileFiltersKeepTheirThresholds() {
        val now = System.currentTimeMillis()
        // Exactly 100,000,000 bytes is kept as large, and one byte less is not.
        val atLimit = fileItem(1, size = 100_000_000, category = FileCategory.VIDEOS)
        val below = fileItem(2, size = 99_999_999, category = FileCategory.VIDEOS)
        val bigImage = fileItem(3, size = 200_000_000, category = FileCategory.IMAGES)
        // The result runs largest first across all categories: the 200 MB image comes before the
        // 100 MB video.
        assertEquals(listOf(bigImage, atLimit), FileFilters.largeFiles(listOf(below, atLimit, bigImage)))
        // With a category given, only large files of that category remain.
        assertEquals(listOf(atLimit), FileFilters.largeFiles(listOf(below, atLimit, bigImage), category = FileCategory.VIDEOS))

        val oldDownload = fileItem(4, date = now - 31 * DAY, download = true)
        val freshDownload = fileItem(5, date = now - 29 * DAY, download = true)
        // A date of 0 is left out by both age filters below.
        val undatedDownload = fileItem(6, date = 0, download = true)
        val oldOther = fileItem(7, date = now - 31 * DAY)
        val all = listOf(oldDownload, freshDownload, undatedDownload, oldOther)
        // Downloads 31 days old are in and 29 days old are out, so the cut lies between those
        // ages. Non-downloads are ignored.
        assertEquals(listOf(oldDownload), FileFilters.oldDownloads(all))
        // olderThan takes files of any kind, in input order.
        assertEquals(listOf(oldDownload, oldOther), FileFilters.olderThan(all, days = 30))
    }

    @Test
    fun suggestionsKeepTheFourLargestCardsThatAreNotDismissed() {
        // Decimal units are used, so 8 of 100 GB free is 8%.
        val gb = 1_000_000_000L
        val videos = (1L..3L).map { fileItem(it, size = 2 * gb, category = FileCategory.VIDEOS) }
        val apks = listOf(fileItem(10, size = 150_000_000, category = FileCategory.APKS))
        // 21 screenshots of 1 MB each, all 200 days old, add up to 21 MB.
        val screenshots = (20L..40L).map { fileItem(it, size = 1_000_000, screenshot = true, date = System.currentTimeMillis() - 200 * DAY) }
        val staleDownloads = listOf(fileItem(50, size = 300_000_000, download = true, date = System.currentTimeMillis() - 100 * DAY))
        val files = videos + apks + screenshots + staleDownloads
        // 8 GB free of 100 GB is under the 10% mark; 6 GB of videos is far below 35% of the used space.
        val snapshot = StorageSnapshot(
            device = DeviceStorage(totalBytes = 100 * gb, freeBytes = 8 * gb),
            categoryBytes = mapOf(FileCategory.VIDEOS to 6 * gb),
            categoryCounts = mapOf(FileCategory.VIDEOS to 3),
            downloadsBytes = 0, downloadsCount = 0, screenshotsBytes = 0, screenshotsCount = 0,
            scannedAtMillis = 0,
        )
        // A duplicate group of two 30 MB files under the hash "h".
        val twins = DuplicateGroup("h", listOf(fileItem(60, size = 30_000_000), fileItem(61, size = 30_000_000)))
        val engine = SuggestionsEngine()

        val all = engine.suggestions(snapshot, files, DuplicatesState.Done(listOf(twins), 0), emptySet())
        // Four cards at most: low_space, 6 GB of videos, 300 MB of stale downloads and 150 MB of
        // APKs. That leaves no room for duplicates or screenshots.
        assertEquals(listOf("low_space", "large_videos", "stale_downloads", "old_apks"), all.map { it.id })
        // The videos card reports the sum of the three 2 GB videos.
        assertEquals(6 * gb, all[1].bytes)

        // Dismissing one card lets the next largest in; unfinished duplicate scans add none.
        val rest = engine.suggestions(snapshot, files, DuplicatesState.Done(listOf(twins), 0), setOf("low_space"))
        // With low_space dismissed, duplicates (2 × 30 MB files) take the fourth slot ahead of the
        // 21 MB of screenshots.
        assertEquals(listOf("large_videos", "stale_downloads", "old_apks", "duplicates"), rest.map { it.id })
        // A scan still in progress yields no duplicates card, so old_screenshots fills the fourth
        // slot.
        val noDupes = engine.suggestions(snapshot, files, DuplicatesState.Scanning, setOf("low_space"))
        assertEquals(listOf("large_videos", "stale_downloads", "old_apks", "old_screenshots"), noDupes.map { it.id })
    }

    @Test
    fun duplicatesAreGroupedOnlyByEqualContent() = runBlocking {
        // The same seed and size give identical bytes. c.bin has the same size but a different
        // seed, so its content differs.
        val twinA = TestStorage.file("dup/a.bin", 20_000, seed = 1)
        val twinB = TestStorage.file("dup/b.bin", 20_000, seed = 1)
        val sameSize = TestStorage.file("dup/c.bin", 20_000, seed = 2)
        // Equal first 128 KB, different tail: only the full hash tells them apart.
        val head = TestStorage.file("dup/d.bin", 200_000, seed = 3)
        // e.bin equals d.bin except its last byte is incremented. Both are 200,000 bytes, past 128
        // KB (131,072), so a hash of the head alone matches.
        val tail = TestStorage.file("dup/e.bin", head.readBytes().also { it[it.lastIndex]++ })
        // These two are identical, yet the expected result leaves them out, so files of this size
        // are not grouped.
        val smallA = TestStorage.file("dup/f.bin", 5_000, seed = 4)
        val smallB = TestStorage.file("dup/g.bin", 5_000, seed = 4)
        // Each id is the list index, and each size is the real file length the detector will read.
        val items = listOf(twinA, twinB, sameSize, head, tail, smallA, smallB)
            .mapIndexed { i, f -> fileItem(i.toLong(), size = f.length(), file = f) }

        val groups = DuplicateDetector(ApplicationProvider.getApplicationContext(), Dispatchers.Default).findDuplicates(items)

        // Exactly one group is expected, holding a.bin and b.bin.
        assertEquals(listOf(setOf("a.bin", "b.bin")), groups.map { g -> g.files.map { it.displayName }.toSet() })
    }
}
