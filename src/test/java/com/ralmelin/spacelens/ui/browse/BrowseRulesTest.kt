/*
 * Checks FileManager listing and moving, and ArchiveManager's 7z listing, against real files on
 * Robolectric's external storage. One FileManager on the IO dispatcher serves every test. Each
 * test works in its own folder.
 */
package com.ralmelin.spacelens.ui.browse

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.data.archive.ArchiveEntry
import com.ralmelin.spacelens.data.archive.ArchiveManager
import com.ralmelin.spacelens.data.files.FileManager
import com.ralmelin.spacelens.data.files.FolderSort
import com.ralmelin.spacelens.testing.TestStorage
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The file-manager and archive rules the Browse screens rest on. */
@RunWith(AndroidJUnit4::class)
class BrowseRulesTest {
    private val files = FileManager(ApplicationProvider.getApplicationContext(), Dispatchers.IO)

    @Test fun listingKeepsFoldersFirstSortsEachWayAndLeavesHiddenOut() = runBlocking {
        val dir = File(TestStorage.root, "sorted")
        // Sizes 300, 10 and 100 with dates 1,000,000, 3,000,000 and 2,000,000 ms give a different
        // order under each sort.
        TestStorage.file("sorted/a.pdf", size = 300).setLastModified(1_000_000)
        TestStorage.file("sorted/B.txt", size = 10).setLastModified(3_000_000)
        TestStorage.file("sorted/c.bin", size = 100).setLastModified(2_000_000)
        // A leading dot makes this a hidden entry.
        TestStorage.file("sorted/.nomedia", size = 1)
        // zz holds one subfolder and one file directly.
        TestStorage.file("sorted/zz/inner/x.txt")
        TestStorage.file("sorted/zz/y.txt")

        // Returns only the entry names, in the order the given sort produced.
        suspend fun names(sort: FolderSort, hidden: Boolean = false) = files.list(dir, hidden, sort).map { it.name }
        // Names compare without case; size and date run largest and newest first.
        assertEquals(listOf("zz", "a.pdf", "B.txt", "c.bin"), names(FolderSort.NAME))
        // Largest first: 300, 100, 10 bytes. The folder stays on top under every sort.
        assertEquals(listOf("zz", "a.pdf", "c.bin", "B.txt"), names(FolderSort.SIZE))
        // Newest first: 3,000,000, then 2,000,000, then 1,000,000 ms.
        assertEquals(listOf("zz", "B.txt", "c.bin", "a.pdf"), names(FolderSort.DATE))
        // By extension: bin, pdf, txt.
        assertEquals(listOf("zz", "c.bin", "a.pdf", "B.txt"), names(FolderSort.TYPE))
        // Hidden entries appear only when asked for.
        assertTrue(".nomedia" in names(FolderSort.NAME, hidden = true))

        val folder = files.list(dir, false, FolderSort.NAME).first()
        // Only direct children are counted, so x.txt inside inner does not add to the file count.
        assertEquals(1 to 1, folder.folderCount to folder.fileCount)
    }

    @Test fun movingAFileIntoItsOwnFolderLeavesItInPlace() = runBlocking {
        val photo = TestStorage.file("stay/photo.jpg", seed = 5)
        val bytes = photo.readBytes()

        // Moving a file into the folder it is already in counts as one moved file.
        assertEquals(1, files.move(listOf(photo), photo.parentFile!!))
        // No numbered copy such as "photo (1).jpg" is left behind.
        assertEquals(listOf("photo.jpg"), photo.parentFile!!.list()!!.toList())
        // The bytes are unchanged, so the file was not rewritten or truncated.
        assertArrayEquals(bytes, photo.readBytes())
    }

    @Test fun aFolderMoveThatCannotCopyEveryFileKeepsTheFolder() = runBlocking {
        // The trip folder holds day1.jpg and, after the next line, a broken link.
        val folder = TestStorage.file("trip/day1.jpg", seed = 7).parentFile!!
        // A link whose target is gone cannot be copied.
        Files.createSymbolicLink(File(folder, "gone.jpg").toPath(), File(folder, "missing.jpg").toPath())

        // The destination is not there yet, so rename fails, as across volumes, and the move copies.
        assertEquals(0, files.move(listOf(folder), File(TestStorage.root, "backup/new")))
        // The move reports 0 and the source file still exists, so a partial copy does not delete
        // the folder.
        assertTrue(File(folder, "day1.jpg").exists())
    }

    @Test fun sevenZipArchivesAreListedWithTheirFoldersAndSizes() = runBlocking {
        val folder = File(TestStorage.root, "docs").apply { mkdirs() }
        val text = TestStorage.file("docs/a.txt", size = 700, seed = 6)
        val archive = File(TestStorage.root, "set.7z")
        // Each entry is opened and closed in turn; the folder entry carries no data.
        SevenZOutputFile(archive).use { out ->
            out.putArchiveEntry(out.createArchiveEntry(folder, "docs"))
            out.closeArchiveEntry()
            out.putArchiveEntry(out.createArchiveEntry(text, "docs/a.txt"))
            out.write(text.readBytes())
            out.closeArchiveEntry()
        }

        val listing = ArchiveManager(Dispatchers.IO).list(archive)
        // Entries come back in archive order: the folder with size 0, then the 700-byte file.
        assertEquals(listOf(ArchiveEntry("docs", 0, true), ArchiveEntry("docs/a.txt", 700, false)), listing.entries)
        // An archive written without a password is not marked encrypted and reports no error.
        assertFalse(listing.encrypted)
        assertNull(listing.error)
    }
}
