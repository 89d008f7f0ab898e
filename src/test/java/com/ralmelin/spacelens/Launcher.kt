package com.ralmelin.spacelens

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.ralmelin.spacelens.testing.TestStorage
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README), not a test: starts SpaceLensApp and MainActivity under Robolectric
 * with a few files on shared storage and saves what the first screen shows under target/.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun start() {
        TestStorage.grantAccess()
        TestStorage.file("DCIM/Camera/IMG_0001.jpg", size = 2_000_000, seed = 1)
        TestStorage.file("Music/song.mp3", size = 4_000_000, seed = 2)
        TestStorage.file("Download/manual.pdf", size = 300_000, seed = 3)
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitForIdle()

        val out = File("target").apply { mkdirs() }
        File(out, "first-screen.txt").writeText(compose.onRoot().printToString(Int.MAX_VALUE))
        File(out, "first-screen.png").outputStream().use {
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("First screen saved to ${out.absoluteFile}/first-screen.png and first-screen.txt")
    }
}
