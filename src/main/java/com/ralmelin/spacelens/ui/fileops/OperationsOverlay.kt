/*
 * Renders a floating stack of progress cards for copy and move operations held by the view model's
 * repository. The operation list is collected as Compose state, so the stack recomposes whenever
 * the repository publishes a new list. Each card gets three callbacks: hiding sets the operation's
 * hidden flag and dismissing removes it, both through the repository, while cancelling goes
 * through FileOpService with the current context. A card shows a progress bar and Hide/Cancel
 * buttons while its operation runs, and a single OK button once it is terminal.
 */
package com.ralmelin.spacelens.ui.fileops

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.DriveFileMove
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.data.fileops.FileOpService
import com.ralmelin.spacelens.data.fileops.FileOperation
import com.ralmelin.spacelens.data.fileops.OpStatus
import com.ralmelin.spacelens.data.fileops.OpType

/**
 * Lists every still-visible (non-hidden) file operation as a vertical stack
 * of [OperationCard]s; shows nothing when no operation is visible.
 */
@Composable
fun OperationsOverlay(
    modifier: Modifier = Modifier,
    viewModel: OperationsViewModel = hiltViewModel()
) {
    // Any change to the repository's operation list, such as new progress or a status change,
    // recomposes this overlay.
    val operations by viewModel.repository.operations.collectAsState()
    val context = LocalContext.current
    // Hidden operations stay in the repository and keep running, but they get no card; returning
    // early on an empty list keeps the padded Column out of the layout entirely.
    val visible = operations.filter { !it.hidden }
    if (visible.isEmpty()) return

    Column(
        modifier = modifier.padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Each callback captures its own op.id, so a button acts only on the operation its card
        // shows.
        visible.forEach { op ->
            OperationCard(
                op = op,
                onHide = { viewModel.repository.setHidden(op.id, true) },
                onCancel = { FileOpService.cancel(context, op.id) },
                onDismiss = { viewModel.repository.dismiss(op.id) }
            )
        }
    }
}

/**
 * Draws one operation as a full-width card; it only reads the FileOperation and reports clicks
 * through the three callbacks, leaving all state changes to the caller.
 */
@Composable
private fun OperationCard(
    op: FileOperation,
    onHide: () -> Unit,
    onCancel: () -> Unit,
    onDismiss: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
    ) {
        Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // DONE, FAILED and CANCELLED get a status icon; any other status shows the
                // operation type instead, a copy icon for COPY and a move icon for everything
                // else.
                val icon = when (op.status) {
                    OpStatus.DONE -> Icons.Outlined.CheckCircle
                    OpStatus.FAILED, OpStatus.CANCELLED -> Icons.Outlined.ErrorOutline
                    else -> if (op.type == OpType.COPY) Icons.Outlined.ContentCopy
                        else Icons.AutoMirrored.Outlined.DriveFileMove
                }
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary
                )
                Spacer(Modifier.width(10.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // The title depends only on the type, so a finished copy still reads as the
                    // copying title.
                    val title = if (op.type == OpType.COPY) R.string.ops_copying else R.string.ops_moving
                    Text(
                        text = stringResource(title),
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold
                    )
                    // In the running case the detail is filled with four values, e.g. filesDone 3
                    // of files.size 10, then copiedBytes and totalBytes passed through
                    // Formatters.formatBytes. DONE uses filesDone and FAILED uses failedCount.
                    val detail = when (op.status) {
                        OpStatus.DONE ->
                            stringResource(R.string.ops_done_detail, op.filesDone)
                        OpStatus.FAILED ->
                            stringResource(R.string.ops_failed_detail, op.failedCount)
                        OpStatus.CANCELLED -> stringResource(R.string.ops_cancelled)
                        else -> stringResource(
                            R.string.ops_progress,
                            op.filesDone,
                            op.files.size,
                            Formatters.formatBytes(op.copiedBytes),
                            Formatters.formatBytes(op.totalBytes)
                        )
                    }
                    Text(
                        text = detail,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // The progress bar and current file name appear only while the operation is not
            // terminal; the name is cut to one line with an ellipsis so long paths don't grow the
            // card.
            if (!op.isTerminal) {
                Spacer(Modifier.height(8.dp))
                LinearProgressIndicator(
                    progress = { op.progress },
                    modifier = Modifier.fillMaxWidth()
                )
                Text(
                    text = op.currentFileName,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 4.dp)
                )
            }

            Row(
                modifier = Modifier.align(Alignment.End),
                verticalAlignment = Alignment.Top
            ) {
                // A terminal card offers only OK, which dismisses it. A running card offers Hide,
                // which keeps the operation running, and Cancel, which asks the service to stop
                // it.
                if (op.isTerminal) {
                    TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_ok)) }
                } else {
                    TextButton(onClick = onHide) { Text(stringResource(R.string.action_hide)) }
                    TextButton(onClick = onCancel) { Text(stringResource(R.string.action_cancel)) }
                }
            }
        }
    }
}
