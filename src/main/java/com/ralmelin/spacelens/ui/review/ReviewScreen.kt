/*
 * Builds the Compose screen where the user reviews one category of files, picks some and shares or
 * removes them. ReviewScreen reads uiState and pendingConsent from ReviewViewModel and draws from
 * them; the selection lives in the view model as selectedIds, and every tap, chip and action calls
 * back into it. Selection mode has no flag of its own: it is on whenever selectedIds is not empty,
 * so clearing the selection ends it. Moving to trash calls requestRemoval at once. Deleting
 * forever first sets a local flag that opens a confirmation dialog, and only its confirm button
 * calls requestRemoval.
 */
package com.ralmelin.spacelens.ui.review

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.DeleteForever
import androidx.compose.material.icons.outlined.DeleteOutline
import androidx.compose.material.icons.outlined.Deselect
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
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
import com.ralmelin.spacelens.core.designsystem.TopBarTitle
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.core.util.IntentUtils
import com.ralmelin.spacelens.domain.model.FileItem
import com.ralmelin.spacelens.ui.theme.chartAmber
import kotlin.text.substringAfterLast

/**
 * Shared review list for the four storage categories.
 *
 * Selection mode swaps the top bar's title and actions and shows a bottom action
 * bar with Share / Move to Trash / Delete Forever.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReviewScreen(
    onBack: () -> Unit,
    viewModel: ReviewViewModel = hiltViewModel()
) {
    // collectAsState makes the screen recompose on each new uiState and pendingConsent value.
    val state by viewModel.uiState.collectAsState()
    val pendingConsent by viewModel.pendingConsent.collectAsState()
    val context = LocalContext.current
    // Kept with remember, not rememberSaveable, so an open confirmation dialog closes after a
    // configuration change such as rotation.
    var confirmPermanentDelete by remember { mutableStateOf(false) }

    // Only RESULT_OK counts as granted; a cancelled or dismissed prompt reports false to the view
    // model. The prompt launches once per new pending request, not again on recomposition.
    ConsentPrompt(pendingConsent, viewModel::onConsentResult)

    // This when is used as a value and has no else, so every ReviewType needs a branch. A new type
    // will not compile until it also gets a title here and branches in FilterChips and EmptyState.
    val titleRes = when (state.type) {
        ReviewType.LARGE -> R.string.clean_large_files
        ReviewType.SCREENSHOTS -> R.string.clean_screenshots
        ReviewType.DOWNLOADS -> R.string.clean_old_downloads
        ReviewType.APKS -> R.string.clean_apks
    }
    // Selection mode starts with the first selected item and ends when the last one is cleared.
    val selectionMode = state.selectedIds.isNotEmpty()
    // The isNotEmpty guard matters because an empty list with no selection has 0 == 0. Without it,
    // that case would count as all selected and show the deselect icon. With 3 items and 3
    // selected ids the result is true; with 2 selected it is false.
    val allSelected = state.items.isNotEmpty() && state.selectedIds.size == state.items.size

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    if (selectionMode) {
                        // The selection count and total size come from selectedIds and
                        // selectedBytes. The list's own size and count are not used here.
                        Text(
                            stringResource(
                                R.string.review_selected,
                                state.selectedIds.size,
                                Formatters.formatBytes(state.selectedBytes)
                            ),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    } else {
                        // The subtitle sums sizeBytes over every listed item on each
                        // recomposition. Items (5 MB, 20 MB) give a count of 2 and a total of 25
                        // MB, formatted by Formatters.formatBytes.
                        TopBarTitle(
                            title = stringResource(titleRes),
                            subtitle = stringResource(
                                R.string.review_subtitle,
                                state.items.size,
                                Formatters.formatBytes(state.items.sumOf { it.sizeBytes })
                            )
                        )
                    }
                },
                navigationIcon = { SelectionNavigationButton(selectionMode, viewModel::clearSelection, onBack) },
                actions = {
                    if (state.items.isNotEmpty()) {
                        // Select-all is hidden for an empty list, where there would be nothing to
                        // select.
                        SelectAllButton(allSelected, viewModel::selectAll, viewModel::clearSelection)
                    }
                }
            )
        },
        bottomBar = {
            // The trash action is offered only where the view model supports it.
            if (selectionMode) {
                BottomAppBar {
                    SelectionActionRow {
                        SelectionAction(Icons.Outlined.Share, stringResource(R.string.action_share), tint = MaterialTheme.colorScheme.primary) {
                            // Shares the items in state.selectedItems, launched from the
                            // composition's Context.
                            IntentUtils.shareFiles(context, state.selectedItems)
                        }
                        // Both removal buttons are disabled while state.deleting is true, so a
                        // second removal cannot start during one already running. Trash calls
                        // requestRemoval directly. Delete forever only raises the dialog flag.
                        RemovalActions(viewModel.supportsTrash, !state.deleting, { viewModel.requestRemoval(moveToTrash = true) }) {
                            confirmPermanentDelete = true
                        }
                    }
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            // Draws nothing for types that have no filters.
            FilterChips(state, viewModel)

            // Note shown only for a non-empty APK list.
            if (state.type == ReviewType.APKS && state.items.isNotEmpty()) {
                Text(
                    stringResource(R.string.apk_delete_note),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)
                )
            }

            if (state.items.isEmpty()) {
                // The empty message replaces the list entirely, and the filter chips above stay
                // visible.
                EmptyState(state.type)
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                    // Rows are keyed by file id, so a row keeps its state and checkbox when
                    // filtering or deletion changes the list.
                    items(state.items, key = { it.id }) { file ->
                        val checked = file.id in state.selectedIds
                        // Outside selection mode a tap opens the file, and a long press toggles
                        // it, which starts selection mode. Inside selection mode a tap also
                        // toggles. The checkbox appears only in selection mode.
                        FileRow(
                            file = file,
                            checked = checked,
                            onCheckedChange = { viewModel.toggle(file.id) },
                            onClick = {
                                if (state.selectedIds.isNotEmpty()) viewModel.toggle(file.id)
                                else IntentUtils.openFile(context, file)
                            },
                            onLongClick = { viewModel.toggle(file.id) },
                            selectionMode = state.selectedIds.isNotEmpty()
                        )
                    }
                }
            }
        }
    }

    // Confirmation before permanent deletion.
    if (confirmPermanentDelete) {
        // The message reads the current selection each time it is drawn. Confirming closes the
        // dialog before requesting removal with moveToTrash = false.
        AlertDialog(
            onDismissRequest = { confirmPermanentDelete = false },
            title = { Text(stringResource(R.string.delete_forever_warning)) },
            text = {
                Text(
                    stringResource(
                        R.string.delete_confirm_message,
                        state.selectedIds.size,
                        Formatters.formatBytes(state.selectedBytes)
                    )
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    confirmPermanentDelete = false
                    viewModel.requestRemoval(moveToTrash = false)
                }) { Text(stringResource(R.string.action_delete_forever), color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = {
                TextButton(onClick = { confirmPermanentDelete = false }) { Text(stringResource(R.string.action_cancel)) }
            }
        )
    }
}

/**
 * Shared back button for the top bar. In selection mode it shows a close icon and clears the
 * selection instead of calling onBack, so leaving the selection does not leave the screen.
 */
