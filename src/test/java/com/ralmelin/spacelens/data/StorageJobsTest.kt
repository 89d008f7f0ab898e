/*
 * Drives scanning, caching, favourites, settings and deletion through the real activity and its
 * view models instead of building the data classes by hand. Each test launches MainActivity with
 * storage access granted and fetches view models from the activity's ViewModelProvider, so they
 * share the app's injected graph. Each test then collects their uiState in viewModelScope so the
 * states keep updating. Work runs both on the main looper and on IO threads. For that reason,
 * await alternates idling Robolectric's main looper with polling a condition until it yields
 * non-null or 15 seconds pass.
 */
package com.ralmelin.spacelens.data

import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.MainActivity
import com.ralmelin.spacelens.data.mediastore.MediaStoreDataSource
import com.ralmelin.spacelens.data.prefs.SettingsRepository
import com.ralmelin.spacelens.data.prefs.ThemeMode
import com.ralmelin.spacelens.data.repository.ScanState
import com.ralmelin.spacelens.data.repository.StorageRepository
import com.ralmelin.spacelens.data.storage.StorageStatsDataSource
import com.ralmelin.spacelens.di.AppModule
import com.ralmelin.spacelens.domain.fileItem
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.testing.TestStorage
import com.ralmelin.spacelens.ui.browse.CategoryViewModel
import com.ralmelin.spacelens.ui.home.HomeUiState
import com.ralmelin.spacelens.ui.home.HomeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The data jobs through the app's own graph: view models and injected fields of MainActivity. */
@RunWith(AndroidJUnit4::class)
class StorageJobsTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** Opens the app as on a phone whose user allowed storage access. */
    private fun openApp(category: String? = null): MainActivity {
        // Access is granted before launch so the activity starts with it already in place.
        TestStorage.grantAccess()
        lateinit var activity: MainActivity
        // The "cat" extra is added only when a category is given; the deletion test passes
        // "documents".
        val intent = Intent(context, MainActivity::class.java).apply { category?.let { putExtra("cat", it) } }
        // onActivity runs its block on the main thread before returning, so the lateinit is set by
        // the time it is read.
        ActivityScenario.launch<MainActivity>(intent).onActivity { activity = it }
        return activity
    }

    /**
     * Returns the activity-scoped instance, which is the same one the screens hold if they already
     * created it.
     */
    private inline fun <reified T : ViewModel> MainActivity.viewModel(): T = ViewModelProvider(this)[T::class.java]

    /** Lets the main looper and the IO threads run until [value] gives non-null. */
    private fun <T : Any> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            // The looper is idled before each check, so main-thread work posted by the IO threads
            // gets to run.
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            // The deadline is checked after the condition, so a value that turns up at the last
            // moment still counts.
            check(System.currentTimeMillis() < deadline) { "timed out" }
            Thread.sleep(20)
        }
    }

    @Test
    fun scanTotalsCategoriesAndIsServedFromTheCacheNextTime() {
        // IMG_1 and Screenshot_1 are both images, so the images total is 2,000 + 3,000 = 5,000
        // bytes over 2 files.
        TestStorage.file("DCIM/Camera/IMG_1.jpg", 2_000)
        TestStorage.file("Pictures/Screenshots/Screenshot_1.png", 3_000)
        TestStorage.file("Movies/clip.mp4", 5_000)
        TestStorage.file("Documents/notes.pdf", 1_000)
        TestStorage.file("Download/backup.zip", 700)

        val home = openApp().viewModel<HomeViewModel>()
        // Without an active collector, uiState would not be driven by the scan.
        home.uiState.launchIn(home.viewModelScope)
        // Waiting for at least five files keeps the test from asserting on a partial scan.
        val scan = await { (home.uiState.value as? HomeUiState.Ready)?.scan?.takeIf { it.files.size >= 5 } }

        val snapshot = scan.snapshot
        assertEquals(5_000L, snapshot.categoryBytes[FileCategory.IMAGES])
        assertEquals(2, snapshot.categoryCounts[FileCategory.IMAGES])
        assertEquals(5_000L, snapshot.categoryBytes[FileCategory.VIDEOS])
        assertEquals(1_000L, snapshot.categoryBytes[FileCategory.DOCUMENTS])
        assertEquals(700L, snapshot.categoryBytes[FileCategory.ARCHIVES])
        // backup.zip counts both as an archive and as a download, with the same 700 bytes in each.
        assertEquals(1 to 700L, snapshot.downloadsCount to snapshot.downloadsBytes)
        // The screenshot is counted in the screenshots total as well as in images.
        assertEquals(1 to 3_000L, snapshot.screenshotsCount to snapshot.screenshotsBytes)

        // After a restart the cache shows the last scan even when the new scan cannot read storage.
        val database = AppModule.provideDatabase(context)
        // The scan writes its cache in the background. The restart is simulated only after the DAO
        // holds as many rows as the scan found.
        await { runBlocking { database.fileDao().count() }.takeIf { it == scan.files.size } }
        // Any MediaStore query through this context throws SecurityException, as it would without
        // storage permission.
        val offline = object : ContextWrapper(context) {
            override fun getContentResolver(): ContentResolver = throw SecurityException("no storage access")
        }
        // A fresh repository shares the same database, so loadOrRefresh has only the cache to fall
        // back on.
        val restarted = StorageRepository(
            MediaStoreDataSource(offline), StorageStatsDataSource(context),
            database.fileDao(), database.historyDao(), SettingsRepository(context), Dispatchers.IO,
        )
        runBlocking { restarted.loadOrRefresh() }
        val cached = restarted.scanState.value as ScanState.Ready
        // Both lists are sorted by id, so a different row order from the cache does not fail the
        // check.
        assertEquals(scan.files.sortedBy { it.id }, cached.files.sortedBy { it.id })
        assertEquals(snapshot.categoryBytes, cached.snapshot.categoryBytes)
    }

    @Test
    fun favoriteToggledInCategoryComesBackFromTheDao() {
        val category = openApp().viewModel<CategoryViewModel>()
        category.uiState.launchIn(category.viewModelScope)
        // No file on disk is needed; the favourite is keyed only by id 42.
        val photo = fileItem(42, category = FileCategory.IMAGES)

        category.toggleFavorite(photo)
        // The toggle is written to the DAO, and favoriteIds must come back from there to contain
        // 42.
        await { category.uiState.value.favoriteIds.takeIf { 42L in it } }
        category.toggleFavorite(photo)
        // A second toggle on the same item must remove it, leaving the set empty.
        await { category.uiState.value.favoriteIds.takeIf { it.isEmpty() } }
    }

    @Test
    fun settingsReadBackWhatWasWritten() = runBlocking {
        val settings = openApp().settings
        settings.setThemeMode(ThemeMode.DARK)
        settings.addExcludedFolder("  WhatsApp/Media ")
        assertEquals(ThemeMode.DARK, settings.themeMode.first())
        assertEquals(setOf("whatsapp/media"), settings.excludedFolders.first())
    }

    @Test
    fun deletingADocumentRemovesTheFile() {
        val doc = TestStorage.file("Documents/old-report.pdf", 4_000)
        // Launching with "documents" opens the app on that category's list.
        val activity = openApp(category = "documents")
        // The home view model is created, as on a normal start, before the documents view model is
        // fetched.
        activity.viewModel<HomeViewModel>()
        val documents = activity.viewModel<CategoryViewModel>()
        documents.uiState.launchIn(documents.viewModelScope)
        // The id comes from the scanned list, because selection and removal work on scanned ids.
        val item = await { documents.uiState.value.items.firstOrNull { it.displayName == doc.name } }

        documents.toggleSelect(item.id)
        // Removal is requested only once the selection holds the item.
        await { documents.uiState.value.selectedIds.takeIf { item.id in it } }
        // With moveToTrash false the test expects the file gone from disk, not moved elsewhere.
        documents.requestRemoval(moveToTrash = false)
        await { doc.takeIf { !it.exists() } }
    }
}
