/*
 * Drives the Zip tool from ZipViewModel's state flow: the two document pickers hand their URIs to
 * the view model, and the buttons call createZip or extract. Each recomposition rebuilds the list
 * in a fixed order: header, create section, extract section, a progress bar while busy, the result
 * card, then the archive's entries. While busy is true every picker and action button is disabled,
 * so this screen cannot start a second run during one. The message string is turned into readable
 * text here by its prefix.
 */
package com.ralmelin.spacelens.ui.tools

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AttachFile
import androidx.compose.material.icons.outlined.FolderZip
import androidx.compose.material.icons.outlined.Unarchive
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.ui.theme.chartAmber

/**
 * Zip tool: pack picked files into a new zip in Downloads, or pick an archive, see its entries
 * and extract it there. The view model's message reads "created:<name>", "extracted:<count>" or
 * "error", and is shown as a result card.
 */
@Composable
fun ZipScreen(
    onBack: () -> Unit,
    viewModel: ZipViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen each time the view model publishes a new state.
    val state by viewModel.state.collectAsState()
    // Any kind of file may go into a zip; cancelling hands back an empty list, which is ignored.
    val filesPicker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris -> viewModel.pickForZip(uris) }
    // Only documents of the "application/zip" type are offered. A cancelled pick hands back null,
    // which goes to pickArchive unchanged.
    val archivePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri -> viewModel.pickArchive(uri) }

    // The top bar reuses the hub's tool name, so the title matches the card that opened this
    // screen.
    Scaffold(
        topBar = { ToolTopBar(stringResource(R.string.tool_zip), onBack) }
    ) { padding ->
        // One lazy list, because an archive may list up to 500 entries below the controls.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            item {
                ToolHero(
                    icon = Icons.Outlined.FolderZip,
                    tint = chartAmber,
                    title = stringResource(R.string.tool_zip),
                    body = stringResource(R.string.tool_zip_desc)
                )
            }

            item { SectionTitle(R.string.zip_create_title) }
            item {
                // The label changes from the prompt to a count once files are picked, for example
                // "3 files" after three are chosen.
                PickButton(
                    icon = Icons.Outlined.AttachFile,
                    text = if (state.pickedForZip.isEmpty()) stringResource(R.string.zip_pick_files)
                        else stringResource(R.string.zip_picked_files, state.pickedForZip.size),
                    enabled = !state.busy
                ) { filesPicker.launch(arrayOf("*/*")) }
            }
            item {
                // Creating needs at least one picked file and no run in progress. The method
                // reference passes the click straight to the view model.
                Button(
                    onClick = viewModel::createZip,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = state.pickedForZip.isNotEmpty() && !state.busy
                ) { Text(stringResource(R.string.zip_create_action)) }
            }

            item { SectionTitle(R.string.zip_extract_title) }
            item {
                // The button shows the picked archive's name. An empty name, which is the case
                // before any pick, falls back to the prompt text.
                PickButton(
                    icon = Icons.Outlined.Unarchive,
                    text = state.archiveName.ifEmpty { stringResource(R.string.zip_pick_archive) },
                    enabled = !state.busy
                ) { archivePicker.launch(arrayOf("application/zip")) }
            }
            // The extract button and the entry count appear only after an archive has been picked.
            // The count is the size of the loaded entries list.
            if (state.pickedArchive != null) {
                item {
                    Button(
                        onClick = viewModel::extract,
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.busy
                    ) { Text(stringResource(R.string.zip_extract_action)) }
                }
                item {
                    Text(
                        stringResource(R.string.zip_entries_count, state.entries.size),
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }

            // The indeterminate bar shows for as long as busy is true, for both creating and
            // extracting.
            if (state.busy) {
                item { LinearProgressIndicator(modifier = Modifier.fillMaxWidth()) }
            }

            // substringAfter splits at the first colon, so "created:a:b.zip" shows "a:b.zip" and
            // "extracted:12" shows 12. Any message without either prefix, "error" included, shows
            // the failure text.
            state.message?.let { message ->
                item {
                    // The note reuses the compressor's saved-location string, so both tools say
                    // the same thing about where output goes.
                    ResultCard(
                        message = when {
                            message.startsWith("created:") ->
                                stringResource(R.string.zip_created_result, message.substringAfter(':'))
                            message.startsWith("extracted:") ->
                                stringResource(R.string.zip_extracted_result, message.substringAfter(':').toInt())
                            else -> stringResource(R.string.zip_failed)
                        },
                        note = stringResource(R.string.compressor_saved_note)
                    )
                }
            }

            // Directory entries are listed too, without a size; a size of -1 means the archive
            // does not record it.
            items(state.entries) { entry ->
                Row {
                    // The name takes the row's spare width and is cut to one line with an
                    // ellipsis, so the size column stays visible.
                    Text(
                        entry.name,
                        modifier = Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                    // A recorded size of 0 is still shown; only directories and unknown sizes go
                    // without one.
                    if (!entry.isDirectory && entry.size >= 0) {
                        Spacer(Modifier.width(12.dp))
                        Text(
                            Formatters.formatBytes(entry.size),
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}

/**
 * A plain heading that separates the create controls from the extract controls.
 */
@Composable
private fun SectionTitle(textRes: Int) {
    Text(stringResource(textRes), style = MaterialTheme.typography.titleMedium)
}

/**
 * An outlined full-width button with a small icon. It is used for both pickers, and its
 * single-line label ellipsizes long file names.
 */
@Composable
private fun PickButton(icon: ImageVector, text: String, enabled: Boolean, onClick: () -> Unit) {
    OutlinedButton(onClick = onClick, modifier = Modifier.fillMaxWidth(), enabled = enabled) {
        Icon(icon, null, Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(text, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