@Composable
internal fun SelectionNavigationButton(selectionMode: Boolean, onClearSelection: () -> Unit, onBack: () -> Unit) {
    IconButton(onClick = { if (selectionMode) onClearSelection() else onBack() }) {
        Icon(
            if (selectionMode) Icons.Outlined.Close else Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = stringResource(
                if (selectionMode) R.string.action_cancel else R.string.action_back
            )
        )
    }
}

/** Move to Trash (only where [supportsTrash]) and Delete Forever, for a [SelectionActionRow]. */
@Composable
internal fun RemovalActions(supportsTrash: Boolean, enabled: Boolean, onTrash: () -> Unit, onDeleteForever: () -> Unit) {
    if (supportsTrash) {
        // chartAmber tints trash apart from the error color used for permanent deletion.
        SelectionAction(Icons.Outlined.DeleteOutline, stringResource(R.string.action_trash), enabled, chartAmber, onTrash)
    }
    SelectionAction(Icons.Outlined.DeleteForever, stringResource(R.string.action_delete_forever), enabled, MaterialTheme.colorScheme.error, onDeleteForever)
}

/**
 * A single icon button that switches its role. When allSelected is true it shows Deselect and
 * clears the selection; otherwise it shows Checklist and selects all.
 */
@Composable
internal fun SelectAllButton(allSelected: Boolean, onSelectAll: () -> Unit, onClearSelection: () -> Unit) {
    IconButton(onClick = { if (allSelected) onClearSelection() else onSelectAll() }) {
        Icon(
            if (allSelected) Icons.Outlined.Deselect else Icons.Outlined.Checklist,
            contentDescription = stringResource(
                if (allSelected) R.string.action_deselect_all else R.string.action_select_all
            )
        )
    }
}

