/*
 * Checks device storage in the background and posts one notification that opens MainActivity: an
 * urgent low-space alert or a routine used/free report. The companion's schedule is the entry
 * point; it keeps at most one periodic job under WORK_NAME, replacing it or cancelling it, and
 * WorkManager then calls doWork each period. doWork classifies the free space, builds localized
 * strings and hands them to notify, which skips posting without notification permission or without
 * a NotificationManager.
 */
package com.ralmelin.spacelens.work

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.ralmelin.spacelens.MainActivity
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.data.prefs.AlertFrequency
import com.ralmelin.spacelens.data.storage.StorageStatsDataSource
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit

/**
 * Checks device storage in the background and posts a notification — either a periodic
 * report or an urgent "storage low" alert — depending on how much free space remains.
 * Scheduled as a periodic WorkManager job.
 */
@HiltWorker
class StorageCheckWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters,
    private val storageStats: StorageStatsDataSource,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val device = storageStats.deviceStorage()
        // Either test alone marks storage low: a freeFraction of 0.08 is low whatever the bytes,
        // and 4,000,000,000 free bytes is low even at a fraction of 0.125.
        val isLow = device.freeFraction < LOW_FREE_FRACTION || device.freeBytes < LOW_FREE_BYTES

        val (title, body) = if (isLow) {
            applicationContext.getString(R.string.notif_low_title) to
                applicationContext.getString(R.string.notif_low_body, Formatters.formatBytes(device.freeBytes))
        } else {
            applicationContext.getString(R.string.notif_report_title) to
                applicationContext.getString(
                    R.string.notif_report_body,
                    Formatters.formatBytes(device.usedBytes),
                    Formatters.formatBytes(device.freeBytes),
                )
        }
        notify(title, body)
        // Success is returned even when notify posted nothing, so WorkManager never retries a run.
        return Result.success()
    }

    private fun notify(title: String, body: String) {
        if (!canNotify(applicationContext)) return

        val manager = applicationContext.getSystemService(NotificationManager::class.java) ?: return
        // This runs on every post; creating a channel whose ID already exists keeps the existing
        // channel's importance, so settings the user changed survive.
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                applicationContext.getString(R.string.notif_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT,
            ),
        )

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across runs, and
        // FLAG_IMMUTABLE is required on recent Android versions.
        val openApp = PendingIntent.getActivity(
            applicationContext,
            0,
            Intent(applicationContext, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_monochrome)
            .setContentTitle(title)
            .setContentText(body)
            .setContentIntent(openApp)
            .setAutoCancel(true)
            .build()

        // The fixed ID makes each run replace the previous notification instead of stacking new
        // ones.
        manager.notify(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val WORK_NAME = "storage_check"
        private const val CHANNEL_ID = "storage_alerts"
        private const val NOTIFICATION_ID = 1001

        // Storage counts as low below 10% free or under 5 GB free.
        private const val LOW_FREE_FRACTION = 0.10f
        /**
         * This is decimal gigabytes, five billion bytes, not 5 GiB.
         */
        private const val LOW_FREE_BYTES = 5_000_000_000L

        /**
         * Before Android 13 posting needs no runtime permission, so this returns true there.
         */
        fun canNotify(context: Context): Boolean =
            Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(
                context, Manifest.permission.POST_NOTIFICATIONS,
            ) == PackageManager.PERMISSION_GRANTED

        /** (Re)schedule the periodic check for [frequency], or cancel it for NEVER. */
        fun schedule(context: Context, frequency: AlertFrequency) {
            val workManager = WorkManager.getInstance(context)
            if (frequency == AlertFrequency.NEVER) {
                // Cancelling by unique name does nothing when no job is scheduled, so this branch
                // can run repeatedly.
                workManager.cancelUniqueWork(WORK_NAME)
                return
            }
            // The repeat interval comes from the frequency's whole days, e.g. a days value of 7
            // gives a weekly check.
            val request = PeriodicWorkRequest.Builder(
                StorageCheckWorker::class.java,
                frequency.days.toLong(),
                TimeUnit.DAYS,
            ).build()
            // UPDATE changes the spec of an already-enqueued job under the same name rather than
            // adding a second one.
            workManager.enqueueUniquePeriodicWork(
                WORK_NAME,
                ExistingPeriodicWorkPolicy.UPDATE,
                request,
            )
        }
    }
}
