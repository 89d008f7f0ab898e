/*
 * The screen shows one messenger, chosen by the view model's app property, together with byte
 * totals from the view model's uiState. It turns those totals into a fixed list of five MediaRow
 * entries, each pairing a total with a colour, an icon and a key suffix. Navigation is passed
 * upward as category key strings through onOpenCategory, so the screen itself opens nothing. A
 * three-way when chooses a spinner, an empty message or the breakdown list, in that order.
 */
package com.ralmelin.spacelens.ui.tools

import androidx.annotation.StringRes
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AudioFile
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Image
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.VideoFile
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.ui.theme.chartAmber
import com.ralmelin.spacelens.ui.theme.chartCoral
import com.ralmelin.spacelens.ui.theme.chartGreen
import com.ralmelin.spacelens.ui.theme.chartPurple
import com.ralmelin.spacelens.ui.theme.chartTeal

/**
 * One breakdown line: a label resource, its colour and icon, a byte total, and a lookup key.
 */
private data class MediaRow(
    @StringRes val labelRes: Int,
    val color: Color,
    val icon: ImageVector,
    val bytes: Long,
    val subKey: String,
)

/**
 * What one messenger keeps on the device: its total, then a row per kind of file. A row opens the
 * browse category "<app>_<subKey>", which CategoryViewModel narrows the same way the view model
 * counts; the review button opens every file of the app.
 */
@Composable
fun MessagingMediaScreen(
    onBack: () -> Unit,
    onOpenCategory: (String) -> Unit,
    viewModel: MessagingMediaViewModel = hiltViewModel()
) {
    /**
     * collectAsState recomposes on every new uiState, and all totals below come from this
     * snapshot.
     */
    val state by viewModel.uiState.collectAsState()
    /**
     * The app is read from the view model directly, not from the state, and names the messenger
     * for the title, icon, brand tint and category keys.
     */
    val app = viewModel.app
    /**
     * The when has no else, so each MessagingApp value must map to a short name here or the code
     * fails to compile.
     */
    val appName = stringResource(
        when (app) {
            MessagingApp.WHATSAPP -> R.string.app_whatsapp_short
            MessagingApp.TELEGRAM -> R.string.app_telegram_short
        }
    )
    /**
     * The rows are rebuilt on each recomposition from the current totals, and this order is the
     * on-screen order. Each subKey is both the list key and the suffix of the category key, so the
     * keys must stay unique.
     */
    val rows = listOf(
        MediaRow(R.string.category_images, chartTeal, Icons.Outlined.Image, state.imagesBytes, "images"),
        MediaRow(R.string.category_videos, chartCoral, Icons.Outlined.VideoFile, state.videosBytes, "videos"),
        MediaRow(R.string.category_documents, chartAmber, Icons.Outlined.Description, state.documentsBytes, "documents"),
        MediaRow(R.string.msg_voice_notes, chartGreen, Icons.Outlined.Mic, state.voiceBytes, "voice"),
        MediaRow(R.string.category_audio, chartPurple, Icons.Outlined.AudioFile, state.audioBytes, "audio"),
    )

    Scaffold(
        topBar = { ToolTopBar(stringResource(app.labelRes), onBack) }
    ) { padding ->
        when {
            // Loading is checked first, so the zero count of an unfinished load shows the spinner,
            // not the empty message.
            state.loading -> Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
            // A file count of zero shows the empty message, with the app's short name in both the
            // title and the body.
            state.fileCount == 0 -> Column(
                modifier = Modifier.fillMaxSize().padding(padding).padding(32.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(stringResource(R.string.msg_empty_title, appName), style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                Text(
                    stringResource(R.string.msg_empty_body, appName),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The hero's title is the formatted total, and its body is the file count with the
                // app's short name.
                item {
                    ToolHero(
                        icon = app.icon,
                        tint = app.brand,
                        title = Formatters.formatBytes(state.totalBytes),
                        body = stringResource(R.string.msg_stored, state.fileCount, appName)
                    )
                }
                item {
                    Text(
                        stringResource(R.string.msg_note, appName),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Every row shows even when its total is zero. With an app key "x", the voice row
                // sends "x_voice".
                items(rows, key = { it.subKey }) { row ->
                    MediaRowCard(row) { onOpenCategory("${app.key}_${row.subKey}") }
                }
                item {
                    // The review button sends the bare app key with no suffix, so the category
                    // side receives the app's whole set of files.
                    OutlinedButton(onClick = { onOpenCategory(app.key) }, modifier = Modifier.fillMaxWidth()) {
                        Text(stringResource(R.string.msg_review, appName))
                    }
                }
            }
        }
    }
}

/**
 * One tappable breakdown card: a coloured badge, the label, the bold formatted size and a chevron.
 */
@Composable
private fun MediaRowCard(row: MediaRow, onClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick)) {
        Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            ToolBadge(row.icon, row.color)
            Spacer(Modifier.width(14.dp))
            // The weighted label takes the leftover width, which pushes the size and the chevron
            // to the right edge.
            Text(stringResource(row.labelRes), modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
            Text(
                Formatters.formatBytes(row.bytes),
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold
            )
            // The chevron is decorative and has no content description, because the label and size
            // already describe the card.
            Icon(Icons.Outlined.ChevronRight, contentDescription = null)
        }
    }
}
