/*
 * Draws the screen from AppsViewModel's state flow and sends every user action back as a view
 * model call; it keeps no state of its own. One lazy column holds, from the top: an optional
 * permission card, a search field, a row of filter and sort chips, a header line and a measuring
 * bar. After those comes a spinner, an empty message or one row per visible app. Both the header
 * and each row check whether sizes are known, so unsized apps show no numbers instead of zeros.
 * Controls reads the filter and sort from the same state snapshot that drives the list.
 */
package com.ralmelin.spacelens.ui.tools

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DataUsage
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.ui.theme.chartPurple

/**
 * Installed apps, filtered, searched and sorted by the view model's state. Sizes show only where
 * Usage Access allows measuring them; a card asks for it otherwise. A tap opens the app's system
 * info page.
 */
@Composable
fun AppsScreen(
    onBack: () -> Unit,
    viewModel: AppsViewModel = hiltViewModel()
) {
    // collectAsState recomposes the screen on each new state, and every read below comes from this
    // one snapshot.
    val state by viewModel.state.collectAsState()
    // Each resume re-checks the grant, so coming back from the Usage Access page measures the apps.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { viewModel.onResumed() }
    // Reading visibleApps once means the header count and the list rows come from the same list.
    val visible = state.visibleApps

    Scaffold(
        topBar = { ToolTopBar(stringResource(R.string.tool_apps), onBack) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(vertical = 8.dp)
        ) {
            // While loading is true the card stays hidden even without the grant, so it can only
            // appear once loading has finished.
            if (!state.hasUsageAccess && !state.loading) {
                // A bound method reference is passed, so the card never needs the view model
                // itself.
                item { UsageAccessCard(onGrant = viewModel::openUsageAccessSettings) }
            }
            item {
                // The field is controlled: its text is always state.query, so each keystroke goes
                // through setQuery and comes back in the next state.
                OutlinedTextField(
                    value = state.query,
                    onValueChange = viewModel::setQuery,
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                    placeholder = { Text(stringResource(R.string.apps_search_hint)) },
                    leadingIcon = { Icon(Icons.Outlined.Search, contentDescription = null) },
                    singleLine = true
                )
            }
            // Controls gets the whole view model, unlike the card, because it calls both setFilter
            // and setSort.
            item { Controls(state, viewModel) }
            item {
                // The total is left out while sizes are unknown, because unsized rows add 0.
                Text(
                    if (state.hasUsageAccess && !state.measuring) {
                        // The count is the number of apps left after the filter and the search,
                        // not the number installed.
                        stringResource(R.string.apps_total_header, Formatters.formatBytes(state.visibleTotalBytes), visible.size)
                    } else {
                        // Without the grant, or while measuring runs, only the count is shown.
                        stringResource(R.string.apps_count, visible.size)
                    },
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                )
            }
            // No fraction is passed, so the bar is indeterminate and shows activity rather than
            // how many apps are measured.
            if (state.measuring) {
                item {
                    Column(Modifier.padding(horizontal = 16.dp)) {
                        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                        Text(stringResource(R.string.apps_measuring), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            when {
                // The when takes the first true branch, so an empty list during loading shows the
                // spinner rather than the no-results text.
                state.loading -> item {
                    Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // Empty means no app passes the filter and query once loading is over, for example
                // a search with no match. Otherwise rows are keyed by package name, which must be
                // unique within visible, because LazyColumn rejects duplicate keys.
                visible.isEmpty() -> item {
                    Text(
                        stringResource(R.string.apps_no_results),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.padding(32.dp)
                    )
                }
                else -> items(visible, key = { it.packageName }) { app ->
                    AppListRow(app) { viewModel.openAppInfo(app.packageName) }
                }
            }
        }
    }
}

/**
 * The permission prompt: a badge, the explanation and one grant button on a secondary-container
 * card. onGrant is its only action.
 */
@Composable
private fun UsageAccessCard(onGrant: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
    ) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            ToolBadge(Icons.Outlined.DataUsage, chartPurple)
            Spacer(Modifier.width(12.dp))
            // weight(1f) gives the text column the width left after the badge and spacer, so long
            // text wraps inside the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(stringResource(R.string.apps_explainer), style = MaterialTheme.typography.bodyMedium)
                TextButton(onClick = onGrant) { Text(stringResource(R.string.system_grant_usage)) }
            }
        }
    }
}

/** Filter chips, then sort chips, in one scrolling row. */
@Composable
private fun Controls(state: AppsUiState, viewModel: AppsViewModel) {
    // Each entry pairs an enum value with its label resource, and chips appear in list order,
    // filters first.
    val filters = listOf(
        AppsFilter.ALL to R.string.apps_filter_all,
        AppsFilter.USER to R.string.apps_filter_user,
        AppsFilter.SYSTEM to R.string.apps_filter_system,
    )
    val sorts = listOf(AppsSort.SIZE to R.string.apps_sort_size, AppsSort.NAME to R.string.apps_sort_name)
    LazyRow(
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // A chip is selected when its value equals state.filter, so at most one filter chip is on
        // at a time.
        items(filters) { (filter, label) ->
            FilterChip(
                selected = state.filter == filter,
                onClick = { viewModel.setFilter(filter) },
                label = { Text(stringResource(label)) }
            )
        }
        // Sort chips are compared against state.sort only, so choosing a sort leaves the current
        // filter chip selected.
        items(sorts) { (sort, label) ->
            FilterChip(
                selected = state.sort == sort,
                onClick = { viewModel.setSort(sort) },
                label = { Text(stringResource(label)) }
            )
        }
    }
}

/**
 * One app row: the label and a detail line on the left, the total on the right when sized, then an
 * info icon. The whole row is the click target.
 */
@Composable
private fun AppListRow(app: AppRow, onClick: () -> Unit) {
    // clickable comes before padding, so the touch area and ripple include the padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weighted column takes all leftover width, so the total and icon keep their size and
        // a long label ellipsizes.
        Column(modifier = Modifier.weight(1f)) {
            Text(app.label, style = MaterialTheme.typography.bodyLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // An unmeasured app shows its package name instead of sizes it does not have.
            Text(
                if (app.sized) {
                    // The sizes go in app, data, cache order, matching the placeholders of
                    // apps_size_breakdown.
                    stringResource(
                        R.string.apps_size_breakdown,
                        Formatters.formatBytes(app.appBytes),
                        Formatters.formatBytes(app.dataBytes),
                        Formatters.formatBytes(app.cacheBytes)
                    )
                } else {
                    app.packageName
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        // For an unsized app both the spacer and the total are skipped, so the icon follows the
        // text column directly.
        if (app.sized) {
            Spacer(Modifier.width(8.dp))
            Text(Formatters.formatBytes(app.totalBytes), style = MaterialTheme.typography.titleSmall)
        }
        // The icon carries the row's only content description, which names the tap action for
        // screen readers.
        Icon(
            Icons.Outlined.Info,
            contentDescription = stringResource(R.string.apps_open_info),
            modifier = Modifier.padding(start = 8.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
