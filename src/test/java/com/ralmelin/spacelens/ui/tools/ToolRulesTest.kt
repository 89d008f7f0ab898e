/*
 * Checks two tool rules without the UI: which zip entries ZipManager writes when extracting, and
 * which output width each dimension index of CompressorViewModel gives. Both tools get
 * Dispatchers.Unconfined, so their work starts in the calling thread, though the compressor's
 * result still needs the main looper idled. Files come from TestStorage, with uris and images from
 * the mediaUri and jpeg helpers in ToolsScreensTest.kt. Native graphics mode lets BitmapFactory
 * decode and encode real JPEG data.
 */
package com.ralmelin.spacelens.ui.tools

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Looper
import android.provider.MediaStore
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.data.tools.ImageCompressor
import com.ralmelin.spacelens.data.tools.MediaSaver
import com.ralmelin.spacelens.data.tools.ZipManager
import com.ralmelin.spacelens.testing.TestStorage
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ToolRulesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test fun extractLeavesOutEntriesThatWouldLeaveItsFolder() = runBlocking {
        // Each entry holds its own name as content.
        val names = listOf("../up.txt", "/abs.txt", "a/../../b.txt", "..\\win.txt", ".", "ok/./c.txt", "dir//d.txt")
        val bytes = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { zip -> names.forEach { zip.putNextEntry(ZipEntry(it)); zip.write(it.toByteArray()) } }
        }.toByteArray()
        val zip = TestStorage.file("Download/evil.zip", bytes)

        val extracted = ZipManager(context, MediaSaver(context), Dispatchers.Unconfined).extract(mediaUri(zip))

        // Of the seven entries, only ok/./c.txt and dir//d.txt are written, as ok/c.txt and
        // dir/d.txt, in a folder named after the archive. The set checked next shows nothing else
        // was created anywhere under the root.
        assertEquals(2, extracted)
        val files = TestStorage.root.walk().filter { it.isFile }.map { it.relativeTo(TestStorage.root).path }.toSet()
        assertEquals(setOf("Download/evil.zip", "Download/SpaceLens/evil/ok/c.txt", "Download/SpaceLens/evil/dir/d.txt"), files)
    }

    @Test fun compressorDimensionChoiceByIndexCapsTheLongerSide() {
        // 5200 px: halving once stays above 1920, twice above 1280.
        val source = mediaUri(TestStorage.file("DCIM/wide.jpg", jpeg(seed = 3, width = 5200, height = 16)), MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        val viewModel = CompressorViewModel(ImageCompressor(context, MediaSaver(context), Dispatchers.Unconfined))
        val saved = File(TestStorage.root, "Pictures/SpaceLens")

        // Index 0, and any index without a choice, keeps the original size.
        val widths = listOf(0, 1, 2, 7).map { index ->
            val before = saved.list().orEmpty().toSet()
            viewModel.pick(listOf(source))
            viewModel.setDimensionIndex(index)
            viewModel.run()
            // Runs the work the view model posted to the main looper, so the file exists before
            // the folder is listed.
            shadowOf(Looper.getMainLooper()).idle()
            val output = saved.listFiles()!!.single { it.name !in before }
            // inJustDecodeBounds reads only the image's size, not its pixels.
            BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(output.path, it) }.outWidth
        }
        // 5200 halved once is 2600 and halved twice is 1300; index 7 gives the same 5200 as index
        // 0.
        assertEquals(listOf(5200, 2600, 1300, 5200), widths)
    }
}
