/*
 * Backs the ZIP tool screen with one StateFlow of ZipUiState. The pick methods record what the
 * user chose. createZip and extract then run ZipManager work in viewModelScope, raising busy while
 * it runs and writing a result string to message when it finishes. Both operations return early
 * while busy is set.
 */
package com.ralmelin.spacelens.ui.tools

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.data.tools.ZipManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Create a ZIP from a few picked files, or extract a picked archive.
 */
@HiltViewModel
class ZipViewModel @Inject constructor(
    private val zipManager: ZipManager,
) : ViewModel() {

    private val _state = MutableStateFlow(ZipUiState())
    val state: StateFlow<ZipUiState> = _state.asStateFlow()

    fun pickForZip(uris: List<Uri>) {
        // An empty pick is ignored, so the earlier selection stays. Otherwise, clearing message
        // hides the last result.
        if (uris.isEmpty()) return
        _state.update { it.copy(pickedForZip = uris, message = null) }
    }

    fun pickArchive(uri: Uri?) {
        if (uri == null) return
        viewModelScope.launch {
            // The name and busy are published before entries load, so the screen can show the
            // archive with a progress state.
            _state.update { it.copy(pickedArchive = uri, archiveName = zipManager.displayName(uri), busy = true) }
            val entries = zipManager.listEntries(uri)
            _state.update { it.copy(entries = entries, busy = false) }
        }
    }

    fun createZip() {
        val sources = _state.value.pickedForZip
        // This stops a second ZIP from starting while one is running.
        if (sources.isEmpty() || _state.value.busy) return
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            // Uses the current milliseconds so ZIPs created one after another get distinct names.
            val name = "spacelens_${System.currentTimeMillis()}.zip"
            val out = zipManager.createZip(sources, name)
            _state.update {
                it.copy(
                    pickedForZip = emptyList(),
                    busy = false,
                    message = if (out != null) "created:$name" else "error",
                )
            }
        }
    }

    fun extract() {
        val archive = _state.value.pickedArchive ?: return
        if (_state.value.busy) return
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            val count = zipManager.extract(archive)
            // The message holds the count returned by ZipManager after "extracted:".
            _state.update { it.copy(busy = false, message = "extracted:$count") }
        }
    }
}
