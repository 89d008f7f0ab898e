/*
 * Draws the Home tab from two flows on the injected view model: the screen state and the list of
 * suggestions. HomeScreen chooses among four states: permission required, scanning, error or
 * ready. Only ready passes its snapshot to ReadyContent, which builds the usage ring, health card,
 * quick actions, suggestions and category rows. Storage access is rechecked on every resume,
 * because access is granted on a system page or dialog, and PermissionCard picks that page or
 * dialog by SDK level. Navigation leaves only through onQuickAction and onCategory, which receives
 * route strings; dismissals and refreshes go back to the view model.
 */
package com.ralmelin.spacelens.ui.home

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.CleaningServices
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.FilePresent
import androidx.compose.material.icons.outlined.FolderOpen
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.SdCard
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.designsystem.DonutChart
import com.ralmelin.spacelens.core.designsystem.DonutSegment
import com.ralmelin.spacelens.core.designsystem.IconTile
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.domain.model.DeviceStorage
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.StorageHealth
import com.ralmelin.spacelens.domain.model.StorageSnapshot
import com.ralmelin.spacelens.domain.model.health
import com.ralmelin.spacelens.domain.usecase.Suggestion
import com.ralmelin.spacelens.domain.usecase.SuggestionKind
import com.ralmelin.spacelens.ui.navigation.Routes
import com.ralmelin.spacelens.ui.settings.openAllFilesAccess
import com.ralmelin.spacelens.ui.theme.chartBlue
import com.ralmelin.spacelens.ui.theme.chartCoral
import com.ralmelin.spacelens.ui.theme.chartGreen
import com.ralmelin.spacelens.ui.theme.chartPurple
import com.ralmelin.spacelens.ui.theme.chartTeal

/** The four shortcuts in grid order; MainScreen decides where each one goes. */
private val quickActions = listOf(
    QuickActionSpec(QuickAction.CLEAN, Icons.Outlined.CleaningServices, R.string.action_clean_now, chartTeal),
    QuickActionSpec(QuickAction.LARGE_FILES, Icons.Outlined.FilePresent, R.string.action_large_files, chartCoral),
    QuickActionSpec(QuickAction.DUPLICATES, Icons.Outlined.ContentCopy, R.string.action_duplicates, chartPurple),
    QuickActionSpec(QuickAction.BROWSE, Icons.Outlined.FolderOpen, R.string.action_browse, chartBlue),
)

