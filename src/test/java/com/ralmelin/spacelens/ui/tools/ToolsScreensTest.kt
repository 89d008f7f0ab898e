/*
 * Exercises the Tools tab through MainActivity: the hub, and the zip, PDF, image compressor,
 * messenger and apps tools. Test files are written with TestStorage and picked by answering the
 * screen's picker request with their media store uris, so the app reads them through content uris.
 * Results are checked both on screen and in the output folders under TestStorage.root. The
 * scenario field is set by launchOnTools, which every test calls first, directly or through
 * pickTwoImagesIn; answerPicker and the hub test rely on it afterwards.
 */
package com.ralmelin.spacelens.ui.tools

import android.app.Activity
import android.content.ClipData
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.storage.StorageManager
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.MainActivity
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.testing.TestStorage
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.random.Random
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The Tools tab and each tool, driven through MainActivity; pickers are answered with media store uris. */
@OptIn(ExperimentalTestApi::class)
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ToolsScreensTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * lateinit; it is set only by launchOnTools.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Test fun eachHubEntryOpensItsScreen() {
        launchOnTools()
        // The tool's title, then a text only its own screen shows.
        val tools = listOf(
            R.string.tool_zip to text(R.string.zip_create_title),
            R.string.tool_pdf to text(R.string.pdf_intro),
            R.string.tool_apps to text(R.string.apps_search_hint),
            R.string.tool_compressor to text(R.string.compressor_run),
            R.string.tool_whatsapp to text(R.string.msg_empty_title, text(R.string.app_whatsapp_short)),
            R.string.tool_telegram to text(R.string.msg_empty_title, text(R.string.app_telegram_short)),
        )
        // Opens each tool, waits for its own text, goes back through the dispatcher, and checks
        // that the hub subtitle is back before the next tool.
        for ((title, shown) in tools) {
            openTool(title)
            compose.waitUntilAtLeastOneExists(hasText(shown), TIMEOUT)
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForIdle()
            compose.onNodeWithText(text(R.string.tools_subtitle)).assertExists()
        }
    }

    @Test fun compressingTwoImagesSavesTwoNewImagesAndShowsBothTotals() {
        val images = pickTwoImagesIn(R.string.tool_compressor)
        // The quality slider is the only node with SetProgress; it is set to 10 before the run.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(10f) }
        compose.onNodeWithText(text(R.string.compressor_run)).performClick()

        compose.waitUntilAtLeastOneExists(
            hasText(text(R.string.compressor_original_size, Formatters.formatBytes(images.sumOf { it.length() }))), TIMEOUT,
        )
        // Exactly two files are saved in Pictures/SpaceLens, one per image.
        val saved = File(TestStorage.root, "Pictures/SpaceLens").listFiles()!!
        assertEquals(2, saved.size)
        compose.onNodeWithText(text(R.string.compressor_result, Formatters.formatBytes(saved.sumOf { it.length() }))).assertExists()
    }

    @Test fun zippingTwoFilesAndExtractingTheZipGivesTheSameBytes() {
        val files = listOf(TestStorage.file("Documents/notes.txt", 3000, seed = 1), TestStorage.file("Documents/data.bin", 5000, seed = 2))
        launchOnTools()
        openTool(R.string.tool_zip)
        compose.onNodeWithText(text(R.string.zip_pick_files)).performClick()
        answerPicker(files.map { mediaUri(it) })
        compose.onNodeWithText(text(R.string.zip_create_action)).performClick()
        // The result text names the zip, so waiting for .zip waits for the archive to be finished.
        compose.waitUntilAtLeastOneExists(hasText(".zip", substring = true), TIMEOUT)
        val zip = File(TestStorage.root, "Download/SpaceLens").listFiles()!!.single { it.name.endsWith(".zip") }
        compose.onNodeWithText(text(R.string.zip_created_result, zip.name)).assertExists()

        compose.onNodeWithText(text(R.string.zip_pick_archive)).performClick()
        answerPicker(listOf(mediaUri(zip)))
        // Picking the archive lists its two entries before extraction.
        compose.waitUntilAtLeastOneExists(hasText(text(R.string.zip_entries_count, 2)), TIMEOUT)
        compose.onNodeWithText(text(R.string.zip_extract_action)).performClick()
        // Extraction writes each entry into a folder beside the zip, named after the zip without
        // its extension.
        val extracted = files.map { File(zip.parentFile, "${zip.nameWithoutExtension}/${it.name}") }
        // Files alone do not let the main looper run, so each poll idles it too.
        compose.waitUntil(TIMEOUT) { compose.waitForIdle(); extracted.all { it.exists() } }
        scrollTo(hasText(text(R.string.zip_extracted_result, 2)))
        // Each extracted copy must equal its source byte for byte.
        files.zip(extracted).forEach { (file, copy) -> assertArrayEquals(file.readBytes(), copy.readBytes()) }
    }

    @Test fun pdfOfTwoImagesHasTwoPages() {
        pickTwoImagesIn(R.string.tool_pdf)
        compose.onNodeWithText(text(R.string.pdf_make)).performClick()
        compose.waitUntilAtLeastOneExists(hasText(".pdf", substring = true), TIMEOUT)

        val pdf = File(TestStorage.root, "Download/SpaceLens").listFiles()!!.single { it.name.endsWith(".pdf") }
        compose.onNodeWithText(text(R.string.pdf_created, pdf.name)).assertExists()
        // ISO_8859_1 maps every byte to one character, so the binary file reads as text without
        // loss. The lookahead counts /Type /Page objects but not /Type /Pages, so two matches mean
        // two pages.
        assertEquals(2, Regex("/Type\\s*/Page(?!s)").findAll(pdf.readText(Charsets.ISO_8859_1)).count())
    }

    // The name leaves the messenger out: Robolectric's storage folder is named after the test, and
    // the screen counts every path that names the messenger.
    @Test fun messengerScreenSumsItsFilesByKindAndOpensEachKind() {
        val media = "Android/media/com.whatsapp/WhatsApp/Media"
        TestStorage.file("$media/WhatsApp Images/IMG-1.jpg", 3000)
        TestStorage.file("$media/WhatsApp Video/VID-1.mp4", 5000)
        TestStorage.file("$media/WhatsApp Documents/report.pdf", 1200)
        TestStorage.file("$media/WhatsApp Voice Notes/PTT-1.opus", 700)
        TestStorage.file("$media/WhatsApp Audio/song.mp3", 8000)
        TestStorage.file("DCIM/other.jpg", 4000)
        launchOnTools()
        openTool(R.string.tool_whatsapp)

        // 3000 + 5000 + 1200 + 700 + 8000 = 17,900 bytes for the five files under the messenger's
        // media folder; other.jpg's 4000 bytes lie outside it and are not counted.
        compose.waitUntilAtLeastOneExists(hasText(Formatters.formatBytes(17_900)), TIMEOUT)
        val rows = listOf(
            R.string.category_images to 3000L, R.string.category_videos to 5000L, R.string.category_documents to 1200L,
            R.string.msg_voice_notes to 700L, R.string.category_audio to 8000L,
        )
        // Each kind's row must show its label together with its own file's size.
        for ((label, bytes) in rows) scrollTo(hasText(text(label)) and hasText(Formatters.formatBytes(bytes)))

        scrollTo(hasText(text(R.string.category_images)))
        compose.onNodeWithText(text(R.string.category_images)).performClick()
        compose.waitUntilAtLeastOneExists(hasText("IMG-1.jpg"), TIMEOUT)
        // The images list holds only the messenger's image.
        compose.onNodeWithText("other.jpg").assertDoesNotExist()
    }

    @Test fun appsListAppliesTheFilterAndTheSearch() {
        // Notepad is marked FLAG_SYSTEM, so the first list, which shows installed apps only,
        // leaves it out.
        install("com.example.notes", "Notes", system = false)
        install("com.example.camera", "Camera", system = false)
        install("com.example.notepad", "Notepad", system = true)
        TestStorage.appStats("com.example.notes", codeBytes = 1_000_000, dataBytes = 7_000_000, cacheBytes = 3_000_000)
        launchOnTools()
        openTool(R.string.tool_apps)

        // Installed apps only, at first.
        compose.waitUntilAtLeastOneExists(hasText("Notes"), TIMEOUT)
        compose.onNodeWithText("Camera").assertExists()
        compose.onNodeWithText("Notepad").assertDoesNotExist()
        // Measured: app plus data, the data holding the cache.
        compose.waitUntilAtLeastOneExists(hasText(Formatters.formatBytes(8_000_000)), TIMEOUT)

        // note is part of both example package names and, ignoring case, of both labels, but not
        // of Camera; the All filter then brings back the system app.
        compose.onNode(hasSetTextAction()).performTextInput("note")
        compose.onNodeWithText(text(R.string.apps_filter_all)).performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Notes").assertExists()
        compose.onNodeWithText("Notepad").assertExists()
        compose.onNodeWithText("Camera").assertDoesNotExist()
    }

    private fun launchOnTools() {
        TestStorage.grantAccess()
        // Access is granted before the launch, so the activity starts with it.
        scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.onNodeWithText(text(R.string.tab_tools)).performClick()
        compose.waitForIdle()
    }

    /** Scrolls the hub to the tool called [title] and opens it. */
    private fun openTool(title: Int) {
        scrollTo(hasText(text(title)))
        compose.onNodeWithText(text(title)).performClick()
    }

    /** Scrolls the screen's list to the node [matcher] finds; fails when there is none. */
    private fun scrollTo(matcher: SemanticsMatcher) {
        // Expects exactly one scrollable node on screen.
        compose.onNode(hasScrollAction()).performScrollToNode(matcher)
    }

    /** Opens the tool called [tool] and picks two new images in it. */
    private fun pickTwoImagesIn(tool: Int): List<File> {
        // Noisy images with seeds 1 and 2, so the two differ.
        val images = listOf(TestStorage.file("DCIM/a.jpg", jpeg(seed = 1)), TestStorage.file("DCIM/b.jpg", jpeg(seed = 2)))
        launchOnTools()
        openTool(tool)
        // The compressor and the PDF tool both label their pick button with compressor_pick.
        compose.onNodeWithText(text(R.string.compressor_pick)).performClick()
        answerPicker(images.map { mediaUri(it, MediaStore.Images.Media.EXTERNAL_CONTENT_URI) })
        return images
    }

    /** Hands [uris] to the picker the screen launched last, as the system picker does on a choice. */
    private fun answerPicker(uris: List<Uri>) {
        // The first uri starts the ClipData and the rest are added as items. The result carries
        // the choice in clipData and the first uri in data, so a screen that reads either one gets
        // it.
        val clip = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
        val result = Intent().setData(uris.first()).apply { clipData = clip }
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result)
        }
        compose.waitForIdle()
    }

    private fun install(packageName: String, label: String, system: Boolean) {
        val app = ApplicationInfo().also {
            it.packageName = packageName
            it.name = label
            it.nonLocalizedLabel = label
            it.flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
            it.storageUuid = StorageManager.UUID_DEFAULT
        }
        // Registers the package with the shadow package manager so that the apps list can find it.
        shadowOf(context.packageManager).installPackage(PackageInfo().also { it.packageName = packageName; it.applicationInfo = app })
    }

    private fun text(id: Int, vararg args: Any): String = context.getString(id, *args)
}

