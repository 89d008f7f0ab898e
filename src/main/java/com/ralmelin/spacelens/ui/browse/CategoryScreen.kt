/*
 * Shows one category's files from CategoryViewModel's state, and sends every user action back to
 * the view model as a method call. The screen itself keeps only two pieces of local state: the
 * file being renamed and whether the delete confirmation is open. Selection is held in the view
 * model as a set of ids, and the list, grid, top bar and bottom bar all read it. A tap either
 * opens a file or toggles it, depending on whether anything is selected. Consent requests travel
 * from the view model's pendingConsent flow to ConsentPrompt, and their answers return through
 * onConsentResult.
 */
package com.ralmelin.spacelens.ui.browse

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.DriveFileMove
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.DriveFileRenameOutline
import androidx.compose.material.icons.outlined.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.designsystem.FileThumb
import com.ralmelin.spacelens.core.designsystem.SelectionAction
import com.ralmelin.spacelens.core.designsystem.SelectionActionRow
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.core.util.IntentUtils
import com.ralmelin.spacelens.domain.model.FileItem
import com.ralmelin.spacelens.ui.review.ConsentPrompt
import com.ralmelin.spacelens.ui.review.FileRow
import com.ralmelin.spacelens.ui.theme.chartAmber
import com.ralmelin.spacelens.ui.theme.chartCoral
import com.ralmelin.spacelens.ui.tools.MessagingApp

