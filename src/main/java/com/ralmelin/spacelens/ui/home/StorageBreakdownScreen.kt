/*
 * Renders the storage breakdown from the home view model's state. It shows a spinner until a Ready
 * state carries a scan snapshot. Once a snapshot is there, buildBreakdownRows turns its
 * per-category bytes and counts into rows with the System row last, and a single LazyColumn draws
 * a donut of those rows plus free space, one clickable card per row with its share of total
 * capacity, and a closing free-space card. Taps go to onOpenSystem for the System row or to
 * onOpenCategory with the row's browse key.
 */
package com.ralmelin.spacelens.ui.home

import androidx.annotation.StringRes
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.designsystem.DonutChart
import com.ralmelin.spacelens.core.designsystem.DonutSegment
import com.ralmelin.spacelens.core.designsystem.IconTile
import com.ralmelin.spacelens.core.designsystem.TopBarTitle
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.StorageSnapshot

/**
 * A single slice / row: localized label, color, icon, measured bytes and how to open it.
 * One row of the storage breakdown. [count] and [browseKey] may be null.
 */
private data class BreakdownRow(
    @StringRes val labelRes: Int,
    val color: Color,
    val icon: ImageVector,
    val bytes: Long,
    val count: Int?,
    /** The Browse category this opens, or null when it opens the System (other) screen. */
    val browseKey: String?,
    /** Whether this row is the Android system bucket. */
    val isSystem: Boolean = false,
)

/**
 * Storage breakdown: a donut with a full-width list of every slice. All bytes here come from the
 * scan snapshot.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun StorageBreakdownScreen(
    onBack: () -> Unit,
    onOpenCategory: (key: String) -> Unit,
    onOpenSystem: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    /**
     * collectAsState re-runs this composable whenever uiState emits, so the snapshot, rows and
     * percentages below always reflect the latest state.
     */
    val state by viewModel.uiState.collectAsState()
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    TopBarTitle(
                        title = stringResource(R.string.home_breakdown_title),
                        subtitle = stringResource(R.string.breakdown_subtitle),
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.action_back))
                    }
                },
            )
        },
    ) { inner ->
        val snapshot = (state as? HomeUiState.Ready)?.scan?.snapshot
        // The snapshot is null both when the state is not Ready and when Ready has no scan or
        // snapshot; the early return from the Scaffold content keeps everything below from reading
        // a missing device.
        if (snapshot == null) {
            Box(Modifier.fillMaxSize().padding(inner), Alignment.Center) { CircularProgressIndicator() }
            return@Scaffold
        }
        val device = snapshot.device
        // Rows are rebuilt from the snapshot on each recomposition of this content, so their order
        // and filtering follow the current scan.
        val rows = buildBreakdownRows(snapshot)
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    // Segments follow the row order, with free space added last in surfaceVariant;
                    // FreeSpaceCard draws its dot in the same color so the list matches that
                    // slice.
                    val rowSegments = rows.map { DonutSegment(it.bytes, it.color) } +
                        DonutSegment(device.freeBytes, MaterialTheme.colorScheme.surfaceVariant)
                    Column(
                        Modifier.fillMaxWidth().padding(vertical = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        DonutChart(rowSegments, modifier = Modifier.size(190.dp), strokeWidth = 26.dp) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // The centre total is the device's usedBytes, not a sum of the
                                // rows, so it can differ from the slices if the snapshot's figures
                                // don't add up.
                                Text(Formatters.formatBytes(device.usedBytes), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                                Text(stringResource(R.string.home_used), style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                Text(
                                    stringResource(R.string.home_free, Formatters.formatBytes(device.freeBytes)),
                                    style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary,
                                )
                            }
                        }
                    }
                }
            }
            items(rows.size) { i ->
                val row = rows[i]
                // The share is of total capacity and is truncated, not rounded: 3.5 GB on a 64 GB
                // device gives 350 / 64 = 5.47, shown as 5. A zero total yields 0 instead of
                // dividing by zero, and any row under 1% also gets 0, which hides its "of total"
                // text.
                val pct = if (device.totalBytes > 0) (row.bytes * 100.0 / device.totalBytes).toInt() else 0
                BreakdownItemCard(
                    row = row, percent = pct,
                    onClick = { if (row.isSystem) onOpenSystem() else row.browseKey?.let(onOpenCategory) },
                )
            }
            item { FreeSpaceCard(device.freeBytes) }
        }
    }
}

@Composable
private fun BreakdownItemCard(row: BreakdownRow, percent: Int, onClick: () -> Unit) {
    // Clickable is applied to the whole card, so the chevron is only a visual cue and has no
    // handler of its own.
    Card(Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconTile(row.icon, row.color)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(stringResource(row.labelRes), style = MaterialTheme.typography.titleSmall)
                // The subtitle joins the file count and the percentage with a bullet only when
                // both are present, e.g. count 12 and percent 5 give both parts separated by " •
                // ". A null count with percent 0 leaves it empty.
                val sub = buildString {
                    row.count?.let { append(stringResource(R.string.home_files_count, it)) }
                    if (percent > 0) {
                        if (isNotEmpty()) append(" \u2022 ")
                        append(stringResource(R.string.breakdown_of_total, percent))
                    }
                }
                // An empty subtitle is skipped so the label stays vertically centred in the row.
                if (sub.isNotEmpty()) {
                    Text(sub, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
            // The weighted column takes the leftover width, which pushes the size and chevron to
            // the end of the row.
            Text(Formatters.formatBytes(row.bytes), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.width(4.dp))
            Icon(Icons.Filled.ChevronRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun FreeSpaceCard(freeBytes: Long) {
    Card(Modifier.fillMaxWidth()) {
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This dot stands in for the donut's free-space segment and uses the same
            // surfaceVariant color.
            Box(Modifier.size(12.dp).background(MaterialTheme.colorScheme.surfaceVariant, CircleShape))
            Spacer(Modifier.width(14.dp))
            Text(stringResource(R.string.breakdown_free_space), style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
            Text(
                Formatters.formatBytes(freeBytes),
                style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

/**
 * Build every slice from the snapshot: one row per [FileCategory] with bytes (largest first), then
 * "System & other" (the snapshot's other used bytes), which always opens the System screen.
 */
private fun buildBreakdownRows(snapshot: StorageSnapshot): List<BreakdownRow> {
    // One candidate row per FileCategory entry: a category missing from categoryBytes becomes 0
    // and is dropped by the filter, while its count stays null when categoryCounts lacks it.
    // sortedByDescending is stable, so equal sizes keep enum order.
    val rows = FileCategory.entries
        .map { c ->
            BreakdownRow(labelRes = categoryLabel(c), color = categoryColor(c), icon = categoryIcon(c),
                bytes = snapshot.categoryBytes[c] ?: 0L, count = snapshot.categoryCounts[c],
                browseKey = categoryBrowseKey(c))
        }
        .filter { it.bytes > 0 }
        .sortedByDescending { it.bytes }
    // Always appended, without the size filter applied to the category rows.
    val system = BreakdownRow(R.string.category_system, SystemRowColor, SystemRowIcon,
        bytes = snapshot.otherUsedBytes, count = null, browseKey = null, isSystem = true)
    // The System row is added after sorting, so it stays last whatever its size and comes just
    // before free space in the donut.
    return rows + system
}