/**
 * The Home tab. Without storage access it shows only the permission card; with it, the usage ring
 * of the latest scan, the health verdict, quick actions, suggestions and one row per category.
 * [onCategory] takes a nav route: a category's browse route, a suggestion's route or the breakdown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    onQuickAction: (QuickAction) -> Unit,
    onCategory: (route: String) -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // Screen state and suggestions are separate flows, so a dismissed suggestion recomposes the
    // list without touching the scan state.
    val state by viewModel.uiState.collectAsState()
    // Suggestions are collected in every state but are only passed on when the state is Ready.
    val suggestions by viewModel.suggestions.collectAsState()
    // Access is granted outside the app (the settings page or the permission dialog), so it is
    // checked again each time the screen comes back to the front.
    LifecycleResumeEffect(Unit) {
        viewModel.onPermissionsChanged()
        // LifecycleResumeEffect requires its block to end with a pause-or-dispose result, and this
        // call supplies it.
        HomeScreenOnPauseOrDispose(this)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.home_title)) },
                actions = {
                    if (state is HomeUiState.Ready) {
                        // The refresh action exists only in Ready; in the other states a refresh
                        // button would have nothing to update.
                        IconButton(onClick = viewModel::refresh) {
                            Icon(Icons.Outlined.Refresh, contentDescription = stringResource(R.string.home_refresh))
                        }
                    }
                },
            )
        },
    ) { inner ->
        val modifier = Modifier.fillMaxSize().padding(inner)
        // Binding the state to s lets the Error and Ready branches read their fields through a
        // smart cast.
        when (val s = state) {
            // onResult is the same permission recheck that runs on resume, so the dialog path and
            // the settings path end in one call.
            HomeUiState.PermissionRequired -> PermissionCard(modifier, onResult = viewModel::onPermissionsChanged)
            HomeUiState.Scanning -> CenteredColumn(modifier) {
                // The indeterminate spinner has no progress value, since this screen receives none
                // for the scan.
                CircularProgressIndicator()
                Text(stringResource(R.string.home_scanning), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Retry goes through refresh(), which shows Scanning again because no results exist.
            is HomeUiState.Error -> CenteredColumn(modifier) {
                Text(stringResource(R.string.error_scan_failed), style = MaterialTheme.typography.titleMedium, textAlign = TextAlign.Center)
                // The raw message from the error state is shown under the generic title, centred
                // to match it.
                Text(s.message, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
                Button(onClick = viewModel::refresh) { Text(stringResource(R.string.action_retry)) }
            }
            is HomeUiState.Ready -> ReadyContent(
                snapshot = s.scan.snapshot,
                refreshing = s.refreshing,
                suggestions = suggestions,
                modifier = modifier,
                onCategory = onCategory,
                onQuickAction = onQuickAction,
                onDismiss = viewModel::dismissSuggestion,
            )
        }
    }
}

@Composable
private fun ReadyContent(
    snapshot: StorageSnapshot,
    refreshing: Boolean,
    suggestions: List<Suggestion>,
    modifier: Modifier,
    onCategory: (String) -> Unit,
    onQuickAction: (QuickAction) -> Unit,
    onDismiss: (String) -> Unit,
) {
    // The rows are built once per composition and feed both the ring and the list, so the two
    // always show the same categories with the same colours.
    val rows = categoryRows(snapshot)
    LazyColumn(
        modifier = modifier,
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // While a refresh runs over existing results, a thin bar sits on top and the old figures
        // stay visible.
        if (refreshing) {
            item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        }
        item {
            // The ring shows the same slices as the breakdown it opens: categories, the system
            // remainder, then free space.
            val segments = rows.map { DonutSegment(it.bytes, it.color) } +
                DonutSegment(snapshot.otherUsedBytes, SystemRowColor) +
                DonutSegment(snapshot.device.freeBytes, MaterialTheme.colorScheme.surfaceVariant)
            // Tapping the ring opens the breakdown through onCategory, the same route the see-all
            // button uses.
            UsageCard(snapshot.device, segments, onClick = { onCategory(Routes.STORAGE_BREAKDOWN) })
        }
        item { HealthCard(snapshot.device) }
        item { SectionTitle(stringResource(R.string.home_quick_actions)) }
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each tile gets weight(1f), so the four shortcuts share the row width equally
                // whatever their label lengths.
                quickActions.forEach { spec ->
                    QuickActionTile(spec, Modifier.weight(1f)) { onQuickAction(spec.action) }
                }
            }
        }
        // The suggestions heading is emitted only when there is at least one card to go under it.
        if (suggestions.isNotEmpty()) {
            item { SectionTitle(stringResource(R.string.home_suggestions_title)) }
            // Keying by id lets a dismissal remove exactly that card, while the remaining cards
            // keep their item state.
            items(suggestions, key = { it.id }) { suggestion ->
                SuggestionCard(suggestion, onOpen = onCategory, onDismiss = { onDismiss(suggestion.id) })
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Wrapping the title in a weighted Box pushes the see-all button to the end of the
                // row.
                Box(Modifier.weight(1f)) { SectionTitle(stringResource(R.string.home_breakdown_title)) }
                TextButton(onClick = { onCategory(Routes.STORAGE_BREAKDOWN) }) { Text(stringResource(R.string.breakdown_see_all)) }
            }
        }
        // Rows are keyed by their label id. The click forwards the route only when one is set, so
        // a row without a route does nothing when tapped.
        items(rows, key = { it.label }) { row ->
            CategoryRow(row, onClick = { row.route?.let(onCategory) })
        }
        item {
            // The scan time comes from the snapshot, so during a refresh it still shows when the
            // displayed figures were taken.
            Text(
                stringResource(R.string.home_last_scanned, Formatters.formatDate(snapshot.scannedAtMillis)),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * One row per category with bytes, largest first; each opens that category in Browse. Categories
 * the scan found nothing in are left out, as in the breakdown.
 */
private fun categoryRows(snapshot: StorageSnapshot): List<CategoryRowData> = FileCategory.entries
    .map { c ->
        CategoryRowData(
            label = categoryLabel(c), color = categoryColor(c), icon = categoryIcon(c),
            bytes = snapshot.categoryBytes[c] ?: 0L, count = snapshot.categoryCounts[c],
            route = "browse/category/${categoryBrowseKey(c)}",
        )
    }
    .filter { it.bytes > 0 }
    .sortedByDescending { it.bytes }