/**
 * The files of one Browse category (or of a messaging app's slice, e.g. "whatsapp_images") as a
 * list or a grid, with search, sort and favourites.
 *
 * A long press starts a selection, which swaps the top bar's title, offers Rename there for a
 * single file, and shows a bottom action bar with Share / Copy / Move / Trash / Delete. Copy and
 * move stage the selection and open the folder picker ([onPickDestination]), where the
 * operation starts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoryScreen(
    onBack: () -> Unit,
    onPickDestination: () -> Unit,
    viewModel: CategoryViewModel = hiltViewModel()
) {
    // Items, selection, sort, view mode, query, favourites and busy state all come from this one
    // collected snapshot.
    val state by viewModel.uiState.collectAsState()
    // Collected apart from uiState, and handed to ConsentPrompt below, which shows whatever
    // request it holds.
    val pendingConsent by viewModel.pendingConsent.collectAsState()
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }
    // Holds the file whose rename dialog is open; null means no dialog is shown.
    var renaming by remember { mutableStateOf<FileItem?>(null) }
    // Set only by the Delete action; the removal itself is requested from the dialog at the end of
    // this function.
    var confirmPermanentDelete by remember { mutableStateOf(false) }

    // A cancelled prompt reports false, which releases busy.
    ConsentPrompt(pendingConsent, viewModel::onConsentResult)
    MessagesAsSnackbars(viewModel.messages, snackbar)

    // As in the review list, selection mode lasts exactly while something is selected.
    val selectionMode = state.selectedIds.isNotEmpty()
    // The isNotEmpty guard stops an empty list from counting as all selected, since 0 items and 0
    // selected ids would otherwise compare equal. It compares counts, so 5 selected out of 5 items
    // reads as all selected.
    val allSelected = state.items.isNotEmpty() && state.selectedIds.size == state.items.size
    // Shared by long press, the checkbox and a tap in selection mode, so all three change the
    // selection the same way.
    val toggle = { file: FileItem -> viewModel.toggleSelect(file.id) }
    // Outside selection mode a tap opens the file; inside it, a tap toggles it.
    val open = { file: FileItem -> if (selectionMode) toggle(file) else IntentUtils.openFile(context, file) }

    // The subtitle counts every entry in state.items and sums their sizes, while the selection
    // title is built by BrowseTopBar from selectedIds and selectedBytes.
    Scaffold(
        topBar = {
            BrowseTopBar(
                title = categoryTitle(state.categoryKey),
                subtitle = stringResource(
                    R.string.browse_folder_items,
                    state.items.size,
                    Formatters.formatBytes(state.items.sumOf { it.sizeBytes })
                ),
                selectedCount = state.selectedIds.size,
                selectedBytes = state.selectedBytes,
                allSelected = allSelected,
                sort = state.sortMode,
                sortOptions = SortMode.entries,
                gridView = state.gridView,
                onBack = onBack,
                onSelectAll = viewModel::selectAll,
                onClearSelection = viewModel::clearSelection,
                onSort = viewModel::setSort,
                onToggleView = viewModel::toggleView,
                selectionActions = {
                    // Rename applies to exactly one file, so it shows only then.
                    state.selectedItems.singleOrNull()?.let { single ->
                        IconButton(onClick = { renaming = single }, enabled = !state.busy) {
                            Icon(Icons.Outlined.DriveFileRenameOutline, contentDescription = stringResource(R.string.action_rename))
                        }
                    }
                }
            )
        },
        bottomBar = {
            if (selectionMode) {
                // Shown only while something is selected, so clearing the selection also removes
                // the action bar.
                BottomAppBar {
                    // Every action but Share waits while a removal, rename or copy is running.
                    val idle = !state.busy
                    SelectionActionRow {
                        SelectionAction(Icons.Outlined.Share, stringResource(R.string.action_share), true, MaterialTheme.colorScheme.primary) {
                            // Receives the selected FileItem objects themselves, not their ids.
                            IntentUtils.shareFiles(context, state.selectedItems)
                        }
                        SelectionAction(Icons.Outlined.ContentCopy, stringResource(R.string.action_copy), idle, MaterialTheme.colorScheme.primary) {
                            // Staged before navigating, so the view model already holds the
                            // selection and the chosen mode when the picker opens.
                            viewModel.stageOperation(move = false)
                            onPickDestination()
                        }
                        SelectionAction(Icons.AutoMirrored.Outlined.DriveFileMove, stringResource(R.string.action_move), idle, MaterialTheme.colorScheme.primary) {
                            // Same as Copy except for move = true, which the view model keeps
                            // along with the staged selection.
                            viewModel.stageOperation(move = true)
                            onPickDestination()
                        }
                        // The Trash action exists only when the view model reports trash support;
                        // otherwise permanent delete is the only removal offered.
                        if (viewModel.supportsTrash) {
                            SelectionAction(Icons.Outlined.DeleteOutline, stringResource(R.string.action_trash), idle, chartAmber) {
                                viewModel.requestRemoval(moveToTrash = true)
                            }
                        }
                        // Permanent delete goes through the confirmation dialog first.
                        SelectionAction(Icons.Outlined.DeleteForever, stringResource(R.string.action_delete), idle, MaterialTheme.colorScheme.error) {
                            // Only opens the confirmation; nothing is removed until the dialog's
                            // confirm button is pressed.
                            confirmPermanentDelete = true
                        }
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            // Every keystroke goes straight to setQuery, and the list shows whatever items the
            // view model publishes back.
            SearchField(state.query, viewModel::setQuery)
            if (state.busy) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            // The empty check comes first, so an empty category shows the note in both grid and
            // list mode.
            when {
                state.items.isEmpty() -> EmptyNote(stringResource(R.string.browse_empty))
                // Adaptive fits as many columns of at least 104 dp as the width allows. On a 360
                // dp screen, 24 dp of padding leaves 336 dp; three columns need 3 × 104 + 2 × 8 =
                // 328 dp and fit, while four would need 440 dp, so three are used.
                state.gridView -> LazyVerticalGrid(
                    columns = GridCells.Adaptive(minSize = 104.dp),
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keyed by file id, so a cell keeps its item state when a new sort order
                    // reshuffles the list.
                    items(state.items, key = { it.id }) { file ->
                        FileCell(
                            file = file,
                            checked = file.id in state.selectedIds,
                            favorite = file.id in state.favoriteIds,
                            selectionMode = selectionMode,
                            onClick = { open(file) },
                            onLongClick = { toggle(file) },
                            onFavorite = { viewModel.toggleFavorite(file) }
                        )
                    }
                }
                else -> LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                    // Keyed by id as in the grid. Here the row's checkbox, its long press and a
                    // tap in selection mode all go through toggle.
                    items(state.items, key = { it.id }) { file ->
                        FileRow(
                            file = file,
                            checked = file.id in state.selectedIds,
                            onCheckedChange = { toggle(file) },
                            onClick = { open(file) },
                            onLongClick = { toggle(file) },
                            selectionMode = selectionMode,
                            trailing = {
                                FavoriteButton(file.id in state.favoriteIds) { viewModel.toggleFavorite(file) }
                            }
                        )
                    }
                }
            }
        }
    }

    // NameDialog calls onDismiss before onConfirm, so renaming is already null when
    // viewModel.rename runs. The field starts with the file's display name.
    renaming?.let { file ->
        NameDialog(
            title = stringResource(R.string.action_rename),
            label = stringResource(R.string.fm_name_hint),
            confirmLabel = stringResource(R.string.action_rename),
            onDismiss = { renaming = null },
            initial = file.displayName
        ) { name -> viewModel.rename(file, name) }
    }

    if (confirmPermanentDelete) {
        // Count and size come from the current selection. DeleteConfirmDialog closes itself before
        // calling onConfirm, so the flag is reset before the removal is requested.
        DeleteConfirmDialog(state.selectedIds.size, state.selectedBytes, onDismiss = { confirmPermanentDelete = false }) {
            viewModel.requestRemoval(moveToTrash = false)
        }
    }
}

/**
 * Title for a category key: its Browse tile's label, after the messaging app's name for keys such
 * as "whatsapp_images". A key that matches neither is shown as it is.
 */
