/*
 * Drives the Browse tab's Compose UI end to end under Robolectric. It covers a category list with
 * search and favourites, copying through the folder picker and FileOpService, and the file
 * manager's create, rename, password zip and extract. Each test writes files and calls openBrowse
 * to grant access and open MainActivity on the Browse tab. It then finds nodes by resource
 * strings, so the tests follow the app's own text. SCAN_TIMEOUT bounds the waits that depend on
 * the storage scan or background work. inDialog narrows matches to nodes inside a dialog when the
 * same text also shows behind it.
 */
package com.ralmelin.spacelens.ui.browse

import android.app.Application
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.MainActivity
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.data.fileops.FileOpService
import com.ralmelin.spacelens.testing.TestStorage
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class BrowseScreensTest {
    /**
     * An empty rule, because each test launches the activity itself through ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val inDialog = hasAnyAncestor(isDialog())

    @Test fun categoryListsItsFilesSearchNarrowsItAndAFavouriteShowsUnderFavourites() {
        TestStorage.file("Pictures/beach.jpg", seed = 1)
        TestStorage.file("Pictures/cat.jpg", seed = 2)
        TestStorage.file("Documents/notes.txt", seed = 3)
        openBrowse()
        compose.onNodeWithText(text(R.string.category_images)).performClick()
        // The list fills only after the storage scan, hence the long wait.
        compose.waitUntilExactlyOneExists(hasText("beach.jpg"), SCAN_TIMEOUT)
        compose.onNodeWithText("cat.jpg").assertExists()
        // A document must not appear under images.
        compose.onNodeWithText("notes.txt").assertDoesNotExist()

        // The search field is the only text input on this screen.
        compose.onNode(hasSetTextAction()).performTextInput("cat")
        compose.waitUntilDoesNotExist(hasText("beach.jpg"))
        // After the search only cat.jpg is listed, so there is a single favourite button to match.
        compose.onNodeWithContentDescription(text(R.string.action_favorite)).performClick()
        // The button's description switches to unfavourite once the item is stored.
        compose.waitUntilExactlyOneExists(hasContentDescription(text(R.string.action_unfavorite)))

        compose.onNodeWithContentDescription(text(R.string.action_back)).performClick()
        // The Favourites entry may sit below the visible area, so the list is scrolled to it
        // first.
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(text(R.string.browse_favorites)))
        compose.onNodeWithText(text(R.string.browse_favorites)).performClick()
        compose.waitUntilExactlyOneExists(hasText("cat.jpg"))
        compose.onNodeWithText("beach.jpg").assertDoesNotExist()
    }

    @Test fun copyGoesThroughThePickerAndTheServiceAndATakenNameIsNumbered() {
        val photo = TestStorage.file("Pictures/a.jpg", seed = 1)
        TestStorage.file("Pictures/b.jpg", seed = 2)
        openBrowse()
        compose.onNodeWithText(text(R.string.category_images)).performClick()
        compose.waitUntilExactlyOneExists(hasText("a.jpg"), SCAN_TIMEOUT)
        // Written after the scan, so the list holds only the two pictures while "a.jpg" is taken
        // in the destination.
        TestStorage.file("Backup/a.jpg", "taken".toByteArray())

        // A long press starts selection mode, and select all then adds b.jpg.
        compose.onNodeWithText("a.jpg").performTouchInput { longClick() }
        compose.onNodeWithContentDescription(text(R.string.action_select_all)).performClick()
        compose.onNodeWithText(text(R.string.action_copy)).performClick()
        // The picker lists folders, and Backup exists because of the file written above.
        compose.waitUntilExactlyOneExists(hasText("Backup"))
        compose.onNodeWithText("Backup").performClick()
        compose.onNodeWithText(text(R.string.picker_copy_here)).performClick()

        // Robolectric only records started services; run the one the picker started.
        val shadow = shadowOf(app)
        // generateSequence ends at the first null. first fails the test if no FileOpService intent
        // was recorded.
        val started = generateSequence { shadow.nextStartedService }
            .first { it.component?.className == FileOpService::class.java.name }
        // The service is built with the recorded intent, so it receives the same extras the picker
        // sent.
        Robolectric.buildService(FileOpService::class.java, started).create().startCommand(0, 1)
        // The done message carries the count of copied files, 2.
        compose.waitUntilExactlyOneExists(hasText(app.getString(R.string.ops_done_detail, 2)), SCAN_TIMEOUT)

        val backup = File(TestStorage.root, "Backup")
        // a.jpg was taken, so the copy became "a (1).jpg"; b.jpg kept its name.
        assertEquals(setOf("a.jpg", "a (1).jpg", "b.jpg"), backup.list()!!.toSet())
        // The copy is compared with the source bytes, not with the "taken" file.
        assertArrayEquals(photo.readBytes(), File(backup, "a (1).jpg").readBytes())
        // A copy leaves the source in place.
        assertTrue(photo.exists())
    }

    @Test fun fileManagerMakesRenamesAndZipsAndTheArchiveWantsTheRightPassword() {
        val note = TestStorage.file("Docs/note.txt", seed = 4)
        val root = TestStorage.root
        openBrowse()
        // Opens the listing of the storage root, where Docs lives.
        compose.onNodeWithText(text(R.string.browse_internal_storage)).performClick()
        compose.waitUntilExactlyOneExists(hasText("Docs"))

        compose.onNodeWithContentDescription(text(R.string.action_more)).performClick()
        compose.onNodeWithText(text(R.string.fm_new_folder)).performClick()
        compose.onNode(hasSetTextAction() and inDialog).performTextInput("Trips")
        compose.onNode(hasText(text(R.string.fm_create)) and inDialog).performClick()
        compose.waitUntilExactlyOneExists(hasText("Trips"))
        // The folder must exist on disk, not only in the list.
        assertTrue(File(root, "Trips").isDirectory)

        compose.onNodeWithText("Trips").performTouchInput { longClick() }
        compose.onNodeWithContentDescription(text(R.string.action_rename)).performClick()
        compose.onNode(hasSetTextAction() and inDialog).performTextReplacement("Holidays")
        // The click action filter picks the dialog's button over any plain text in the dialog that
        // reads the same.
        compose.onNode(hasText(text(R.string.action_rename)) and hasClickAction() and inDialog).performClick()
        compose.waitUntilExactlyOneExists(hasText("Holidays"))
        assertFalse(File(root, "Trips").exists())

        compose.onNodeWithText("Docs").performClick()
        compose.waitUntilExactlyOneExists(hasText("note.txt"))
        compose.onNodeWithText("note.txt").performTouchInput { longClick() }
        compose.onNodeWithText(text(R.string.fm_compress)).performClick()
        // The password field is told apart from the name field by its label text.
        compose.onNode(hasSetTextAction() and hasText(text(R.string.fm_zip_password))).performTextInput("s3cret")
        compose.onNode(hasText(text(R.string.fm_compress)) and inDialog).performClick()
        // The archive is named after the file and written next to it.
        compose.waitUntilExactlyOneExists(hasText("note.zip"))

        compose.onNodeWithText("note.zip").performClick()
        compose.waitUntilExactlyOneExists(hasText(text(R.string.archive_encrypted_badge)))
        // Entry names are listed even before a password is given.
        compose.onNodeWithText("note.txt").assertExists()
        compose.onNodeWithText(text(R.string.archive_extract_all)).performClick()
        enterPassword("wrong")
        // A wrong password shows a message, and enterPassword then waits for the prompt to open
        // again.
        compose.waitUntilExactlyOneExists(hasText(text(R.string.archive_wrong_password)), SCAN_TIMEOUT)
        enterPassword("s3cret")
        // Extraction goes into a folder named after the archive, beside it.
        val extracted = File(root, "Docs/note/note.txt")
        // Idling lets the screen's coroutines on the main thread run while the file is awaited.
        compose.waitUntil(SCAN_TIMEOUT) {
            compose.waitForIdle()
            // Equal length marks the write as done; the content is compared afterwards.
            extracted.length() == note.length()
        }
        assertArrayEquals(note.readBytes(), extracted.readBytes())
    }

    private fun enterPassword(password: String) {
        compose.waitUntilExactlyOneExists(hasText(text(R.string.archive_password_title)), SCAN_TIMEOUT)
        compose.onNode(hasSetTextAction() and inDialog).performTextInput(password)
        compose.onNode(hasText(text(R.string.action_ok)) and inDialog).performClick()
    }

    /** Starts the app as a user who allowed storage access would, on the Browse tab. */
    private fun openBrowse() {
        TestStorage.grantAccess()
        ActivityScenario.launch(MainActivity::class.java)
        // Matching the Tab role keeps other text reading "Browse" from matching.
        compose.onNode(hasText(text(R.string.tab_browse)) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab))
            .performClick()
    }

    private fun text(id: Int) = app.getString(id)

    private companion object {
        // 15 seconds, shared by every wait on the scan or the service.
        const val SCAN_TIMEOUT = 15_000L
    }
}
