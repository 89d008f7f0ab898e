/*
 * Checks two file rules. The first is that archive entry names resolve only to paths inside the
 * extraction folder. The second is that copying onto names already taken in a destination gets
 * numbered suffixes. Both copy paths write into the same destination, the file manager's direct
 * copy and a copy queued through the operations service. The numbering must therefore continue
 * across them rather than restart.
 */
package com.ralmelin.spacelens.data

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.data.archive.ArchivePaths
import com.ralmelin.spacelens.data.fileops.FileOpService
import com.ralmelin.spacelens.data.fileops.OpType
import com.ralmelin.spacelens.data.files.FileManager
import com.ralmelin.spacelens.domain.fileItem
import com.ralmelin.spacelens.testing.TestStorage
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class FileRulesTest {

    @Test
    fun archiveEntriesCannotEscapeTheTargetFolder() {
        val root = File(TestStorage.root, "out").apply { mkdirs() }
        // A backslash counts as a folder separator, and the result is compared with a canonical
        // file, so resolveInside is expected to return canonical paths.
        assertEquals(File(root, "a/b.txt").canonicalFile, ArchivePaths.resolveInside(root, "a\\b.txt"))
        // A ".." that stays inside the root is collapsed and accepted, so "a/../b.txt" lands on
        // root/b.txt.
        assertEquals(File(root, "b.txt").canonicalFile, ArchivePaths.resolveInside(root, "a/../b.txt"))
        // Each of these must be rejected: parent escapes, an absolute path, a drive prefix, a NUL
        // character, the root itself, and a blank name. "../out-old/x" points at a sibling whose
        // name starts with "out", so containment cannot be a plain string-prefix test.
        for (entry in listOf("../x", "a/../../b", "/etc/passwd", "C:evil", "a\u0000b", "../out-old/x", ".", " ")) {
            // The entry is passed as the assertion message, so a failure names the offending
            // entry.
            assertNull(entry, ArchivePaths.resolveInside(root, entry))
        }
    }

    @Test
    fun copiesOntoATakenNameAreNumbered() = runBlocking {
        val report = TestStorage.file("src/report.pdf", 100)
        val notes = TestStorage.file("src/notes", 100)
        val dest = File(TestStorage.root, "dest").apply { mkdirs() }
        // Both names exist before either copy runs, so every copy below lands on a taken name.
        File(dest, "report.pdf").writeText("taken")
        File(dest, "notes").writeText("taken")

        // The file manager's paste (uniqueName) ...
        FileManager(ApplicationProvider.getApplicationContext(), Dispatchers.IO).copy(listOf(report, notes), dest)
        // ... and a queued copy run by the operations service (uniqueDestination).
        val service = Robolectric.buildService(FileOpService::class.java).create().get()
        // Only report.pdf is queued here. notes is copied once, by the file manager alone.
        val op = service.repository.enqueue(OpType.COPY, listOf(fileItem(1, size = 100, file = report)), dest.path)
        // The intent carries only the operation id. The service has to look the queued operation
        // up in its repository by that id.
        service.onStartCommand(Intent().putExtra(FileOpService.EXTRA_OP_ID, op.id), 0, 1)
        // The copy finishes off the test thread, so the test polls for a terminal state for up to
        // 10 seconds. After the deadline the loop just ends, and the assertion reports whatever
        // was written.
        val deadline = System.currentTimeMillis() + 10_000
        while (service.repository.get(op.id)?.isTerminal != true && System.currentTimeMillis() < deadline) Thread.sleep(20)

        // report.pdf was taken, so the file manager writes "report (1).pdf". The service then
        // finds both names taken and writes "report (2).pdf". "notes" has no extension, so its
        // suffix goes at the end of the name.
        assertEquals(
            setOf("report.pdf", "report (1).pdf", "report (2).pdf", "notes", "notes (1)"),
            dest.list()!!.toSet(),
        )
    }
}
