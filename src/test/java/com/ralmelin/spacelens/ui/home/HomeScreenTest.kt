/*
 * Drives the home screen of MainActivity under Robolectric. Storage figures are set through
 * ShadowStatFs, files and app sizes are written through TestStorage, and access is granted or
 * withheld before launch. Each test fixes the device state first, then launches the activity, then
 * waits up to TIMEOUT for Compose nodes, because the screen fills in its figures after loading
 * rather than on its first frame. Sizes are compared as strings made by Formatters.formatBytes, so
 * an assertion holds only if the screen formats the same byte count the same way. The Compose rule
 * starts empty because ActivityScenario, not the rule, owns the activity.
 */
package com.ralmelin.spacelens.ui.home

import android.app.AppOpsManager
import android.app.Application
import android.app.usage.StorageStatsManager
import android.os.Environment
import android.os.Process
import android.os.StatFs
import android.os.storage.StorageManager
import android.provider.Settings
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.MainActivity
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.testing.TestStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
class HomeScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app: Application get() = ApplicationProvider.getApplicationContext()

    /**
     * Formats a string resource with its arguments, so the expected texts follow the app's
     * resources rather than fixed words.
     */
    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)

    /** The /data partition the device figures come from: 1,000,000 blocks of 4096 bytes. */
    private fun dataPartition(availableBlocks: Int) =
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, availableBlocks, availableBlocks)

    /**
     * Creates the fixture files before launching, so they are on storage when the screen loads.
     * The image of 2,000,000 bytes and the track of 3,000,000 bytes are the sizes that the
     * category rows are checked against.
     */
    private fun launch(withFiles: Boolean = true): ActivityScenario<MainActivity> {
        if (withFiles) {
            TestStorage.file("DCIM/Camera/IMG_0001.jpg", size = 2_000_000, seed = 1)
            TestStorage.file("Music/song.mp3", size = 3_000_000, seed = 2)
        }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Waits for a scrollable node first, since the list may not be composed yet, then scrolls it
     * until a node containing label appears. onNode expects exactly one scrollable node, and
     * performScrollToNode fails when no node matches.
     */
    private fun scrollTo(label: String) {
        compose.waitUntilAtLeastOneExists(hasScrollAction(), TIMEOUT)
        compose.onNode(hasScrollAction()).performScrollToNode(hasText(label, substring = true))
    }

    @Test fun withAccessShowsUsageAndCategoriesAndARowOpensItsCategory() {
        dataPartition(availableBlocks = 400_000)
        TestStorage.grantAccess()
        launch()

        // Used space is total minus available blocks: 1,000,000 - 400,000 = 600,000 blocks, times
        // 4096 gives 2,457,600,000 bytes. The free figure checked next is 400,000 × 4096 =
        // 1,638,400,000 bytes.
        compose.waitUntilAtLeastOneExists(hasText(Formatters.formatBytes(600_000L * 4096)), TIMEOUT)
        compose.onNodeWithText(Formatters.formatBytes(400_000L * 4096)).assertExists()
        val images = text(R.string.category_images)
        scrollTo(images)
        // Matching both the label and the 2,000,000-byte size picks the images category row
        // itself, not some other text that reads the same.
        compose.onNode(hasText(images) and hasText(Formatters.formatBytes(2_000_000))).performClick()

        // The opened category lists only its own kind: the image is shown and the audio file is
        // not.
        compose.waitUntilAtLeastOneExists(hasText("IMG_0001.jpg"), TIMEOUT)
        compose.onNodeWithText("song.mp3").assertDoesNotExist()
    }

    @Test fun withoutAccessTheCardOpensAllFilesAccessAndTheGrantIsSeenOnResume() {
        // Robolectric's shared storage has no volume and allows every app op until told otherwise;
        // MODE_DEFAULT leaves all-files access to the permission, which is not granted.
        ShadowEnvironment.addExternalDir("emulated")
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_DEFAULT,
        )
        val scenario = launch()
        compose.onNodeWithText(text(R.string.permission_title)).assertExists()

        // Tapping allow must start the system page for all-files access, with data naming this
        // package; nextStartedActivity takes the intent the app started last.
        compose.onNodeWithText(text(R.string.permission_allow)).performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, opened.action)
        assertEquals(app.packageName, opened.data?.schemeSpecificPart)

        TestStorage.grantAccess()
        // Moving to STARTED pauses the resumed activity, and moving back to RESUMED calls onResume
        // again, which is where the screen has to read the access granted meanwhile.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        // The tap-for-details text appears only once access is seen, and by then the permission
        // card must be gone.
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.home_tap_details)), TIMEOUT)
        compose.onNodeWithText(text(R.string.permission_title)).assertDoesNotExist()
    }

    @Test fun aDismissedSuggestionIsGone() {
        // 5% free: the low-space suggestion.
        dataPartition(availableBlocks = 50_000)
        TestStorage.grantAccess()
        launch(withFiles = false)
        val title = text(R.string.suggest_title_low_space)
        scrollTo(title)

        compose.onNodeWithText(text(R.string.suggest_dismiss)).performClick()
        // Polls because the list drops the dismissed card after the tap, not necessarily in the
        // same frame.
        compose.waitUntil(TIMEOUT) { compose.onAllNodes(hasText(title)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun breakdownListsCategoriesAndItsSystemRowOpensTheSystemBreakdown() {
        dataPartition(availableBlocks = 400_000)
        TestStorage.grantAccess()
        // The app's own stats are 1,000,000 bytes of code, 7,000,000 of data and 3,000,000 of
        // cache; the system breakdown below checks the data figure.
        TestStorage.appStats(app.packageName, codeBytes = 1_000_000, dataBytes = 7_000_000, cacheBytes = 3_000_000)
        launch()
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.home_tap_details)), TIMEOUT)
        compose.onNodeWithText(text(R.string.home_tap_details)).performClick()

        compose.waitUntilAtLeastOneExists(hasText(text(R.string.breakdown_subtitle)), TIMEOUT)
        scrollTo(text(R.string.category_images))
        // The size is matched as a substring because the row's text may carry more than the bare
        // formatted size.
        compose.onNode(hasText(text(R.string.category_images)) and hasText(Formatters.formatBytes(2_000_000), substring = true)).assertExists()
        scrollTo(text(R.string.category_audio))
        compose.onNode(hasText(text(R.string.category_audio)) and hasText(Formatters.formatBytes(3_000_000), substring = true)).assertExists()
        scrollTo(text(R.string.category_system))
        compose.onNodeWithText(text(R.string.category_system)).performClick()

        // Capacity is the larger of the volume total (StorageStatsManager) and the /data partition
        // (StatFs); the difference is what Android keeps for itself.
        val volume = app.getSystemService(StorageStatsManager::class.java)!!.getTotalBytes(StorageManager.UUID_DEFAULT)
        // The registered partition is 1,000,000 × 4096 = 4,096,000,000 bytes.
        val partition = StatFs(Environment.getDataDirectory().path).totalBytes
        compose.waitUntilAtLeastOneExists(hasText(Formatters.formatBytes(maxOf(volume, partition))), TIMEOUT)
        scrollTo(text(R.string.system_os))
        // hasAnySibling ties the difference to the OS row, since the same formatted figure could
        // appear elsewhere.
        compose.onNode(hasText(Formatters.formatBytes(volume - partition)) and hasAnySibling(hasText(text(R.string.system_os)))).assertExists()
        // With usage access the apps are measured; their data already holds the cache.
        scrollTo(text(R.string.system_app_data))
        // The row shows 7,000,000 rather than 10,000,000, so the cache is not added again on top
        // of the data.
        compose.waitUntilAtLeastOneExists(hasText(Formatters.formatBytes(7_000_000)) and hasAnySibling(hasText(text(R.string.system_app_data))), TIMEOUT)
    }

    /** ThemeMode.SYSTEM, the default, follows the device: at night the app's text turns light. */
    @Config(qualifiers = "night")
    @Test fun theSystemThemeFollowsTheDevicesNightMode() {
        TestStorage.grantAccess()
        launch(withFiles = false)
        // GetTextLayoutResult fills this list; single() fails unless exactly one layout result
        // comes back, and the title's colour must have luminance above 0.5.
        val results = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(text(R.string.home_title))
            .performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(results) }
        assertTrue(results.single().layoutInput.style.color.luminance() > 0.5f)
    }

    private companion object {
        /**
         * Fifteen seconds for each wait on the screen's asynchronous loading.
         */
        const val TIMEOUT = 15_000L
    }
}
