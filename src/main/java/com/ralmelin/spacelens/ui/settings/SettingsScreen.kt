package com.ralmelin.spacelens.ui.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.FolderOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.permissions.StoragePermissions
import com.ralmelin.spacelens.core.util.UsageAccess
import com.ralmelin.spacelens.data.prefs.AlertFrequency
import com.ralmelin.spacelens.data.prefs.ThemeMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Opens the system page where the user grants this app all-files access. Before Android 11 there
 * is no such page, so the app's details page opens instead.
 */
fun openAllFilesAccess(context: Context) {
    val uri = Uri.fromParts("package", context.packageName, null)
    val action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
    } else {
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    }
    context.startActivity(Intent(action, uri))
}

/**
 * Settings tab: appearance, storage alerts, excluded folders, data actions, permissions and about.
 * Every choice is written through the view model and read back from its state, so the screen
 * never shows a value the repository has not stored.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(viewModel: SettingsViewModel = hiltViewModel()) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    val setTheme = remember(viewModel) { ThemeSetter(viewModel) }
    val setDynamicColor = remember(viewModel) { DynamicColorSetter(viewModel) }
    val setAlertFrequency = remember(viewModel) { AlertFrequencySetter(viewModel) }
    val removeExclusion = remember(viewModel) { RemoveExclusionAction(viewModel) }
    val openAllFilesAccess = remember(context) { OpenAllFilesAccessAction(context) }

    // Both grants are made on system pages outside the app, so they are read again each time the
    // screen resumes, e.g. on coming back from those pages.
    var allFilesGranted by remember { mutableStateOf(false) }
    var usageGranted by remember { mutableStateOf(false) }
    LifecycleResumeEffect(Unit) {
        allFilesGranted = StoragePermissions.hasScanAccess(context)
        usageGranted = UsageAccess.granted(context)
        OnPauseOrDisposeResult(this)
    }

    var addingExclusion by rememberSaveable { mutableStateOf(false) }
    // Resolved here because the snackbar is shown from a coroutine outside composition.
    val restoreDone = stringResource(R.string.settings_restore_done)
    val clearDone = stringResource(R.string.settings_clear_cache_done)
    // The message shows only once the write has finished, so "done" is never shown early.
    fun confirmWhenDone(job: Job, message: String) {
        scope.launch {
            job.join()
            snackbar.showSnackbar(message)
        }
    }

    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.settings_title)) }) },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState()),
        ) {
            SectionHeader(R.string.settings_appearance_section)
            ListItem(
                headlineContent = { Text(stringResource(R.string.settings_theme)) },
                supportingContent = { Text(stringResource(R.string.settings_theme_label)) },
            )
            SingleChoiceSegmentedButtonRow(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp),
            ) {
                ThemeMode.entries.forEachIndexed { index, mode ->
                    SegmentedButton(
                        selected = state.themeMode == mode,
                        onClick = { setTheme(mode) },
                        shape = SegmentedButtonDefaults.itemShape(index, ThemeMode.entries.size),
                    ) { Text(stringResource(themeLabel(mode))) }
                }
            }
            // The theme only uses wallpaper colours from Android 12 on; earlier the switch is
            // stored but has no visible effect.
            ListItem(
                headlineContent = { Text(stringResource(R.string.theme_dynamic)) },
                supportingContent = { Text(stringResource(R.string.settings_dynamic_desc)) },
                trailingContent = {
                    Switch(checked = state.dynamicColor, onCheckedChange = setDynamicColor)
                },
                modifier = Modifier.clickable { setDynamicColor(!state.dynamicColor) },
            )

            SectionHeader(R.string.settings_alerts_section)
            ListItem(
                headlineContent = { Text(stringResource(R.string.settings_alerts)) },
                supportingContent = { Text(stringResource(R.string.settings_alerts_desc)) },
            )
            // The app reschedules or cancels the background check whenever the stored frequency
            // changes, so choosing a row is all that is needed here.
            AlertFrequency.entries.forEach { frequency ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = state.alertFrequency == frequency,
                            role = Role.RadioButton,
                            onClick = { setAlertFrequency(frequency) },
                        )
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    RadioButton(selected = state.alertFrequency == frequency, onClick = null)
                    Spacer(Modifier.width(12.dp))
                    Text(stringResource(alertLabel(frequency)))
                }
            }

            SectionHeader(R.string.settings_storage_section)
            ListItem(
                headlineContent = { Text(stringResource(R.string.settings_exclusions)) },
                supportingContent = { Text(stringResource(R.string.settings_exclusions_desc)) },
                trailingContent = {
                    TextButton(onClick = { addingExclusion = true }) {
                        Icon(Icons.Outlined.Add, null, Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text(stringResource(R.string.exclusions_add))
                    }
                },
            )
            if (state.excludedFolders.isEmpty()) {
                Text(
                    stringResource(R.string.settings_no_exclusions),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                )
            }
            // Sorted so the list keeps one order however the stored set iterates. Each entry is
            // shown as stored (trimmed, lowercase), which is the form removal must be given.
            state.excludedFolders.sorted().forEach { folder ->
                ListItem(
                    headlineContent = { Text(folder) },
                    leadingContent = { Icon(Icons.Outlined.FolderOff, null) },
                    trailingContent = {
                        IconButton(onClick = { removeExclusion(folder) }) {
                            Icon(Icons.Outlined.Close, contentDescription = null)
                        }
                    },
                )
            }

            SectionHeader(R.string.settings_data_section)
            ActionItem(R.string.settings_restore_suggestions, R.string.settings_restore_desc) {
                confirmWhenDone(viewModel.restoreSuggestions(), restoreDone)
            }
            ActionItem(R.string.settings_clear_cache, R.string.settings_clear_cache_desc) {
                confirmWhenDone(viewModel.clearScanCache(), clearDone)
            }

            SectionHeader(R.string.settings_permissions_section)
            PermissionItem(
                R.string.perm_all_files, R.string.perm_all_files_desc, allFilesGranted,
                openAllFilesAccess,
            )
            PermissionItem(R.string.perm_usage, R.string.perm_usage_desc, usageGranted) {
                UsageAccess.openSettings(context)
            }

            SectionHeader(R.string.settings_about_section)
            // versionName comes from the installed package, so it always matches the build.
            val version = remember(context) {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
            }
            ListItem(
                headlineContent = { Text(stringResource(R.string.settings_about)) },
                supportingContent = { Text(stringResource(R.string.about_body)) },
            )
            ListItem(headlineContent = { Text(stringResource(R.string.about_version, version)) })
            ListItem(headlineContent = { Text(stringResource(R.string.about_developer)) })
            ListItem(
                headlineContent = { Text(stringResource(R.string.settings_privacy)) },
                supportingContent = { Text(stringResource(R.string.privacy_statement)) },
            )
        }
    }

    if (addingExclusion) {
        AddExclusionDialog(
            onDismiss = { addingExclusion = false },
            onAdd = { pattern ->
                // Blank input is passed on as typed; the repository ignores it.
                viewModel.addExclusion(pattern)
                addingExclusion = false
            },
        )
    }
}

@StringRes
private fun themeLabel(mode: ThemeMode): Int = when (mode) {
    ThemeMode.SYSTEM -> R.string.theme_system
    ThemeMode.LIGHT -> R.string.theme_light
    ThemeMode.DARK -> R.string.theme_dark
}

@StringRes
private fun alertLabel(frequency: AlertFrequency): Int = when (frequency) {
    AlertFrequency.NEVER -> R.string.alerts_never
    AlertFrequency.WEEKLY -> R.string.alerts_weekly
    AlertFrequency.BIWEEKLY -> R.string.alerts_biweekly
    AlertFrequency.MONTHLY -> R.string.alerts_monthly
}

@Composable
private fun SectionHeader(@StringRes title: Int) {
    Text(
        stringResource(title),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.primary,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 24.dp, bottom = 4.dp),
    )
}

/** A row that runs [onClick] when tapped: a title with a one-line explanation below it. */
@Composable
private fun ActionItem(@StringRes title: Int, @StringRes body: Int, onClick: () -> Unit) {
    ListItem(
        headlineContent = { Text(stringResource(title)) },
        supportingContent = { Text(stringResource(body)) },
        modifier = Modifier.clickable(onClick = onClick),
    )
}