/**
 * File-private; shared by every wait in this file.
 */
private const val TIMEOUT = 15_000L

/** The media store uri of [file], as a picker hands it on. */
internal fun mediaUri(file: File, collection: Uri = MediaStore.Files.getContentUri("external")): Uri =
    ApplicationProvider.getApplicationContext<Context>().contentResolver.query(
        collection, arrayOf(MediaStore.MediaColumns._ID), "${MediaStore.MediaColumns.DATA} = ?", arrayOf(file.absolutePath), null,
    )!!.use { it.moveToFirst(); ContentUris.withAppendedId(collection, it.getLong(0)) }

/** A noisy JPEG at full quality, which a lower quality shrinks. */
internal fun jpeg(seed: Int, width: Int = 400, height: Int = 300): ByteArray {
    // The same seed gives the same pixels, so a test can make equal or differing images.
    val random = Random(seed)
    // or (0xFF shl 24) sets each pixel's alpha byte to full, giving an opaque bitmap of random
    // colours, 400 × 300 by default.
    val bitmap = Bitmap.createBitmap(IntArray(width * height) { random.nextInt() or (0xFF shl 24) }, width, height, Bitmap.Config.ARGB_8888)
    // Quality 100 keeps the noise, which a lower quality setting then shrinks.
    return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }.toByteArray()
}
