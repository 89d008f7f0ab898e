/*
 * Tests the duplicate finder on the Clean tab. Files are written through TestStorage, the
 * Duplicate files card is opened, and each test waits until the first group is listed. Within a
 * group, each copy is either marked Keep or selected for deletion, and the tests count Keep labels
 * to see which copies stay. Deletion goes through a confirming dialog, after which the list is
 * rebuilt.
 */
package com.ralmelin.spacelens.ui.review

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.testing.TestStorage
import com.ralmelin.spacelens.ui.clean.SCAN_TIMEOUT
import com.ralmelin.spacelens.ui.clean.launchOnCleanTab
import com.ralmelin.spacelens.ui.clean.openCleanCard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class DuplicatesScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private fun openDuplicates() {
        compose.launchOnCleanTab()
        compose.openCleanCard("Duplicate files")
        // Waits for exactly one Group 1 with SCAN_TIMEOUT, since groups appear only once the scan
        // has finished.
        compose.waitUntilExactlyOneExists(hasText("Group 1"), SCAN_TIMEOUT)
    }

    @Test fun findsTwoEqualFilesAmongThreeAndDeletingTheSelectedCopyLeavesOne() {
        val copies = listOf(
            TestStorage.file("Documents/report.bin", 20_000, seed = 7),
            TestStorage.file("Backup/report.bin", 20_000, seed = 7),
        )
        // Same size but another seed, so the content differs and the file must not join the group;
        // the checks below find one group and no other.bin.
        val other = TestStorage.file("Documents/other.bin", 20_000, seed = 8)
        openDuplicates()
        compose.onNodeWithText("Group 2").assertDoesNotExist()
        compose.onNodeWithText("other.bin").assertDoesNotExist()
        // In a group of two, one copy is kept and the other is selected, so exactly one Keep
        // shows.
        compose.onAllNodesWithText("Keep").assertCountEquals(1)

        compose.onNodeWithText("Delete forever").performClick()
        // The dialog's button has the same text as the screen's, so hasAnyAncestor(isDialog())
        // picks the confirming one.
        compose.onNode(hasText("Delete forever") and hasAnyAncestor(isDialog())).performClick()

        compose.waitUntilExactlyOneExists(hasText("No duplicate files were found."), SCAN_TIMEOUT)
        assertEquals(1, copies.count { it.exists() })
        assertTrue(other.exists())
    }

    @Test fun aGroupNeverHasEveryCopySelected() {
        listOf("a", "b", "c").forEach { TestStorage.file("Documents/$it.bin", 15_000, seed = 9) }
        openDuplicates()
        // The default keeps one copy; tapping it would select all three, so it stays kept.
        compose.onNode(hasText("Keep")).performClick()
        compose.onAllNodesWithText("Keep").assertCountEquals(1)

        compose.onNodeWithContentDescription("Deselect all").performClick()
        compose.onAllNodesWithText("Keep").assertCountEquals(3)
        // Once a and b are selected, tapping c would select all three copies, so c is the one left
        // with Keep.
        listOf("a", "b", "c").forEach { compose.onNodeWithText("$it.bin").performClick() }
        compose.onNode(hasText("c.bin") and hasText("Keep")).assertExists()
        compose.onAllNodesWithText("Keep").assertCountEquals(1)
    }
}