/**
 * The chip position is the value passed to setFilter and compared with state.filterIndex, so each
 * label list's order must match the filter order the view model expects. For SCREENSHOTS, tapping
 * the third chip calls setFilter(2), and that chip shows as selected once filterIndex becomes 2.
 */
@Composable
private fun FilterChips(state: ReviewUiState, viewModel: ReviewViewModel) {
    val labels = when (state.type) {
        ReviewType.LARGE -> listOf(
            stringResource(R.string.filter_over_100mb),
            stringResource(R.string.filter_over_500mb),
            stringResource(R.string.filter_over_1gb)
        )
        ReviewType.SCREENSHOTS -> listOf(
            stringResource(R.string.filter_all),
            stringResource(R.string.filter_older_3_months),
            stringResource(R.string.filter_older_6_months),
            stringResource(R.string.filter_older_1_year)
        )
        ReviewType.DOWNLOADS -> listOf(
            stringResource(R.string.filter_older_30_days),
            stringResource(R.string.filter_older_90_days)
        )
        ReviewType.APKS -> emptyList()
    }
    // APKS has no labels, so no empty chip row takes up space.
    if (labels.isEmpty()) return
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        items(labels.size) { index ->
            FilterChip(
                selected = state.filterIndex == index,
                onClick = { viewModel.setFilter(index) },
                label = { Text(labels[index]) }
            )
        }
    }
}

/**
 * A file row that shows a thumbnail, then name and metadata, then an optional trailing slot and
 * the checkbox. With the defaults (onLongClick null, selectionMode true) the checkbox always shows
 * and a long press does nothing.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FileRow(
    file: FileItem,
    checked: Boolean,
    onCheckedChange: () -> Unit,
    onClick: () -> Unit,
    onLongClick: (() -> Unit)? = null,
    selectionMode: Boolean = true,
    /** Optional per-row slot shown before the checkbox. */
    trailing: (@Composable () -> Unit)? = null
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(onClick = onClick, onLongClick = onLongClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        FileThumb(file)
        Spacer(Modifier.width(12.dp))
        // weight(1f) lets the text take the leftover width, which keeps the trailing slot and
        // checkbox at the end and makes long names end in an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(file.displayName, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyLarge)
            // The second line is size • date • the last path segment of parentFolder.
            // "/storage/emulated/0/Download" gives "Download"; a folder with no '/' is shown as it
            // is, because substringAfterLast then returns the whole string.
            Text(
                text = "${Formatters.formatBytes(file.sizeBytes)} • ${Formatters.formatDate(file.dateModifiedMillis)} • ${file.parentFolder.substringAfterLast('/')}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        trailing?.invoke()
        if (selectionMode) {
            // The new checked value is ignored and the row's callback flips the selection, so
            // checked must come from the caller's state for the box to change.
            Checkbox(checked = checked, onCheckedChange = { onCheckedChange() })
        }
    }
}

/**
 * Shows a shared title with a type-specific message, centered in the space the list would use.
 */
@Composable
private fun EmptyState(type: ReviewType) {
    val message = when (type) {
        ReviewType.LARGE -> stringResource(R.string.empty_large_files)
        ReviewType.SCREENSHOTS -> stringResource(R.string.empty_screenshots)
        ReviewType.DOWNLOADS -> stringResource(R.string.empty_downloads)
        ReviewType.APKS -> stringResource(R.string.empty_apks)
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(stringResource(R.string.empty_title), style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}
