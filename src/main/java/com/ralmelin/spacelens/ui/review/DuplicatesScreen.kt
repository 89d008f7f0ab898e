package com.ralmelin.spacelens.ui.review

import android.app.Activity
import android.content.IntentSender
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.designsystem.SelectionActionRow
import com.ralmelin.spacelens.core.designsystem.TopBarTitle
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.ui.theme.chartGreen

/**
 * Duplicate groups found by the duplicate scan. Every copy but one of each group starts selected,
 * so the bottom bar can remove the extra copies at once; a group can never have all its copies
 * selected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DuplicatesScreen(
    onBack: () -> Unit,
    viewModel: DuplicatesViewModel = hiltViewModel()
) {
    val state by viewModel.uiState.collectAsState()
    val pendingConsent by viewModel.pendingConsent.collectAsState()
    var confirmPermanentDelete by remember { mutableStateOf(false) }

    ConsentPrompt(pendingConsent, viewModel::onConsentResult)

    // All selected means every copy but one in each group, the most the view model allows.
    val selectable = state.groups.sumOf { it.files.size - 1 }
    val allSelected = selectable > 0 && state.selectedIds.size == selectable

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    // With a selection the subtitle tells what would be removed; otherwise what
                    // could be recovered. While scanning there are no figures yet.
                    TopBarTitle(
                        title = stringResource(R.string.clean_duplicates),
                        subtitle = when {
                            state.scanning -> null
                            state.selectedIds.isNotEmpty() -> stringResource(
                                R.string.review_selected, state.selectedIds.size, Formatters.formatBytes(state.selectedBytes)
                            )
                            else -> stringResource(
                                R.string.duplicates_subtitle, state.groups.size,
                                Formatters.formatBytes(state.groups.sumOf { it.recoverableBytes })
                            )
                        }
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
                    }
                },
                actions = {
                    if (state.groups.isNotEmpty()) {
                        SelectAllButton(allSelected, viewModel::selectAll, viewModel::clearSelection)
                    }
                }
            )
        },
        bottomBar = {
            if (state.selectedIds.isNotEmpty()) {
                BottomAppBar {
                    SelectionActionRow {
                        RemovalActions(viewModel.supportsTrash, !state.deleting, { viewModel.requestRemoval(moveToTrash = true) }) {
                            confirmPermanentDelete = true
                        }
                    }
                }
            }
        }
    ) { padding ->
        when {
            state.scanning -> Column(
                modifier = Modifier.fillMaxSize().padding(padding),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
                Spacer(Modifier.height(12.dp))
                Text(stringResource(R.string.clean_duplicates_scanning), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            state.groups.isEmpty() -> EmptyMessage(
                stringResource(R.string.empty_title), stringResource(R.string.empty_duplicates), Modifier.padding(padding)
            )
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                item {
                    Text(
                        stringResource(R.string.duplicates_auto_note) + " " + stringResource(R.string.duplicates_keep_hint),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                    )
                }
                state.groups.forEachIndexed { index, group ->
                    item(key = group.hash) {
                        Column(Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp)) {
                            Text(
                                stringResource(R.string.duplicates_group_index, index + 1),
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.SemiBold
                            )
                            Text(
                                stringResource(
                                    R.string.duplicates_group_header, group.files.size,
                                    Formatters.formatBytes(group.recoverableBytes)
                                ),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                    // A tap toggles the copy; the view model refuses to select a group's last
                    // unselected copy, which keeps its badge.
                    items(group.files, key = { "${group.hash}/${it.id}" }) { file ->
                        val checked = file.id in state.selectedIds
                        FileRow(
                            file = file,
                            checked = checked,
                            onCheckedChange = { viewModel.toggle(group.hash, file.id) },
                            onClick = { viewModel.toggle(group.hash, file.id) },
                            trailing = { if (!checked) KeepBadge() }
                        )
                    }
                }
            }
        }
    }

    if (confirmPermanentDelete) {
        ConfirmDialog(
            title = stringResource(R.string.delete_confirm_title),
            message = stringResource(
                R.string.delete_confirm_message, state.selectedIds.size, Formatters.formatBytes(state.selectedBytes)
            ),
            confirmLabel = stringResource(R.string.action_delete_forever),
            onConfirm = { viewModel.requestRemoval(moveToTrash = false) },
            onDismiss = { confirmPermanentDelete = false }
        )
    }
}

@Composable
private fun KeepBadge() {
    Box(
        Modifier
            .padding(horizontal = 8.dp)
            .background(chartGreen.copy(alpha = 0.14f), RoundedCornerShape(8.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp)
    ) {
        Text(stringResource(R.string.duplicates_keep_badge), color = chartGreen, style = MaterialTheme.typography.labelMedium)
    }
}

/**
 * Launches the system consent prompt for [sender], once per new sender, and reports whether it was
 * granted; only RESULT_OK counts as granted.
 */
@Composable
internal fun ConsentPrompt(sender: IntentSender?, onResult: (Boolean) -> Unit) {
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
        onResult(result.resultCode == Activity.RESULT_OK)
    }
    sender?.let {
        LaunchedEffect(it) { launcher.launch(IntentSenderRequest.Builder(it).build()) }
    }
}

/** Confirmation before an irreversible removal; confirming dismisses the dialog first. */
@Composable
internal fun ConfirmDialog(
    title: String,
    message: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { Text(message) },
        confirmButton = {
            TextButton(onClick = {
                onDismiss()
                onConfirm()
            }) { Text(confirmLabel, color = MaterialTheme.colorScheme.error) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
        }
    )
}

/** A centred title and explanation in place of an empty list. */
@Composable
internal fun EmptyMessage(title: String, text: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}