@Composable
private fun categoryTitle(key: String): String {
    // Requiring the "_" stops an app key from matching a longer word: an app key "tele" would
    // match "tele" and "tele_images" but not "telegram_images".
    val app = MessagingApp.entries.firstOrNull { key == it.key || key.startsWith(it.key + "_") }
    // substringAfter keeps the whole key when it has no '_', so "images" finds its own tile.
    val tile = categoryTiles.firstOrNull { it.key == key.substringAfter('_') }
    // If both labels are found they are joined as "App · Tile", and if only one is found it stands
    // alone. With neither, the list is empty, the join gives an empty string, and ifEmpty falls
    // back to the raw key.
    return listOfNotNull(app?.let { stringResource(it.labelRes) }, tile?.let { stringResource(it.labelRes) })
        .joinToString(" · ")
        .ifEmpty { key }
}

@Composable
private fun FavoriteButton(favorite: Boolean, onClick: () -> Unit) {
    IconButton(onClick = onClick) {
        // The icon and tint reflect the current state, while the description names what the tap
        // will do: unfavourite when favourite, favourite otherwise.
        Icon(
            if (favorite) Icons.Outlined.Favorite else Icons.Outlined.FavoriteBorder,
            contentDescription = stringResource(if (favorite) R.string.action_unfavorite else R.string.action_favorite),
            tint = if (favorite) chartCoral else MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** Grid cell: a square thumbnail with the name and the favourite toggle below it. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun FileCell(
    file: FileItem,
    checked: Boolean,
    favorite: Boolean,
    selectionMode: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onFavorite: () -> Unit
) {
    // The whole cell, thumbnail and name included, takes tap and long press; onLongClick is the
    // screen's toggle.
    Column(modifier = Modifier.combinedClickable(onClick = onClick, onLongClick = onLongClick)) {
        Box {
            // The cell's width wins over the requested size, so the thumbnail fills its column.
            FileThumb(file, modifier = Modifier.fillMaxWidth().aspectRatio(1f), size = 104.dp)
            if (selectionMode) {
                // Appears only in selection mode, and reuses onLongClick, so ticking the box
                // toggles the file exactly as a long press does.
                Checkbox(checked = checked, onCheckedChange = { onLongClick() }, modifier = Modifier.align(Alignment.TopEnd))
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weight lets the name take the room left after the favourite button, so long
            // names are cut with an ellipsis instead of pushing the button off the cell.
            Text(
                file.displayName,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            FavoriteButton(favorite, onFavorite)
        }
    }
}