/**
 * A permission with its current state. The row opens the permission's settings page whether or
 * not it is granted, so a granted permission can be withdrawn there too.
 */
@Composable
private fun PermissionItem(
    @StringRes title: Int,
    @StringRes body: Int,
    granted: Boolean,
    onOpen: () -> Unit,
) {
    ListItem(
        headlineContent = { Text(stringResource(title)) },
        supportingContent = { Text(stringResource(body)) },
        trailingContent = {
            if (granted) {
                Text(
                    stringResource(R.string.perm_granted),
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.primary,
                )
            } else {
                FilledTonalButton(onClick = onOpen) { Text(stringResource(R.string.perm_grant)) }
            }
        },
        modifier = Modifier.clickable(onClick = onOpen),
    )
}

@Composable
private fun AddExclusionDialog(onDismiss: () -> Unit, onAdd: (String) -> Unit) {
    var pattern by rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.exclusions_add)) },
        text = {
            OutlinedTextField(
                value = pattern,
                onValueChange = { pattern = it },
                singleLine = true,
                placeholder = { Text(stringResource(R.string.exclusions_dialog_hint)) },
                supportingText = { Text(stringResource(R.string.exclusions_hint)) },
            )
        },
        confirmButton = {
            TextButton(onClick = { onAdd(pattern) }) { Text(stringResource(R.string.action_ok)) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.action_cancel)) }
        },
    )
}
