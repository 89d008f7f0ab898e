package com.ralmelin.spacelens.ui.browse

import android.os.Environment
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.CreateNewFolder
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.designsystem.TopBarTitle
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.data.fileops.OpType
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Destination picker for the copy or move staged by a category screen. It walks folders from the
 * storage root (back climbs one level, and leaves at the root), can make a new folder, and
 * "Copy here" / "Move here" hands the staged files to the file-operation service and returns.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FolderPickerScreen(
    onBack: () -> Unit,
    onDone: () -> Unit,
    viewModel: FolderPickerViewModel = hiltViewModel()
) {
    val root = remember { Environment.getExternalStorageDirectory().absolutePath }
    var current by rememberSaveable { mutableStateOf(root) }
    // Bumped after a folder is made, so the listing below is read again.
    var reloads by remember { mutableIntStateOf(0) }
    var naming by remember { mutableStateOf(false) }
    // Visible sub-folders of the current one with their item counts, read off the main thread.
    val folders by produceState(emptyList<Pair<File, Int>>(), current, reloads) {
        value = withContext(Dispatchers.IO) {
            File(current).listFiles().orEmpty()
                .filter { it.isDirectory && !it.name.startsWith(".") }
                .sortedBy { it.name.lowercase() }
                .map { it to (it.list()?.size ?: 0) }
        }
    }

    fun goUp() {
        if (current == root) onBack() else current = File(current).parent ?: root
    }
    BackHandler { goUp() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    TopBarTitle(
                        title = stringResource(R.string.picker_title),
                        subtitle = stringResource(R.string.picker_subtitle, viewModel.fileCount, Formatters.formatBytes(viewModel.totalBytes))
                    )
                },
                navigationIcon = {
                    IconButton(onClick = { goUp() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
                    }
                },
                actions = {
                    IconButton(onClick = { naming = true }) {
                        Icon(Icons.Outlined.CreateNewFolder, contentDescription = stringResource(R.string.picker_new_folder))
                    }
                }
            )
        },
        bottomBar = {
            BottomAppBar {
                // The folder on screen is the destination; nothing staged leaves the button off.
                Text(
                    if (current == root) stringResource(R.string.fm_internal_root) else File(current).name,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f).padding(horizontal = 16.dp)
                )
                Button(
                    enabled = viewModel.fileCount > 0,
                    onClick = {
                        viewModel.startOperation(File(current))
                        onDone()
                    },
                    modifier = Modifier.padding(end = 16.dp)
                ) {
                    Text(stringResource(if (viewModel.opType == OpType.MOVE) R.string.picker_move_here else R.string.picker_copy_here))
                }
            }
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            if (folders.isEmpty()) {
                EmptyNote(stringResource(R.string.picker_empty))
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                    items(folders, key = { it.first.path }) { (dir, count) ->
                        ListItem(
                            headlineContent = { Text(dir.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                            supportingContent = { Text(stringResource(R.string.picker_items_count, count)) },
                            leadingContent = { EntryIcon(dir.name, isDirectory = true) },
                            modifier = Modifier.fillMaxWidth().clickable { current = dir.absolutePath }
                        )
                    }
                }
            }
        }
    }

    // A new folder is made inside the current one and opened, ready for "Copy here".
    if (naming) {
        NameDialog(
            title = stringResource(R.string.picker_new_folder),
            label = stringResource(R.string.picker_folder_name),
            confirmLabel = stringResource(R.string.fm_create),
            onDismiss = { naming = false }
        ) { name ->
            val dir = File(current, name.trim())
            if (dir.isDirectory || dir.mkdirs()) current = dir.absolutePath
            reloads++
        }
    }
}
