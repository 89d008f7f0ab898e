package com.ralmelin.spacelens.testing

import android.Manifest
import android.app.AppOpsManager
import android.app.Application
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.os.Environment
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlin.random.Random
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** Real files on Robolectric's external storage, where the media provider stand-in finds them. */
object TestStorage {
    val root: File get() = Environment.getExternalStorageDirectory()

    /** Writes [size] bytes under [relPath]; the same [seed] and size give the same bytes. */
    fun file(relPath: String, size: Int = 1024, seed: Int = 0): File =
        file(relPath, Random(seed).nextBytes(size))

    fun file(relPath: String, bytes: ByteArray): File =
        File(root, relPath).apply {
            parentFile?.mkdirs()
            writeBytes(bytes)
        }

    /** Storage access as on a phone whose user allowed it. */
    fun grantAccess() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Environment.isExternalStorageManager() reads the app op for the registered external dir.
        ShadowEnvironment.addExternalDir("emulated")
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.packageName, AppOpsManager.MODE_ALLOWED,
        )
        shadowOf(app).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO,
        )
    }

    /** What StorageStatsManager reports for [packageName]; as on Android, the data includes the cache. */
    fun appStats(packageName: String, codeBytes: Long, dataBytes: Long, cacheBytes: Long) {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val stats = StorageStats().also { it.codeBytes = codeBytes; it.dataBytes = dataBytes; it.cacheBytes = cacheBytes }
        shadowOf(app.getSystemService(StorageStatsManager::class.java)).addStorageStats(
            app.packageManager.getApplicationInfo(packageName, 0).storageUuid, packageName, Process.myUserHandle(), stats,
        )
    }
}
