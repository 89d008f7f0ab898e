/*
 * Renders an archive listing from ArchiveViewModel's state and coordinates its password prompt
 * with the view model. Beside that state, ArchiveScreen keeps three local flags. passwordTried
 * marks later prompts as wrong, promptClosed hides the prompt until the next Extract all, and
 * retryExtract carries an extraction across a password submission. A LaunchedEffect turns
 * retryExtract into one extractAll call once loading has ended. PasswordDialog holds only the
 * typed text and reports OK or dismissal through callbacks.
 */
package com.ralmelin.spacelens.ui.browse

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.outlined.Unarchive
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.BottomAppBar
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.designsystem.TopBarTitle
import com.ralmelin.spacelens.core.util.Formatters

/**
 * The entries of a zip or 7z archive with their sizes, an "encrypted" badge when the archive is
 * protected, and "Extract all", which unpacks into a folder named after the archive beside it.
 *
 * A password is asked for when the listing or the extraction needs one. After a password is given
 * the listing is read again, and an extraction that asked for it is retried once that is done.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ArchiveScreen(
    onBack: () -> Unit,
    viewModel: ArchiveViewModel = hiltViewModel()
) {
    // Every flag and list read below comes from this collected state, so the screen recomposes
    // whenever the view model publishes a new one.
    val state by viewModel.state.collectAsState()
    val snackbar = remember { SnackbarHostState() }
    // One-off messages from the view model appear through this host, apart from the error text
    // shown in the body.
    MessagesAsSnackbars(viewModel.messages, snackbar)
    // Set once a password was given, so a prompt that comes back says the password was wrong; a
    // wrong password for a listing is not flagged by the view model itself.
    var passwordTried by remember { mutableStateOf(false) }
    // Lets the user close the prompt without a password; the next extraction asks again.
    var promptClosed by remember { mutableStateOf(false) }
    // The password dialog sets this, and the effect below clears it just before calling
    // extractAll, so each submission causes at most one retry.
    var retryExtract by remember { mutableStateOf(false) }
    // submitPassword re-reads the listing first; the retry waits for it so the two never race.
    LaunchedEffect(retryExtract, state.loading) {
        // Both keys restart the effect, so it runs when retryExtract turns true and again whenever
        // loading changes. It acts only once both conditions hold; for example, retryExtract true
        // while loading is true does nothing until loading turns false.
        if (retryExtract && !state.loading) {
            // Clearing the flag first means the restart caused by this key change finds it false
            // and stops.
            retryExtract = false
            viewModel.extractAll()
        }
    }

    // The subtitle counts and sums only non-folder entries. Three files plus one folder give a
    // count of three and the total size of those three files.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    val files = state.entries.filterNot { it.isDirectory }
                    TopBarTitle(
                        title = state.name,
                        subtitle = stringResource(R.string.archive_subtitle, files.size, Formatters.formatBytes(files.sumOf { it.sizeBytes }))
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
                    }
                }
            )
        },
        bottomBar = {
            BottomAppBar {
                // Disabled while listing or extracting, and for as long as an error is shown.
                // Pressing it clears promptClosed, so a prompt closed earlier can show again if
                // this extraction needs a password.
                Button(
                    enabled = !state.loading && !state.extracting && state.error == null,
                    onClick = {
                        promptClosed = false
                        viewModel.extractAll()
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)
                ) {
                    Icon(Icons.Outlined.Unarchive, contentDescription = null, modifier = Modifier.size(18.dp))
                    Text(stringResource(R.string.archive_extract_all), modifier = Modifier.padding(start = 8.dp))
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            if (state.loading || state.extracting) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            if (state.encrypted) {
                Row(modifier = Modifier.padding(horizontal = 16.dp)) {
                    // The chip's click does nothing; it only marks the archive as protected.
                    AssistChip(
                        onClick = {},
                        label = { Text(stringResource(R.string.archive_encrypted_badge)) },
                        leadingIcon = { Icon(Icons.Outlined.Lock, contentDescription = null, modifier = Modifier.size(18.dp)) }
                    )
                }
            }
            state.error?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp))
            }
            // With no entries, the note appears only when nothing else explains the gap: not while
            // loading, not while a password is awaited, and not while an error is shown.
            if (state.entries.isEmpty()) {
                if (!state.loading && !state.needsPassword && state.error == null) EmptyNote(stringResource(R.string.archive_empty))
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(vertical = 8.dp)) {
                    // Entry names serve as the lazy list's keys, which must be unique within it.
                    // The icon gets only the last path part: "docs/a.png" gives "a.png", and the
                    // folder "docs/img/" first loses its trailing slash and gives "img".
                    items(state.entries, key = { it.name }) { entry ->
                        ListItem(
                            headlineContent = { Text(entry.name, maxLines = 2, overflow = TextOverflow.Ellipsis) },
                            // Folder entries carry no size of their own.
                            supportingContent = if (entry.isDirectory) null else {
                                { Text(Formatters.formatBytes(entry.sizeBytes)) }
                            },
                            leadingContent = { EntryIcon(entry.name.trimEnd('/').substringAfterLast('/'), entry.isDirectory) }
                        )
                    }
                }
            }
        }
    }

    // Closing only sets a local flag, and needsPassword stays as the view model left it, so the
    // prompt returns once Extract all clears promptClosed.
    if (state.needsPassword && !promptClosed) {
        // Nothing here clears passwordTried once it is set, so every later prompt shows the
        // wrong-password text while the screen stays composed.
        PasswordDialog(
            wrong = state.wrongPassword || passwordTried,
            onDismiss = { promptClosed = true }
        ) { password ->
            passwordTried = true
            // Entries already listed mean the prompt came from an extraction, which is retried.
            retryExtract = state.entries.isNotEmpty()
            // retryExtract is set before this call, so the effect already sees it when
            // submitPassword starts the new listing.
            viewModel.submitPassword(password)
        }
    }
}

@Composable
private fun PasswordDialog(wrong: Boolean, onDismiss: () -> Unit, onSubmit: (String) -> Unit) {
    // Kept with remember, so the text survives recomposition but starts empty each time the dialog
    // enters composition. OK needs only one character, so unlike NameDialog a password made of
    // spaces is accepted.
    var password by remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.archive_password_title)) },
        text = {
            Column {
                Text(stringResource(R.string.archive_password_body))
                // isError and the supporting text both follow wrong, so the red field and its
                // explanation always appear together.
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it },
                    label = { Text(stringResource(R.string.archive_password_hint)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    isError = wrong,
                    supportingText = if (wrong) {
                        { Text(stringResource(R.string.archive_wrong_password)) }
                    } else null,
                    modifier = Modifier.padding(top = 8.dp)
                )
            }
        },
        confirmButton = {
            TextButton(enabled = password.isNotEmpty(), onClick = { onSubmit(password) }) {
                Text(stringResource(R.string.action_ok))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) } }
    )
}