/**
 * Asks for scan access: on Android 11+ the all-files access page (the answer comes back through
 * the resume check), below that the read permission dialog.
 */
@Composable
private fun PermissionCard(modifier: Modifier, onResult: () -> Unit) {
    val context = LocalContext.current
    // The granted flag from the dialog is ignored, and the view model rechecks access itself when
    // onResult runs.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { onResult() }
    Box(modifier.padding(16.dp)) {
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Icon(Icons.Outlined.FolderOpen, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(40.dp))
                Text(stringResource(R.string.permission_title), style = MaterialTheme.typography.titleLarge)
                Text(stringResource(R.string.permission_rationale), color = MaterialTheme.colorScheme.onSurfaceVariant)
                // At SDK R and above the button opens the all-files access page, whose result
                // arrives only through the resume check; below R it launches the read-permission
                // request.
                Button(
                    onClick = {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) openAllFilesAccess(context)
                        else launcher.launch(Manifest.permission.READ_EXTERNAL_STORAGE)
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { Text(stringResource(R.string.permission_allow)) }
            }
        }
    }
}

@Composable
private fun CenteredColumn(modifier: Modifier, content: @Composable () -> Unit) {
    // spacedBy with CenterVertically both spaces the children and centres the whole group
    // vertically in the padded area.
    Column(
        modifier.padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(top = 6.dp))
}

/** The usage ring with used, free and total beside it, and the SD card under it when present. */
@Composable
private fun UsageCard(device: DeviceStorage, segments: List<DonutSegment>, onClick: () -> Unit) {
    // The whole card opens the breakdown, not only the ring.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Column(Modifier.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The percentage text sits in the ring's centre slot. toInt truncates, so 0.996
                // shows as 99% rather than 100%.
                DonutChart(segments, modifier = Modifier.size(128.dp), strokeWidth = 16.dp) {
                    // usedFraction is 0..1; 0.437 shows as 43%.
                    Text("${(device.usedFraction * 100).toInt()}%", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.width(20.dp))
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Figure(stringResource(R.string.home_used), Formatters.formatBytes(device.usedBytes))
                    Figure(stringResource(R.string.home_free_label), Formatters.formatBytes(device.freeBytes))
                    Figure(stringResource(R.string.home_total), Formatters.formatBytes(device.totalBytes))
                }
            }
            // The SD card line is drawn only when the device reports one, with free space before
            // total in the string.
            if (device.hasSdCard) {
                Spacer(Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Outlined.SdCard, contentDescription = null, tint = chartGreen, modifier = Modifier.size(20.dp))
                    Spacer(Modifier.width(8.dp))
                    Text(
                        stringResource(R.string.home_sd_card, Formatters.formatBytes(device.sdFreeBytes), Formatters.formatBytes(device.sdTotalBytes)),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            }
            Spacer(Modifier.height(8.dp))
            // The primary-coloured hint shows that the card is tappable.
            Text(stringResource(R.string.home_tap_details), style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
        }
    }
}

@Composable
private fun Figure(label: String, value: String) {
    Column {
        // The label sits above the value in a muted colour, so the three figures read as a small
        // table.
        Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
    }
}

