/*
 * Launches MainActivity with storage access granted and clicks through every bottom tab, checking
 * each time that a text unique to the selected tab's screen is displayed. The loop ends on Home,
 * so the walk also returns to the start tab.
 */
package com.ralmelin.spacelens

import android.content.Context
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.testing.TestStorage
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStartTest {
    /**
     * An empty compose rule, because ActivityScenario starts the activity rather than the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun startsOnHomeAndEachTabOpensItsScreen() {
        // Granted before launch so the app starts on its normal screens instead of asking for
        // access.
        TestStorage.grantAccess()
        ActivityScenario.launch(MainActivity::class.java)

        // Each tab's screen shows a text of its own that no tab label has.
        val tabs = listOf(
            R.string.tab_clean to R.string.clean_hero_title,
            R.string.tab_browse to R.string.browse_categories,
            R.string.tab_tools to R.string.tools_subtitle,
            R.string.tab_settings to R.string.settings_theme,
            R.string.tab_home to R.string.home_title,
        )
        for ((tab, title) in tabs) {
            // The tab is found by its label text and clicked; waitForIdle lets navigation and
            // recomposition settle before the check.
            compose.onNodeWithText(text(tab)).performClick()
            compose.waitForIdle()
            // onFirst is used because the screen's text may appear in more than one node, and
            // asserting on a single match would then fail.
            compose.onAllNodesWithText(text(title)).onFirst().assertIsDisplayed()
        }
    }

    /**
     * Resolves the id through the application context, so the expected texts follow the locale the
     * test runs in.
     */
    private fun text(id: Int) = ApplicationProvider.getApplicationContext<Context>().getString(id)
}
