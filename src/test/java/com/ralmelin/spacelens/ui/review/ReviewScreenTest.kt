/*
 * Runs the review lists reached from the Clean tab: moving a selected screenshot to the trash and
 * restoring it, and the filter chips of the Large files and Screenshots lists. Moving and
 * restoring both go through a system consent, which answerConsent confirms from the test through
 * MediaConsentActivity. Each step waits on list text with SCAN_TIMEOUT, because the lists refill
 * after each change. Back returns to the Clean tab so that the next card can be opened.
 */
package com.ralmelin.spacelens.ui.review

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.MainActivity
import com.ralmelin.spacelens.stubs.MediaConsentActivity
import com.ralmelin.spacelens.testing.TestStorage
import com.ralmelin.spacelens.ui.clean.SCAN_TIMEOUT
import com.ralmelin.spacelens.ui.clean.launchOnCleanTab
import com.ralmelin.spacelens.ui.clean.openCleanCard
import com.ralmelin.spacelens.ui.clean.sparseFile
import java.util.concurrent.TimeUnit
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@OptIn(ExperimentalTestApi::class)
// Wide enough for every filter chip to be on screen.
@Config(qualifiers = "w800dp-h1280dp")
@RunWith(AndroidJUnit4::class)
class ReviewScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Checks presence and absence by exact text in one call; hidden must be passed by name because
     * it follows the vararg.
     */
    private fun assertListed(vararg shown: String, hidden: List<String>) {
        shown.forEach { compose.onNodeWithText(it).assertExists() }
        hidden.forEach { compose.onNodeWithText(it).assertDoesNotExist() }
    }

    @Test fun movesTheSelectedFileToTheTrashThroughConsentAndTheTrashRestoresIt() {
        TestStorage.file("Pictures/Screenshots/Screenshot_1.png", 4_000, seed = 1)
        TestStorage.file("Pictures/Screenshots/Screenshot_2.png", 5_000, seed = 2)
        val app = compose.launchOnCleanTab()
        compose.openCleanCard("Screenshots")
        compose.waitUntilExactlyOneExists(hasText("Screenshot_1.png"), SCAN_TIMEOUT)
        // A long press starts selection with this file, and the Trash action then applies to that
        // selection.
        compose.onNodeWithText("Screenshot_1.png").performTouchInput { longClick() }
        compose.onNodeWithText("Trash").performClick()
        compose.answerConsent(app)
        compose.waitUntilDoesNotExist(hasText("Screenshot_1.png"), SCAN_TIMEOUT)
        // Only the selected file leaves the list; Screenshot_2 stays.
        compose.onNodeWithText("Screenshot_2.png").assertExists()

        compose.onNodeWithContentDescription("Back").performClick()
        compose.openCleanCard("Trash")
        compose.waitUntilExactlyOneExists(hasText("Screenshot_1.png"), SCAN_TIMEOUT)
        compose.onNodeWithText("Screenshot_1.png").performClick()
        compose.onNodeWithText("Restore").performClick()
        // Restoring asks for consent again; the empty-trash message then confirms the file has
        // left the trash.
        compose.answerConsent(app)
        compose.waitUntilExactlyOneExists(hasText("The trash is empty."), SCAN_TIMEOUT)

        compose.onNodeWithContentDescription("Back").performClick()
        compose.openCleanCard("Screenshots")
        // The restored file is back in the Screenshots list.
        compose.waitUntilExactlyOneExists(hasText("Screenshot_1.png"), SCAN_TIMEOUT)
    }

    @Test fun eachFilterChipAppliesTheRuleOfItsIndex() {
        // 150,000,000, 600,000,000 and 1,200,000,000 bytes fall on clear sides of both thresholds,
        // whether MB and GB count in powers of ten or of two. For example, 600,000,000 is above
        // 524,288,000 and below 1,000,000,000.
        sparseFile("Movies/small.mp4", 150_000_000)
        sparseFile("Movies/medium.mp4", 600_000_000)
        sparseFile("Movies/huge.mp4", 1_200_000_000)
        TestStorage.file("Pictures/Screenshots/Screenshot_new.png", 3_000, seed = 1)
        TestStorage.file("Pictures/Screenshots/Screenshot_old.png", 2_000, seed = 2)
            .setLastModified(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(120))
        compose.launchOnCleanTab()

        compose.openCleanCard("Large files")
        compose.waitUntilExactlyOneExists(hasText("small.mp4"), SCAN_TIMEOUT)
        // The default chip hides nothing, so small.mp4 is listed too.
        assertListed("medium.mp4", "huge.mp4", hidden = emptyList())
        compose.onNodeWithText("Over 500 MB").performClick()
        assertListed("medium.mp4", "huge.mp4", hidden = listOf("small.mp4"))
        compose.onNodeWithText("Over 1 GB").performClick()
        assertListed("huge.mp4", hidden = listOf("small.mp4", "medium.mp4"))

        compose.onNodeWithContentDescription("Back").performClick()
        compose.openCleanCard("Screenshots")
        compose.waitUntilExactlyOneExists(hasText("Screenshot_new.png"), SCAN_TIMEOUT)
        assertListed("Screenshot_old.png", hidden = emptyList())
        compose.onNodeWithText("Older than 3 months").performClick()
        assertListed("Screenshot_old.png", hidden = listOf("Screenshot_new.png"))
        compose.onNodeWithText("Older than 1 year").performClick()
        // No screenshot is a year old, so the empty-filter message replaces the list.
        compose.onNodeWithText("No screenshots match this filter.").assertExists()
    }
}

/** Confirms the system consent the screen just launched, as the user would. */
internal fun ComposeTestRule.answerConsent(app: ActivityScenario<MainActivity>) {
    // Idles first so that the consent request started by the last click has been made before it is
    // answered in the activity.
    waitForIdle()
    app.onActivity { MediaConsentActivity.answer(it) }
}
