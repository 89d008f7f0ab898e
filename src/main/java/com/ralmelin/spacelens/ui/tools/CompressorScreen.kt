/*
 * Every control reads from CompressorViewModel's state and writes back through a view model call.
 * While state.running is true, all inputs are disabled, so settings and the picked list stay fixed
 * during a run. Chips match maxDimensions by position: the index a chip sends is the index the
 * view model stores. Size changes go through a remembered CompressorDimensionSetter and the run
 * button through a remembered CompressorRunAction. Both are called like functions. The progress
 * bar and the result card appear only from the running and done flags.
 */
package com.ralmelin.spacelens.ui.tools

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddPhotoAlternate
import androidx.compose.material.icons.outlined.Compress
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.core.util.Formatters
import com.ralmelin.spacelens.ui.theme.chartTeal
import kotlin.math.roundToInt

/**
 * The longest-side caps offered, in the order of CompressorViewModel's dimension indexes: null
 * keeps the original size.
 */
private val maxDimensions = listOf(null, 1920, 1280)

/**
 * Batch image compressor: pick images, choose quality, size cap and format, then run. Progress
 * counts files; the result card gives the compressed total beside the original one.
 */
@Composable
fun CompressorScreen(
    onBack: () -> Unit,
    viewModel: CompressorViewModel = hiltViewModel()
) {
    // Each recomposition reads this one state snapshot, so the labels, enabled flags and progress
    // all agree.
    val state by viewModel.state.collectAsState()
    // remember keyed on viewModel keeps one setter across recompositions and makes a new one only
    // when the view model instance changes. It is then called with a chip index.
    val setDimension = remember(viewModel) { CompressorDimensionSetter(viewModel) }
    // Remembered the same way and passed straight to Button's onClick, so it is invoked with no
    // arguments.
    val run = remember(viewModel) { CompressorRunAction(viewModel) }
    // As in PdfScreen, a cancelled picker hands back an empty list, which pick() ignores.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = 50)
    ) { uris: List<Uri> -> viewModel.pick(uris) }

    Scaffold(
        topBar = { ToolTopBar(stringResource(R.string.tool_compressor), onBack) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            ToolHero(
                icon = Icons.Outlined.Compress,
                tint = chartTeal,
                title = stringResource(R.string.tool_compressor),
                body = stringResource(R.string.tool_compressor_desc)
            )

            // The request limits the picker to images, and the contract caps a pick at 50 items.
            // The button is disabled while running, so the picked list that sizes the progress bar
            // cannot change mid-run.
            OutlinedButton(
                onClick = { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.running
            ) {
                Icon(Icons.Outlined.AddPhotoAlternate, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                // The label changes from the pick prompt to a count as soon as one image is
                // picked, for example "12 picked".
                Text(
                    if (state.picked.isEmpty()) stringResource(R.string.compressor_pick)
                    else stringResource(R.string.compressor_picked, state.picked.size)
                )
            }

            // The slider spans the 10-100 range that ImageCompressor clamps the quality to.
            Text(stringResource(R.string.compressor_quality, state.quality), style = MaterialTheme.typography.titleSmall)
            // The slider reports floats, and roundToInt stores a whole quality: dragging to 72.6
            // sets 73.
            Slider(
                value = state.quality.toFloat(),
                onValueChange = { viewModel.setQuality(it.roundToInt()) },
                valueRange = 10f..100f,
                enabled = !state.running
            )

            Text(stringResource(R.string.compressor_resize), style = MaterialTheme.typography.titleSmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The index given to setDimension is what state.maxDimensionIndex is compared
                // against. The 1280 chip is index 2, and the null entry at index 0 shows the
                // original-size label.
                maxDimensions.forEachIndexed { index, dimension ->
                    FilterChip(
                        selected = state.maxDimensionIndex == index,
                        onClick = { setDimension(index) },
                        label = {
                            Text(
                                if (dimension == null) stringResource(R.string.compressor_size_original)
                                else stringResource(R.string.compressor_size_max, dimension)
                            )
                        },
                        enabled = !state.running
                    )
                }
            }

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.compressor_webp), modifier = Modifier.weight(1f))
                // The method reference receives the new checked value directly, so the switch
                // always mirrors state.useWebp.
                Switch(checked = state.useWebp, onCheckedChange = viewModel::setWebp, enabled = !state.running)
            }

            // Run needs at least one picked image and no run in progress, which also keeps the
            // progress division below off a zero count when a run starts.
            Button(
                onClick = run,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.picked.isNotEmpty() && !state.running
            ) { Text(stringResource(R.string.compressor_run)) }

            // Progress is by file: the state is updated after each image is saved.
            if (state.running) {
                // The lambda is read at draw time, so the bar moves with each state update. With 3
                // of 12 images processed it stands at 0.25.
                LinearProgressIndicator(
                    progress = { state.processed.toFloat() / state.picked.size },
                    modifier = Modifier.fillMaxWidth()
                )
                // The same two numbers as text, for example "3 / 12", since the bar alone shows no
                // counts.
                Text(
                    stringResource(R.string.compressor_progress, state.processed, state.picked.size),
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // The card shows only when done is set. The compressed total goes in the main message
            // and the original total in the note, so the saving can be read by comparing them.
            if (state.done) {
                ResultCard(
                    message = stringResource(R.string.compressor_result, Formatters.formatBytes(state.compressedTotal)),
                    note = stringResource(R.string.compressor_original_size, Formatters.formatBytes(state.originalTotal))
                )
                // A short note under the result, in the muted colour so it reads as secondary to
                // the card.
                Text(
                    stringResource(R.string.compressor_saved_note),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }
}
