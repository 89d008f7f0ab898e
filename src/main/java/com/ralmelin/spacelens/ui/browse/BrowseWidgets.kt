package com.ralmelin.spacelens.ui.browse

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ViewList
import androidx.compose.material.icons.outlined.Checklist
import androidx.compose.material.icons.outlined.Deselect
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.ui.text.style.TextOverflow
import com.ralmelin.spacelens.core.designsystem.TopBarTitle
import com.ralmelin.spacelens.core.util.Formatters
import androidx.compose.material.icons.automirrored.outlined.InsertDriveFile
import androidx.compose.material.icons.automirrored.outlined.Sort
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.designsystem.fileTypeVisual
import com.ralmelin.spacelens.core.designsystem.folderVisual
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch

// Pieces shared by the category, folder, picker and archive screens.

/**
 * Shows each one-off message of a view model as a snackbar. Each message gets its own coroutine,
 * so the view model's emit never waits for the previous snackbar to go away.
 */
@Composable
internal fun MessagesAsSnackbars(messages: SharedFlow<String>, host: SnackbarHostState) {
    LaunchedEffect(messages) {
        messages.collect { message -> launch { host.showSnackbar(message) } }
    }
}

/** Full-width search box; the clear button appears once something is typed. */
@Composable
internal fun SearchField(query: String, onQueryChange: (String) -> Unit) {
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        placeholder = { Text(stringResource(R.string.browse_search_hint)) },
        leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
        trailingIcon = {
            if (query.isNotEmpty()) {
                IconButton(onClick = { onQueryChange("") }) {
                    Icon(Icons.Outlined.Close, contentDescription = stringResource(R.string.action_cancel))
                }
            }
        },
        singleLine = true,
    )
}

/**
 * Top bar of the category and folder screens. While something is selected the title shows its
 * count and size, the navigation button cancels the selection, and [selectionActions] stand before
 * the select-all toggle (which clears once everything is selected). Otherwise it shows [title] and
 * [subtitle], a back button ([onBack]), the sort menu, the list/grid toggle and [actions].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun <E : Enum<E>> BrowseTopBar(
    title: String,
    subtitle: String,
    selectedCount: Int,
    selectedBytes: Long,
    allSelected: Boolean,
    sort: E,
    sortOptions: List<E>,
    gridView: Boolean,
    onBack: () -> Unit,
    onSelectAll: () -> Unit,
    onClearSelection: () -> Unit,
    onSort: (E) -> Unit,
    onToggleView: () -> Unit,
    selectionActions: @Composable () -> Unit = {},
    actions: @Composable () -> Unit = {},
) {
    val selectionMode = selectedCount > 0
    TopAppBar(
        title = {
            if (selectionMode) {
                Text(
                    stringResource(R.string.review_selected, selectedCount, Formatters.formatBytes(selectedBytes)),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            } else {
                TopBarTitle(title = title, subtitle = subtitle)
            }
        },
        navigationIcon = {
            IconButton(onClick = { if (selectionMode) onClearSelection() else onBack() }) {
                Icon(
                    if (selectionMode) Icons.Outlined.Close else Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(if (selectionMode) R.string.action_cancel else R.string.action_back),
                )
            }
        },
        actions = {
            if (selectionMode) {
                selectionActions()
                IconButton(onClick = { if (allSelected) onClearSelection() else onSelectAll() }) {
                    Icon(
                        if (allSelected) Icons.Outlined.Deselect else Icons.Outlined.Checklist,
                        contentDescription = stringResource(
                            if (allSelected) R.string.action_deselect_all else R.string.action_select_all
                        ),
                    )
                }
            } else {
                SortMenuButton(sort, sortOptions, onSort)
                IconButton(onClick = onToggleView) {
                    Icon(
                        if (gridView) Icons.AutoMirrored.Outlined.ViewList else Icons.Outlined.GridView,
                        contentDescription = stringResource(R.string.browse_toggle_view),
                    )
                }
                actions()
            }
        },
    )
}

/** Asks before [count] items of [bytes] are deleted for good. */
@Composable
internal fun DeleteConfirmDialog(count: Int, bytes: Long, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.delete_forever_warning)) },
        text = { Text(stringResource(R.string.delete_confirm_message, count, Formatters.formatBytes(bytes))) },
        confirmButton = {
            TextButton(onClick = {
                onDismiss()
                onConfirm()
            }) { Text(stringResource(R.string.action_delete_forever), color = MaterialTheme.colorScheme.error) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
        },
    )
}

/**
 * Sort button with its menu. Category lists ([SortMode]) and folder listings (FolderSort) share the
 * entry names NAME, SIZE, DATE and TYPE, so one label table serves both.
 */
@Composable
private fun <E : Enum<E>> SortMenuButton(current: E, options: List<E>, onSelect: (E) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { open = true }) {
            Icon(Icons.AutoMirrored.Outlined.Sort, contentDescription = stringResource(R.string.browse_sort))
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(stringResource(sortLabels.getValue(option.name))) },
                    // The tick marks the order in use.
                    trailingIcon = { if (option == current) Icon(Icons.Outlined.Check, contentDescription = null) },
                    onClick = {
                        open = false
                        onSelect(option)
                    },
                )
            }
        }
    }
}

private val sortLabels = mapOf(
    "NAME" to R.string.sort_name,
    "SIZE" to R.string.sort_size,
    "DATE" to R.string.sort_date,
    "TYPE" to R.string.sort_type,
)

/**
 * One-field dialog for a name (new folder, new file, rename). Confirm stays disabled while the
 * name is blank, and closes the dialog before handing the name on.
 */
@Composable
internal fun NameDialog(
    title: String,
    label: String,
    confirmLabel: String,
    onDismiss: () -> Unit,
    initial: String = "",
    onConfirm: (String) -> Unit,
) {
    var name by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text(label) }, singleLine = true)
        },
        confirmButton = {
            TextButton(enabled = name.isNotBlank(), onClick = {
                onDismiss()
                onConfirm(name)
            }) { Text(confirmLabel) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
        },
    )
}

/**
 * Icon tile for a folder (by its name) or a file (by its extension), on the visual's colour at
 * 16% alpha. Files whose type has no icon get the plain file icon.
 */
@Composable
internal fun EntryIcon(name: String, isDirectory: Boolean, size: Dp = 44.dp) {
    val (icon, color) = if (isDirectory) {
        folderVisual(name).let { it.icon to it.color }
    } else {
        fileTypeVisual(name.substringAfterLast('.', "")).let {
            (it.icon ?: Icons.AutoMirrored.Outlined.InsertDriveFile) to it.color
        }
    }
    Box(
        modifier = Modifier.size(size).background(color.copy(alpha = 0.16f), RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icon, contentDescription = null, tint = color, modifier = Modifier.size(size / 2))
    }
}

/** Centred note for an empty list. */
@Composable
internal fun EmptyNote(message: String) {
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.empty_title), style = MaterialTheme.typography.titleMedium)
        Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
    }
}
