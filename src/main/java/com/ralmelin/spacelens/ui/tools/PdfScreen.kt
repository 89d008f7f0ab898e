/*
 * Shows a screen for turning images from the system photo picker into a PDF, with `PdfViewModel`
 * holding the selection and doing the work. The picker hands its chosen URIs to `pick`, and the
 * make button calls `create`. The layout is driven only by the collected state. Its `picked` list
 * sets the pick button's label and whether the make button is enabled, `busy` shows a progress
 * bar, and a non-null `resultName` shows a result card naming the file.
 */
package com.ralmelin.spacelens.ui.tools

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.outlined.AddPhotoAlternate
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import com.ralmelin.spacelens.R
import com.ralmelin.spacelens.ui.theme.chartCoral

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PdfScreen(
    onBack: () -> Unit,
    viewModel: PdfViewModel = hiltViewModel()
) {
    // Collecting the flow here means every change to `picked`, `busy` or `resultName` recomposes
    // the screen. No other value feeds the layout.
    val state by viewModel.state.collectAsState()
    // The launcher has to be registered during composition, before the button can launch it.
    // Selection is capped at 50 items. If the user cancels, this contract returns an empty list,
    // and that empty list is still passed to `pick`.
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = 50)
    ) { uris: List<Uri> -> viewModel.pick(uris) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.tool_pdf)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Default.ArrowBack, contentDescription = null)
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            ToolHero(
                icon = Icons.Outlined.PictureAsPdf,
                tint = chartCoral,
                title = stringResource(R.string.tool_pdf),
                body = stringResource(R.string.pdf_intro)
            )

            // `ImageOnly` limits the picker to still images, so only image URIs ever reach the
            // view model.
            OutlinedButton(
                onClick = {
                    picker.launch(
                        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    )
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Icon(Icons.Outlined.AddPhotoAlternate, null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                // With no selection the label is the plain pick text. Otherwise the count is
                // formatted in; for example, 3 chosen images give `compressor_picked` with 3.
                Text(
                    if (state.picked.isEmpty()) stringResource(R.string.compressor_pick)
                    else stringResource(R.string.compressor_picked, state.picked.size)
                )
            }

            // The button is enabled only when at least one image is picked and no creation is
            // running. This stops a second tap from starting `create` again while it is still
            // busy.
            Button(
                onClick = viewModel::create,
                modifier = Modifier.fillMaxWidth(),
                enabled = state.picked.isNotEmpty() && !state.busy
            ) { Text(stringResource(R.string.pdf_make)) }

            if (state.busy) {
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }

            // The card shows only once `resultName` is non-null. That name fills the `pdf_created`
            // message.
            state.resultName?.let { name ->
                ResultCard(
                    message = stringResource(R.string.pdf_created, name),
                    note = stringResource(R.string.compressor_saved_note)
                )
            }
        }
    }
}
