/*
 * Runs copy and move jobs in a foreground service. start() passes an operation id, onStartCommand
 * puts it on an unbounded channel, and a single coroutine worker takes ids off the channel and
 * calls runOperation for each one in turn. Progress, cancel requests and the hidden flag live in
 * OperationsRepository, which the service reads and updates while the copy runs. The Cancel and
 * Hide buttons on the notification send intents back to this service, and those intents only set
 * repository flags. The copy loop checks the cancel flag between files and between buffer reads,
 * and the service stops once every operation is terminal.
 */
package com.ralmelin.spacelens.data.fileops

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.ralmelin.spacelens.MainActivity
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.data.repository.StorageRepository
import com.ralmelin.spacelens.domain.model.FileItem
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Foreground service that executes queued copy/move operations one at a time.
 *
 * Source files are streamed from their content URIs into plain java.io.File
 * destinations inside the target directory. We then trigger a MediaScanner so
 * the copies show up in gallery/file managers.
 */
@AndroidEntryPoint
class FileOpService : Hilt_FileOpService() {

    /**
     * The per-operation state store: supplies the file list and cancel flag and receives progress
     * through copy-on-update lambdas.
     */
    @Inject lateinit var repository: OperationsRepository
    @Inject lateinit var storageRepository: StorageRepository

    /**
     * The IO dispatcher is used because the worker does blocking stream reads and file writes.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Unbounded capacity means trySend in onStartCommand is never refused for lack of room; ids
     * wait here until the worker reaches them.
     */
    private val queue = Channel<Int>(Channel.UNLIMITED)
    /**
     * Set once so repeated start commands do not launch a second consumer, which would run
     * operations concurrently.
     */
    private var workerStarted = false

    companion object {
        const val ACTION_CANCEL = "com.ralmelin.spacelens.action.CANCEL_OP"
        const val ACTION_HIDE = "com.ralmelin.spacelens.action.HIDE_OP"
        const val EXTRA_OP_ID = "op_id"
        const val EXTRA_SHOW_OPERATIONS = "show_operations"

        private const val CHANNEL_ID = "file_operations"
        /**
         * All progress notifications share this id, so the ongoing notification shows whichever
         * operation posted last.
         */
        private const val FOREGROUND_ID = 4200
        /**
         * Terminal notifications use this base plus the operation id, e.g. op 7 posts as 4307, so
         * results pile up instead of replacing each other or the progress notification at 4200.
         */
        private const val TERMINAL_ID_BASE = 4300
        /**
         * 256 KiB per read; this is also how often copiedBytes is updated and cancellation is
         * checked inside a file.
         */
        private const val BUFFER_SIZE = 256 * 1024
        private const val NOTIFY_INTERVAL_MS = 500L

        /**
         * Because startForegroundService is used, onStartCommand must reach startForeground, which
         * it does whenever the id is found in the repository.
         */
        fun start(context: Context, opId: Int) {
            val intent = Intent(context, FileOpService::class.java)
                .putExtra(EXTRA_OP_ID, opId)
            ContextCompat.startForegroundService(context, intent)
        }

        /**
         * Only reaches requestCancel; the worker notices the flag at its next check.
         */
        fun cancel(context: Context, opId: Int) {
            context.startService(
                Intent(context, FileOpService::class.java)
                    .setAction(ACTION_CANCEL)
                    .putExtra(EXTRA_OP_ID, opId)
            )
        }
    }

