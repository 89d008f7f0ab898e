/*
 * Builds a PDF from the picked image Uris through PdfCreator and exposes the progress and outcome
 * as a read-only PdfUiState flow; create does nothing until pick has stored Uris.
 */
package com.ralmelin.spacelens.ui.tools

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.data.tools.PdfCreator
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class PdfViewModel @Inject constructor(
    private val pdfCreator: PdfCreator
) : ViewModel() {

    private val _state = MutableStateFlow(PdfUiState())
    val state: StateFlow<PdfUiState> = _state.asStateFlow()

    fun pick(uris: List<Uri>) {
        // An empty list is ignored, so the earlier selection stays; a new pick clears the previous
        // result name.
        if (uris.isNotEmpty()) _state.update { it.copy(picked = uris, resultName = null) }
    }

    fun create() {
        val images = _state.value.picked
        // Returns early when nothing is picked or while busy is true.
        if (images.isEmpty() || _state.value.busy) return
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            val name = "spacelens_${System.currentTimeMillis()}.pdf"
            val pdfUri = pdfCreator.imagesToPdf(images, name)
            // resultName is set only when imagesToPdf returns a Uri, and the selection is cleared
            // either way.
            _state.update { it.copy(busy = false, resultName = if (pdfUri != null) name else null, picked = emptyList()) }
        }
    }
}
