/*
 * Shows MediaStore's trash using two flows from TrashViewModel: the list state, and a pending
 * consent request that ConsentPrompt shows and reports back through onConsentResult. Selection
 * mode follows from selectedIds being non-empty. It swaps the title for a selected count and size,
 * hides the empty action, and brings up a bottom bar with restore and delete forever. Emptying the
 * whole trash goes first through a local confirmation dialog held in confirmEmpty. The body picks
 * one of four states in a fixed order: unsupported, loading, empty, or the list.
 */
package com.ralmelin.spacelens.ui.trash

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.RestoreFromTrash
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.designsystem.SelectionAction
import com.ralmelin.spacelens.core.designsystem.SelectionActionRow
import com.ralmelin.spacelens.core.designsystem.TopBarTitle
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.ui.review.ConfirmDialog
import com.ralmelin.spacelens.ui.review.ConsentPrompt
import com.ralmelin.spacelens.ui.review.EmptyMessage
import com.ralmelin.spacelens.ui.review.FileRow
import com.ralmelin.spacelens.ui.review.SelectAllButton
import com.ralmelin.spacelens.ui.review.SelectionNavigationButton

/**
 * MediaStore's trash (Android 11+): the trashed media with the days each has left. Restore,
 * delete forever and empty the trash each go through the system consent prompt; the list reloads
 * once it is granted. Older Android shows only an explanation.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TrashScreen(
    onBack: () -> Unit,
    viewModel: TrashViewModel = hiltViewModel()
) {
    // Drives everything the screen shows, from the title and subtitle to the list and whether
    // actions are enabled.
    val state by viewModel.state.collectAsState()
    // A non-null value here is a request that the system prompt must answer before the view model
    // can go on.
    val pendingConsent by viewModel.pendingConsent.collectAsState()
    // Local flag for the empty-trash dialog; the view model never sees it.
    var confirmEmpty by remember { mutableStateOf(false) }

    // Composed outside the Scaffold and before it, so a consent request is shown whichever body
    // branch is active.
    ConsentPrompt(pendingConsent, viewModel::onConsentResult)

    val selectionMode = state.selectedIds.isNotEmpty()
    // The isNotEmpty guard keeps an empty trash from counting as all selected, since 0 selected
    // would equal 0 items.
    val allSelected = state.items.isNotEmpty() && state.selectedItems.size == state.items.size

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    when {
                        // In selection mode the title gives the count and combined size of the
                        // selection, for example 2 items and their formatted bytes.
                        selectionMode -> Text(
                            stringResource(R.string.review_selected, state.selectedIds.size, Formatters.formatBytes(state.selectedBytes)),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                        else -> TopBarTitle(
                            title = stringResource(R.string.trash_title),
                            subtitle = if (state.items.isEmpty()) null
                            else stringResource(R.string.trash_subtitle, state.items.size, Formatters.formatBytes(state.totalBytes))
                        )
                    }
                },
                navigationIcon = { SelectionNavigationButton(selectionMode, viewModel::clearSelection, onBack) },
                actions = {
                    if (state.items.isNotEmpty()) {
                        // Tapping Empty only raises the dialog flag; nothing is removed until the
                        // dialog confirms.
                        if (!selectionMode) {
                            TextButton(onClick = { confirmEmpty = true }, enabled = !state.busy) {
                                Text(stringResource(R.string.trash_empty_action), color = MaterialTheme.colorScheme.error)
                            }
                        }
                        // Shown whenever the trash has items, in and out of selection mode, so the
                        // user can select or clear all.
                        SelectAllButton(allSelected, viewModel::selectAll, viewModel::clearSelection)
                    }
                }
            )
        },
        bottomBar = {
            if (selectionMode) {
                // The bottom bar exists only while something is selected, and both actions are
                // disabled while the view model is busy.
                BottomAppBar {
                    SelectionActionRow {
                        SelectionAction(Icons.Outlined.RestoreFromTrash, stringResource(R.string.trash_restore), !state.busy, MaterialTheme.colorScheme.primary) {
                            viewModel.restoreSelected()
                        }
                        // The system prompt asks before deleting, so no dialog of our own here.
                        SelectionAction(Icons.Outlined.DeleteForever, stringResource(R.string.trash_delete_forever), !state.busy, MaterialTheme.colorScheme.error) {
                            viewModel.deleteSelectedForever()
                        }
                    }
                }
            }
        }
    ) { padding ->
        when {
            // Unsupported is checked first, so older Android gets the explanation and never a
            // spinner. The spinner shows only while loading with no items, so a reload keeps the
            // current list on screen.
            !state.supported -> EmptyMessage(stringResource(R.string.trash_title), stringResource(R.string.trash_unsupported), Modifier.padding(padding))
            state.loading && state.items.isEmpty() -> Box(Modifier.fillMaxSize().padding(padding), Alignment.Center) {
                CircularProgressIndicator()
            }
            // Reached only after a finished load on a supported system has found nothing.
            state.items.isEmpty() -> EmptyMessage(stringResource(R.string.empty_title), stringResource(R.string.trash_empty_state), Modifier.padding(padding))
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(vertical = 8.dp)
            ) {
                // A short explanatory note sits as the first row above the trashed files.
                item {
                    Text(
                        stringResource(R.string.trash_note),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                    )
                }
                // Trashed files cannot be opened, so a tap always toggles the row.
                items(state.items, key = { it.file.id }) { item ->
                    FileRow(
                        file = item.file,
                        checked = item.file.id in state.selectedIds,
                        onCheckedChange = { viewModel.toggle(item.file.id) },
                        onClick = { viewModel.toggle(item.file.id) },
                        onLongClick = { viewModel.toggle(item.file.id) },
                        trailing = { DaysLeft(item.daysLeft) }
                    )
                }
            }
        }
    }

    // The dialog shows the same count and size as the subtitle. Confirming calls emptyTrash, which
    // the comments above say goes on to the system consent prompt.
    if (confirmEmpty) {
        ConfirmDialog(
            title = stringResource(R.string.trash_empty_action),
            message = stringResource(R.string.trash_empty_confirm, state.items.size, Formatters.formatBytes(state.totalBytes)),
            confirmLabel = stringResource(R.string.trash_empty_action),
            onConfirm = viewModel::emptyTrash,
            onDismiss = { confirmEmpty = false }
        )
    }
}

/**
 * Maps 0 to the expires-today text and 1 to the singular text. Any other value, such as 5, goes
 * into the plural text with the number.
 */
@Composable
private fun DaysLeft(days: Int) {
    val text = when (days) {
        0 -> stringResource(R.string.trash_expires_today)
        1 -> stringResource(R.string.trash_day_left)
        else -> stringResource(R.string.trash_days_left, days)
    }
    // Items about to be purged are shown in the error colour.
    Text(
        text,
        style = MaterialTheme.typography.labelSmall,
        color = if (days <= 1) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
        modifier = Modifier.padding(horizontal = 8.dp)
    )
}