/** The verdict of [health] on the free space, with its colour, icon and advice. */
@Composable
private fun HealthCard(device: DeviceStorage) {
    // Destructuring takes HealthLook's fields in declaration order. The when covers every
    // StorageHealth value, so a new level must get a look here.
    val (icon, color, verdict, message) = when (device.health()) {
        StorageHealth.GOOD -> HealthLook(Icons.Outlined.CheckCircle, chartGreen, R.string.home_health_good, R.string.home_health_good_msg)
        // The warning and critical colours come from the theme's tertiary and error roles, while
        // the good state uses the chart green.
        StorageHealth.NEEDS_ATTENTION ->
            HealthLook(Icons.Outlined.WarningAmber, MaterialTheme.colorScheme.tertiary, R.string.home_health_attention, R.string.home_health_attention_msg)
        StorageHealth.CRITICAL ->
            HealthLook(Icons.Outlined.ErrorOutline, MaterialTheme.colorScheme.error, R.string.home_health_critical, R.string.home_health_critical_msg)
    }
    Card(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            IconTile(icon, color)
            Spacer(Modifier.width(14.dp))
            Column {
                Text(stringResource(R.string.home_health_title), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(stringResource(verdict), style = MaterialTheme.typography.titleSmall, color = color)
                // Each advice string receives the formatted free space as its argument.
                Text(stringResource(message, Formatters.formatBytes(device.freeBytes)), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

/**
 * Holds string resource ids as plain Ints; HealthCard resolves them with stringResource only when
 * drawing.
 */
private data class HealthLook(val icon: ImageVector, val color: Color, val verdict: Int, val message: Int)

@Composable
private fun QuickActionTile(spec: QuickActionSpec, modifier: Modifier, onClick: () -> Unit) {
    /**
     * clickable comes before padding, so the padded area around the icon and label also takes
     * taps.
     */
    Column(
        modifier.clickable(onClick = onClick).padding(vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 48dp circle filled with the action's colour at 16% alpha, with the icon tinted in the
        // full colour.
        Box(Modifier.size(48.dp).background(spec.color.copy(alpha = 0.16f), CircleShape), contentAlignment = Alignment.Center) {
            Icon(spec.icon, contentDescription = null, tint = spec.color)
        }
        Spacer(Modifier.height(6.dp))
        Text(stringResource(spec.labelRes), style = MaterialTheme.typography.labelMedium, textAlign = TextAlign.Center)
    }
}

/**
 * A suggestion with its saving. Tapping it, or "review", opens its route; a suggestion without a
 * route (low space) only informs. Dismissing hides it until restored in Settings.
 */
@Composable
private fun SuggestionCard(suggestion: Suggestion, onOpen: (String) -> Unit, onDismiss: () -> Unit) {
    // The kind maps to a pair of string ids, destructured into title and body.
    val (title, body) = suggestionTexts(suggestion.kind)
    val route = suggestion.route
    // The card's click is disabled when there is no route, so an informational suggestion shows no
    // ripple and does nothing when tapped.
    Card(Modifier.fillMaxWidth().clickable(enabled = route != null) { route?.let(onOpen) }) {
        Column(Modifier.padding(start = 16.dp, top = 14.dp, end = 8.dp, bottom = 4.dp)) {
            Text(stringResource(title), style = MaterialTheme.typography.titleSmall)
            // Every body gets the bytes and the count; VIDEO_SHARE's count is a percentage.
            Text(
                stringResource(body, Formatters.formatBytes(suggestion.bytes), suggestion.count),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Dismiss is always offered; review appears only next to a route, which matches the
            // card's own click.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onDismiss) { Text(stringResource(R.string.suggest_dismiss)) }
                if (route != null) {
                    TextButton(onClick = { onOpen(route) }) { Text(stringResource(R.string.suggest_review)) }
                }
            }
        }
    }
}

/** Title and body string ids of each kind of suggestion. */
private fun suggestionTexts(kind: SuggestionKind): Pair<Int, Int> = when (kind) {
    // The mapping is an exhaustive expression over SuggestionKind, so each new kind needs a title
    // and body pair here.
    SuggestionKind.DUPLICATES -> R.string.suggest_title_duplicates to R.string.suggest_duplicates
    SuggestionKind.LARGE_VIDEOS -> R.string.suggest_title_large_videos to R.string.suggest_large_videos
    SuggestionKind.OLD_SCREENSHOTS -> R.string.suggest_title_old_screenshots to R.string.suggest_old_screenshots
    SuggestionKind.OLD_APKS -> R.string.suggest_title_old_apks to R.string.suggest_old_apks
    SuggestionKind.STALE_DOWNLOADS -> R.string.suggest_title_stale_downloads to R.string.suggest_stale_downloads
    SuggestionKind.LOW_SPACE -> R.string.suggest_title_low_space to R.string.suggest_low_space
    SuggestionKind.VIDEO_SHARE -> R.string.suggest_title_video_share to R.string.suggest_video_share
}

@Composable
private fun CategoryRow(row: CategoryRowData, onClick: () -> Unit) {
    // Each category row is a tappable card; ReadyContent supplies the navigation for the tap.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(Modifier.padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            IconTile(row.icon, row.color)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(stringResource(row.label), style = MaterialTheme.typography.titleSmall)
                // The count comes from a map lookup that may find no entry, and then the
                // file-count line is left out.
                row.count?.let {
                    Text(
                        stringResource(R.string.home_files_count, it),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
            // The byte total is the same value used to sort the rows and to size the category's
            // slice of the ring.
            Text(Formatters.formatBytes(row.bytes), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
        }
    }
}
