/*
 * Backs the archive screen for one file, given as a URI-encoded "path" argument. Creating it lists
 * the archive through ArchiveManager. Later listings and extractions reuse the password held in
 * memory. State flows out as ArchiveUiState, and one-off results flow out as text on messages.
 * submitPassword stores a new password and lists the archive again.
 */
package com.ralmelin.spacelens.ui.browse

import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.data.archive.ArchiveManager
import com.ralmelin.spacelens.data.archive.ExtractResult
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class ArchiveViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val archiveManager: ArchiveManager,
) : ViewModel() {

    /**
     * The argument is URI-decoded first, so "%2Fsdcard%2Fa.zip" becomes "/sdcard/a.zip".
     */
    private val file = File(Uri.decode(savedStateHandle.get<String>("path").orEmpty()))
    /**
     * A null value means no password; both load and extractAll pass it on.
     */
    private var password: String? = null

    private val _state = MutableStateFlow(ArchiveUiState(name = file.name))
    val state: StateFlow<ArchiveUiState> = _state.asStateFlow()

    /**
     * There is no replay, so a message emitted while nothing collects is dropped.
     */
    private val _messages = MutableSharedFlow<String>()
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    init {
        load()
    }

    private fun load() {
        viewModelScope.launch {
            // loading is set again because submitPassword runs this again after creation.
            _state.update { it.copy(loading = true) }
            val listing = archiveManager.list(file, password)
            // A listing without an error clears any earlier error.
            _state.update {
                it.copy(
                    loading = false,
                    entries = listing.entries,
                    encrypted = listing.encrypted,
                    needsPassword = listing.needsPassword,
                    error = listing.error,
                )
            }
        }
    }

    fun submitPassword(value: String) {
        // Blank input clears the password, so "   " becomes null.
        password = value.ifBlank { null }
        _state.update { it.copy(needsPassword = false, wrongPassword = false) }
        load()
    }

    /** Extracts the whole archive into a sibling folder named after the archive. */
    fun extractAll() {
        if (_state.value.extracting) return
        viewModelScope.launch {
            _state.update { it.copy(extracting = true, wrongPassword = false) }
            // The archive "/sdcard/photos.zip" extracts into "/sdcard/photos".
            val destination = File(file.parentFile, file.nameWithoutExtension)
            when (val result = archiveManager.extract(file, destination, password)) {
                is ExtractResult.Done -> _messages.emit(
                    "Extracted ${result.count} files to ${destination.name}",
                )

                // wrongPassword is set only when a password was tried, so the first prompt shows
                // no error.
                ExtractResult.NeedsPassword -> {
                    _state.update {
                        it.copy(
                            extracting = false,
                            needsPassword = true,
                            wrongPassword = password != null,
                        )
                    }
                    // This returns early because the update above already cleared extracting.
                    return@launch
                }

                is ExtractResult.Failed -> _messages.emit(result.message)
            }
            // Done and Failed reach this line only after their message is emitted.
            _state.update { it.copy(extracting = false) }
        }
    }
}
