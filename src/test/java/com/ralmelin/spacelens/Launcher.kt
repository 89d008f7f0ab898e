package com.ralmelin.spacelens

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.testing.TestStorage
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README), not a test: starts SpaceLensApp and MainActivity under Robolectric
 * with a few files on shared storage and saves what the first screen shows under target/.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Launcher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        TestStorage.grantAccess()
        TestStorage.file("DCIM/Camera/IMG_0001.jpg", size = 2_000_000, seed = 1)
        TestStorage.file("Music/song.mp3", size = 4_000_000, seed = 2)
        TestStorage.file("Download/manual.pdf", size = 300_000, seed = 3)
        // A device with 64 GB of storage, 20 GB of it free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_000_000, 5_000_000, 5_000_000)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // The scan runs off the main thread: wait until its categories show.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Images", substring = true)).fetchSemanticsNodes().isNotEmpty() }

        val out = File("target").apply { mkdirs() }
        File(out, "first-screen.txt").writeText(compose.onRoot().printToString(Int.MAX_VALUE))
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File(out, "first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("First screen saved to ${out.absoluteFile}/first-screen.png and first-screen.txt")
    }
}