    override fun onCreate() {
        super.onCreate()
        createChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Defaults to -1 when the extra is absent, and only positive ids are handled below.
        val opId = intent?.getIntExtra(EXTRA_OP_ID, -1) ?: -1
        when (intent?.action) {
            ACTION_CANCEL -> {
                repository.requestCancel(opId)
                return START_NOT_STICKY
            }
            ACTION_HIDE -> {
                // Keep the operation running, just hide its live view.
                repository.setHidden(opId, true)
                return START_NOT_STICKY
            }
        }
        if (opId > 0) {
            val op = repository.get(opId)
            if (op != null) {
                // Each new start swaps in the newly queued op's progress, even while an earlier op
                // is still copying; the worker's next throttled update overwrites it.
                startForeground(FOREGROUND_ID, buildProgressNotification(op))
                queue.trySend(opId)
                ensureWorker()
            }
        }
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    private fun ensureWorker() {
        if (workerStarted) return
        workerStarted = true
        scope.launch {
            // With one consumer, operations run strictly in queue order; when the channel is empty
            // the loop suspends until another id arrives.
            for (opId in queue) {
                runOperation(opId)
                // Stop the service once everything is finished.
                if (repository.operations.value.all { it.isTerminal }) break
            }
            // Reached after the break, once every operation in the repository is terminal.
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }
    }

    private suspend fun runOperation(opId: Int) {
        // An id that has vanished from the repository is skipped without a status change.
        val op = repository.get(opId) ?: return
        repository.update(opId) { it.copy(status = OpStatus.RUNNING) }

        val destDir = File(op.destDir)
        val createdFiles = mutableListOf<File>()
        val copiedSources = mutableListOf<FileItem>() // for move: delete these sources
        var copiedBytes = 0L
        var filesDone = 0
        var failedCount = 0
        var cancelled = false
        // Starting at 0 makes the first chunk of the operation post a notification immediately.
        var lastNotify = 0L

        for (item in op.files) {
            // Checked before each file; files already finished are still undone by the rollback
            // below.
            if (repository.isCancelRequested(opId)) { cancelled = true; break }
            repository.update(opId) { it.copy(currentFileName = item.displayName) }

            val dest = uniqueDestination(destDir, item.displayName)
            var itemOk = false
            try {
                // Registered before the stream opens, so a partial file left by cancellation is
                // also rolled back.
                createdFiles += dest
                contentResolver.openInputStream(item.uri)?.use { input ->
                    dest.outputStream().use { output ->
                        val buf = ByteArray(BUFFER_SIZE)
                        while (true) {
                            if (repository.isCancelRequested(opId)) { cancelled = true; break }
                            val read = input.read(buf)
                            if (read < 0) break
                            output.write(buf, 0, read)
                            copiedBytes += read
                            // The repository gets every chunk, while the notification is
                            // throttled, e.g. with chunks every 100 ms only about every sixth one
                            // reposts.
                            repository.update(opId) { it.copy(copiedBytes = copiedBytes) }
                            val now = System.currentTimeMillis()
                            if (now - lastNotify > NOTIFY_INTERVAL_MS) {
                                lastNotify = now
                                repository.get(opId)?.let {
                                    notifyManager().notify(FOREGROUND_ID, buildProgressNotification(it))
                                }
                            }
                        }
                    }
                } ?: throw IllegalStateException("Cannot open ${item.displayName}")
                // Cancelled mid-file: the partial copy stays in createdFiles and is rolled back below.
                if (cancelled) break
                MediaScannerConnection.scanFile(this, arrayOf(dest.path), null, null)
                copiedSources += item
                itemOk = true
            } catch (e: Exception) {
                // Any exception, including the null-stream case, discards the partial copy and
                // removes it from rollback tracking; the file counts as failed and the loop moves
                // on.
                runCatching { dest.delete() }
                createdFiles.remove(dest)
            }
            if (itemOk) filesDone++ else failedCount++
            repository.update(opId) { it.copy(filesDone = filesDone, failedCount = failedCount) }
        }

        // Cancelled: roll back anything we created at the destination.
        if (cancelled) {
            // Deletes fully copied files too, not just the interrupted one, then rescans each path
            // so media indexes drop them.
            createdFiles.forEach { f ->
                runCatching { f.delete() }
                MediaScannerConnection.scanFile(this, arrayOf(f.path), null, null)
            }
        }

        // Move: remove the originals that were successfully copied.
        if (!cancelled && op.type == OpType.MOVE && failedCount == 0) {
            // Runs only if no file failed; a single failure keeps every original, leaving the job
            // with a copy at the destination and the source still in place.
            copiedSources.forEach { src ->
                runCatching {
                    // Both the file path and the content URI are deleted, so the original
                    // disappears from disk and from the provider's index; an original still on
                    // disk afterwards counts as failed.
                    File(src.path).delete()
                    contentResolver.delete(src.uri, null, null)
                }
                // Any original that survived deletion raises failedCount, which turns the final
                // status into FAILED.
                if (File(src.path).exists()) failedCount++
            }
        }

        // Cancellation wins over failures, e.g. 2 failed files then a cancel ends as CANCELLED.
        val finalStatus = when {
            cancelled -> OpStatus.CANCELLED
            failedCount > 0 -> OpStatus.FAILED
            else -> OpStatus.DONE
        }
        // Clearing hidden brings a hidden operation back into view once it finishes.
        repository.update(opId) { it.copy(status = finalStatus, hidden = false, failedCount = failedCount) }
        // A refresh error is swallowed so the terminal notification is still posted.
        runCatching { storageRepository.refresh() }

        val finished = repository.get(opId)
        if (finished != null) notifyManager().notify(TERMINAL_ID_BASE + opId, buildTerminalNotification(finished))
    }

    /** Copy into target dir, auto-renaming on name collision ("name (1).ext"). */
    private fun uniqueDestination(dir: File, name: String): File {
        var candidate = File(dir, name)
        if (!candidate.exists()) return candidate
        // "clip.mp4" with "clip.mp4" taken tries "clip (1).mp4", then "clip (2).mp4"; "README" has
        // no dot, so base is the whole name and the result is "README (1)".
        val base = name.substringBeforeLast('.', name)
        val ext = name.substringAfterLast('.', "")
        var i = 1
        while (candidate.exists()) {
            candidate = File(dir, if (ext.isEmpty()) "$base ($i)" else "$base ($i).$ext")
            i++
        }
        return candidate
    }

    // --- notifications --------------------------------------------------

    private fun notifyManager() =
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Runs in onCreate, before any notification uses CHANNEL_ID; the low importance keeps progress
     * updates silent.
     */
    private fun createChannel() {
        notifyManager().createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                getString(R.string.notif_ops_channel),
                NotificationManager.IMPORTANCE_LOW
            )
        )
    }

    private fun openAppIntent(): PendingIntent {
        val intent = Intent(this, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra(EXTRA_SHOW_OPERATIONS, true)
        // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent
        // that opens the operations view.
        return PendingIntent.getActivity(
            this, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun serviceAction(action: String, opId: Int): PendingIntent {
        val intent = Intent(this, FileOpService::class.java)
            .setAction(action).putExtra(EXTRA_OP_ID, opId)
        // The op id as request code keeps each operation's buttons separate; Hide and Cancel
        // differ by action, so they do not collide either.
        return PendingIntent.getService(
            this, opId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun buildProgressNotification(op: FileOperation): Notification {
        val title = getString(if (op.type == OpType.COPY) R.string.ops_copying else R.string.ops_moving)
        // Progress is scaled against a maximum of 100, e.g. 0.42 shows 42; a zero totalBytes shows
        // an indeterminate bar instead.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(op.currentFileName)
            .setProgress(100, (op.progress * 100f).toInt(), op.totalBytes == 0L)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(openAppIntent())
            .addAction(0, getString(R.string.ops_hide), serviceAction(ACTION_HIDE, op.id))
            .addAction(0, getString(R.string.ops_cancel), serviceAction(ACTION_CANCEL, op.id))
            .build()
    }

    private fun buildTerminalNotification(op: FileOperation): Notification {
        val title = getString(if (op.type == OpType.COPY) R.string.ops_copying else R.string.ops_moving)
        // Any status other than DONE or CANCELLED shows the failed text with failedCount.
        val text = when (op.status) {
            OpStatus.DONE -> getString(R.string.ops_done_detail, op.filesDone)
            OpStatus.CANCELLED -> getString(R.string.ops_cancelled)
            else -> getString(R.string.ops_failed_detail, op.failedCount)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(openAppIntent())
            .build()
    }

    override fun onDestroy() {
        // Cancels the worker coroutine and any operation it is running.
        scope.cancel()
        super.onDestroy()
    }
}
