package com.ralmelin.spacelens.work

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.SpaceLensApp
import com.ralmelin.spacelens.core.util.Formatters
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

@RunWith(AndroidJUnit4::class)
class StorageCheckWorkerTest {
    private val app: SpaceLensApp get() = ApplicationProvider.getApplicationContext()
    /** The storage alerts only: an operation of an earlier test may still post its own. */
    private val alerts
        get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .filter { it.channelId == "storage_alerts" }

    @Test fun postsTheLowAlertUnderTenPercentOrFiveGigabytesFreeAndTheReportOtherwise() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

        // 6% free of 1 TB is low though 60 GB remain; 12.5% of 32 GB is low with only 4 GB.
        for ((total, free) in listOf(1_000L * GB to 60L * GB, 32L * GB to 4L * GB)) {
            runCheck(total, free)
            val posted = alerts.last()
            assertEquals(app.getString(R.string.notif_low_title), posted.extras.getString(Notification.EXTRA_TITLE))
            assertEquals(
                app.getString(R.string.notif_low_body, Formatters.formatBytes(free / BLOCK * BLOCK)),
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
            )
        }

        runCheck(total = 64L * GB, free = 32L * GB)
        val report = alerts.last()
        val used = Formatters.formatBytes(64L * GB / BLOCK * BLOCK - 32L * GB / BLOCK * BLOCK)
        assertEquals(app.getString(R.string.notif_report_title), report.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(
            app.getString(R.string.notif_report_body, used, Formatters.formatBytes(32L * GB / BLOCK * BLOCK)),
            report.extras.getCharSequence(Notification.EXTRA_TEXT).toString(),
        )
        // One id for both kinds, so each run replaces the last notification.
        assertEquals(1, alerts.size)
    }

    @Test fun postsNothingWithoutTheNotificationPermission() {
        runCheck(total = 32L * GB, free = 1L * GB)
        assertTrue(alerts.isEmpty())
    }

    /** Runs the worker as WorkManager would, through the app's Hilt worker factory. */
    private fun runCheck(total: Long, free: Long) {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (total / BLOCK).toInt(), (free / BLOCK).toInt(), (free / BLOCK).toInt())
        val worker = TestListenableWorkerBuilder.from(app, StorageCheckWorker::class.java)
            .setWorkerFactory(app.workManagerConfiguration.workerFactory)
            .build()
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
    }

    private companion object {
        const val GB = 1_000_000_000L
        const val BLOCK = 4096L
    }
}
