/*
 * Checks that the Clean tab's large-files card totals the big videos and opens a review that lists
 * only them. The internal helpers, the timeout, sparseFile, launchOnCleanTab and openCleanCard,
 * let other Clean tests launch the app on the tab and open a card by its label.
 */
package com.ralmelin.spacelens.ui.clean

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.MainActivity
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.testing.TestStorage
import java.io.File
import java.io.RandomAccessFile
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class CleanScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun largeFilesCardShowsTheirSizeAndOpensTheirReview() {
        // 150,000,000 + 250,000,000 bytes gives the 400,000,000 total expected on the card.
        sparseFile("Movies/trip.mp4", 150_000_000)
        sparseFile("Movies/concert.mp4", 250_000_000)
        // A 1,024-byte file, far below the size threshold.
        TestStorage.file("Documents/notes.txt")
        compose.launchOnCleanTab()

        // Formatters.formatBytes produces the total in the same text form the screen shows.
        compose.waitUntilExactlyOneExists(hasText(Formatters.formatBytes(400_000_000L)), SCAN_TIMEOUT)
        compose.openCleanCard("Large files")
        compose.waitUntilExactlyOneExists(hasText("trip.mp4"), SCAN_TIMEOUT)
        compose.onNodeWithText("concert.mp4").assertExists()
        // The small document must not appear in the review.
        compose.onNodeWithText("notes.txt").assertDoesNotExist()
    }
}

/**
 * 15 seconds for waits that depend on the storage scan.
 */
internal const val SCAN_TIMEOUT = 15_000L

/** A file of [size] bytes that takes no room on disk, for the size thresholds of the large-file rules. */
internal fun sparseFile(relPath: String, size: Long): File =
    File(TestStorage.root, relPath).apply {
        parentFile?.mkdirs()
        // setLength extends the file without writing data, while length() still reports the full
        // size.
        RandomAccessFile(this, "rw").use { it.setLength(size) }
    }

/** Starts the app as a user who allowed storage access would, and opens the Clean tab. */
internal fun ComposeTestRule.launchOnCleanTab(): ActivityScenario<MainActivity> {
    // Access is granted before launch so the activity starts with it in place.
    TestStorage.grantAccess()
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    // The tab is matched by its literal English label together with the Tab role.
    onNode(hasText("Clean") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
    return scenario
}

/** Scrolls the Clean list to the card called [label] and opens it. */
@OptIn(ExperimentalTestApi::class)
internal fun ComposeTestRule.openCleanCard(label: String) {
    // The Clean list appears only once its scrollable container exists, which waits on the scan.
    waitUntilAtLeastOneExists(hasScrollAction(), SCAN_TIMEOUT)
    // The card may lie below the visible area, so the list is scrolled to it before the click.
    onNode(hasScrollAction()).performScrollToNode(hasText(label))
    onNodeWithText(label).performClick()
}
