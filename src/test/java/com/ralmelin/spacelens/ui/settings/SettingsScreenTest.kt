/*
 * Drives the Settings tab of MainActivity under Robolectric: theme, storage alerts, scan
 * exclusions, clearing the scan cache and the access grants. Before each test the preferences
 * DataStore is cleared, and both all-files and usage access are denied, so each test starts like a
 * fresh install. Afterwards the launched scenarios and the test's own Room handle are closed, and
 * the DataStore is cleared again. Work with no visible output, such as WorkManager jobs and the
 * scan cache in Room, is polled through waitFor, which idles the main thread on each try.
 */
package com.ralmelin.spacelens.ui.settings

import android.Manifest
import android.app.AppOpsManager
import android.os.Process
import android.provider.Settings
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.lifecycle.Lifecycle
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.ralmelin.spacelens.MainActivity
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.SpaceLensApp
import com.ralmelin.spacelens.data.local.SpaceLensDatabase
import com.ralmelin.spacelens.testing.TestStorage
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import com.ralmelin.spacelens.data.prefs.dataStore
import androidx.datastore.preferences.core.edit
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

@RunWith(AndroidJUnit4::class)
class SettingsScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val app: SpaceLensApp get() = ApplicationProvider.getApplicationContext()

    /** A second handle on the app's database file, to read the scan cache the app writes. */
    private val db by lazy {
        // Opens the same database file name the app uses; it is built on first use and closed in
        // close().
        Room.databaseBuilder(app, SpaceLensDatabase::class.java, "spacelens.db").build()
    }

    /**
     * Scenarios still open. A test that closes one early removes it from this list first, so
     * close() does not close it twice.
     */
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /**
     * A phone as installed: the shared storage volume exists, and neither all-files access nor
     * usage access is granted yet (Robolectric allows every app op until told otherwise).
     */
    @Before fun startWithoutAccess() {
        // The preferences DataStore is one instance per process, so an earlier test's values would
        // still be there; they are cleared before and after each test.
        runBlocking { app.dataStore.edit { it.clear() } }
        // Adds the shared storage volume that Robolectric lacks by default.
        ShadowEnvironment.addExternalDir("emulated")
        val appOps = shadowOf(app.getSystemService(AppOpsManager::class.java))
        for (op in listOf(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, AppOpsManager.OPSTR_GET_USAGE_STATS)) {
            // MODE_IGNORED makes both access checks fail, unlike Robolectric's allowing default.
            appOps.setMode(op, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        }
    }

    @After fun close() {
        scenarios.forEach { it.close() }
        db.close()
        runBlocking { app.dataStore.edit { it.clear() } }
    }

    @Test fun choosingDarkModeSwitchesTheAppTheme() {
        openSettings()
        // Before the change, the title text is dark (luminance below 0.5).
        assertTrue(textColor(R.string.settings_theme).luminance() < 0.5f)

        // performScrollTo first, since the option may lie below the visible part of the screen.
        compose.onNodeWithText(text(R.string.theme_dark)).performScrollTo().performClick()

        // Light text on a dark surface is what the dark colour scheme gives.
        compose.waitUntil(TIMEOUT) { textColor(R.string.settings_theme).luminance() > 0.5f }
    }

    @Test fun monthlyAlertsScheduleA30DayCheckAndNeverCancelsIt() {
        // Installs the test WorkManager with the app's own configuration before any activity can
        // schedule work.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, app.workManagerConfiguration)
        val work = WorkManager.getInstance(app)
        // Reads the unique work named storage_check, blocking on the returned future.
        fun checks() = work.getWorkInfosForUniqueWork("storage_check").get()
        openSettings()

        compose.onNodeWithText(text(R.string.alerts_monthly)).performScrollTo().performClick()
        waitFor(TIMEOUT) {
            // Monthly must leave exactly one entry that repeats every 30 days: 30 × 86,400,000 =
            // 2,592,000,000 ms.
            checks().singleOrNull()?.periodicityInfo?.repeatIntervalMillis == TimeUnit.DAYS.toMillis(30)
        }

        compose.onNodeWithText(text(R.string.alerts_never)).performScrollTo().performClick()
        // Never cancels that same entry; single() also shows that no second entry was added.
        waitFor(TIMEOUT) { checks().single().state == WorkInfo.State.CANCELLED }
    }

    @Test fun notificationsAreAskedForUntilAlertsAreSetToNever() {
        val first = openSettings()
        // With cleared settings, the first launch requests POST_NOTIFICATIONS.
        waitFor(TIMEOUT) { askedForNotifications(first) }

        compose.onNodeWithText(text(R.string.alerts_never)).performScrollTo().performClick()
        // Waits until Never is the one selected node, so the choice has been stored and shown.
        val neverShown = { compose.onAllNodes(hasText(text(R.string.alerts_never)) and isSelected()).fetchSemanticsNodes().size == 1 }
        compose.waitUntil(TIMEOUT, neverShown)
        // Closes the first activity and drops it from scenarios, so the next launch starts afresh
        // from the stored value.
        scenarios.removeAt(0).close()
        val second = openSettings()
        // Once Settings shows Never, the activity has read the same stored value.
        compose.waitUntil(TIMEOUT, neverShown)
        compose.waitForIdle()
        // Idles once more so that any request made on launch has happened before checking that
        // none was made.
        assertFalse(askedForNotifications(second))
    }

    @Test fun exclusionIsListedAndLeftOutOfTheNextScanWhileABlankOneIsIgnored() {
        TestStorage.file("Junk/old.bin", seed = 1)
        TestStorage.file("Keep/new.bin", seed = 2)
        // Without storage access nothing is scanned yet.
        openSettings()
        // A blank pattern must add nothing. "  Junk " is expected to be listed exactly once, as
        // junk, trimmed and in lower case.
        addExclusion("   ")
        addExclusion("  Junk ")
        compose.waitUntil(TIMEOUT) { compose.onAllNodesWithText("junk").fetchSemanticsNodes().size == 1 }
        // The no-exclusions text is gone, so the list holds an entry.
        compose.onAllNodesWithText(text(R.string.settings_no_exclusions)).assertCountEquals(0)
        scenarios.removeAt(0).close()

        TestStorage.grantAccess()
        // Launched directly, without opening Settings; the scan that fills the cache runs from
        // this launch.
        scenarios += ActivityScenario.launch(MainActivity::class.java)
        waitFor(SCAN_TIMEOUT) { cachedPaths().isNotEmpty() }
        // A stored blank pattern would match every path and leave the cache empty.
        val paths = cachedPaths()
        // The folder is Junk while the listed pattern is junk, so the exclusion has to match
        // regardless of case for Junk/old.bin to be left out. Passing paths as the message prints
        // the cache on failure.
        assertTrue(paths.toString(), paths.any { it.endsWith("Keep/new.bin") })
        assertTrue(paths.toString(), paths.none { it.contains("Junk/") })
    }

    @Test fun clearingTheScanCacheEmptiesFileDaoAndSaysSo() {
        TestStorage.grantAccess()
        TestStorage.file("Download/manual.pdf")
        openSettings()
        waitFor(SCAN_TIMEOUT) { cachedPaths().isNotEmpty() }

        compose.onNodeWithText(text(R.string.settings_clear_cache)).performScrollTo().performClick()

        compose.waitUntil(TIMEOUT) {
            compose.onAllNodesWithText(text(R.string.settings_clear_cache_done)).fetchSemanticsNodes().isNotEmpty()
        }
        // Reads Room through the test's own handle; zero rows means the table itself was emptied,
        // not only the screen's text.
        assertEquals(0, runBlocking { db.fileDao().count() })
    }

    @Test fun allFilesAccessOpensItsPageAndIsReadAgainOnResume() {
        val scenario = openSettings()
        // The collection is fetched again at each assertion, so the same grant value is counted
        // anew after the resume.
        val grant = compose.onAllNodesWithText(text(R.string.perm_grant))
        // There are two grant buttons, one per denied access; the first is for all-files access.
        grant.assertCountEquals(2)
        grant[0].performScrollTo().performClick()
        scenario.onActivity { activity ->
            val opened = shadowOf(activity).nextStartedActivity
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, opened.action)
            // The intent carries the package as a package: uri.
            assertEquals("package:${app.packageName}", opened.dataString)
        }

        // The grant happens on the system page; coming back resumes the activity.
        TestStorage.grantAccess()
        // STARTED pauses the activity, and RESUMED then calls onResume, where the access state
        // must be read again.
        scenario.moveToState(Lifecycle.State.STARTED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitUntil(TIMEOUT) {
            compose.onAllNodesWithText(text(R.string.perm_granted)).fetchSemanticsNodes().size == 1
        }
        // One access is now granted, so one Grant button remains, for usage access.
        grant.assertCountEquals(1)
    }

    private fun openSettings(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
        // Matches the text and the Tab role together, so only the tab is clicked and not some
        // other text that reads the same.
        compose.onNode(
            hasText(text(R.string.tab_settings)) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab),
        ).performClick()
        compose.waitForIdle()
        return scenario
    }

    private fun askedForNotifications(scenario: ActivityScenario<MainActivity>): Boolean {
        var asked = false
        scenario.onActivity {
            // lastRequestedPermission is null when nothing was asked, and the comparison with true
            // turns that case into false.
            asked = shadowOf(it).lastRequestedPermission?.requestedPermissions
                ?.contains(Manifest.permission.POST_NOTIFICATIONS) == true
        }
        return asked
    }

    private fun addExclusion(pattern: String) {
        compose.onNodeWithText(text(R.string.exclusions_add)).performScrollTo().performClick()
        // The exclusion dialog holds the only text field on screen.
        compose.onNode(hasSetTextAction()).performTextInput(pattern)
        compose.onNodeWithText(text(R.string.action_ok)).performClick()
        compose.waitForIdle()
    }

    /** Waits for work that shows nowhere on screen, letting the main thread run between checks. */
    private fun waitFor(timeout: Long, condition: () -> Boolean) =
        compose.waitUntil(timeout) { compose.waitForIdle(); condition() }

    /**
     * Blocks on the DAO and keeps only the stored paths.
     */
    private fun cachedPaths(): List<String> = runBlocking { db.fileDao().getAll().map { it.path } }

    /** The colour the theme gives a text, as laid out. */
    private fun textColor(id: Int): Color {
        val results = mutableListOf<TextLayoutResult>()
        compose.onNodeWithText(text(id)).performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(results) }
        // first() takes the layout result of the one matched text.
        return results.first().layoutInput.style.color
    }

    private fun text(id: Int): String = app.getString(id)

    private companion object {
        // Five seconds for screen changes; fifteen for waits that need a full scan.
        const val TIMEOUT = 5_000L
        const val SCAN_TIMEOUT = 15_000L
    }
}
