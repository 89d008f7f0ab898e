package com.ralmelin.spacelens.ui.trash

import android.content.IntentSender
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.data.repository.StorageRepository
import com.ralmelin.spacelens.data.trash.TrashRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Drives the Trash screen: the trashed-item list plus restore / delete-forever. */
@HiltViewModel
class TrashViewModel @Inject constructor(
    private val trashRepository: TrashRepository,
    private val storageRepository: StorageRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(TrashUiState(supported = trashRepository.supported))
    val state: StateFlow<TrashUiState> = _state.asStateFlow()

    /** Latest system consent sheet to surface; null once answered or dismissed. */
    private val _pendingConsent = MutableStateFlow<IntentSender?>(null)
    val pendingConsent: StateFlow<IntentSender?> = _pendingConsent.asStateFlow()

    init { reload() }

    /** Requeries the trash and reconciles the selection against what still exists. */
    fun reload() {
        // Without trash support there is no query; loading is switched off so the screen can show
        // the unsupported state.
        if (!trashRepository.supported) {
            _state.value = _state.value.copy(supported = false, loading = false)
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(loading = true)
            // Busy is also reset here, which ends a confirmed restore or delete started through
            // launchConsent.
            val items = trashRepository.queryTrashed()
            _state.value = _state.value.copy(
                loading = false,
                items = items,
                // Drop any selected ids that are no longer in the trash.
                selectedIds = _state.value.selectedIds.intersect(items.map { it.file.id }.toSet()),
                busy = false,
            )
        }
    }

    fun toggle(id: Long) {
        val current = _state.value.selectedIds
        _state.value = _state.value.copy(
            selectedIds = if (id in current) current - id else current + id,
        )
    }

    fun selectAll() {
        _state.value = _state.value.copy(selectedIds = _state.value.items.map { it.file.id }.toSet())
    }

    fun clearSelection() { _state.value = _state.value.copy(selectedIds = emptySet()) }

    fun restoreSelected() = launchConsent { uris -> trashRepository.restoreRequest(uris) }

    fun deleteSelectedForever() = launchConsent { uris -> trashRepository.deleteForeverRequest(uris) }

    /** Empties the trash by selecting everything and permanently deleting it. */
    fun emptyTrash() {
        // Runs synchronously, so the full selection is in state before the delete request reads
        // it.
        selectAll()
        deleteSelectedForever()
    }

    /** Builds a consent intent for the selection and publishes it for the UI to launch. */
    private fun launchConsent(request: (List<Uri>) -> IntentSender) {
        val selected = _state.value.selectedItems
        // The busy flag blocks a second consent request while one is outstanding; an empty
        // selection never produces a request.
        if (selected.isEmpty() || _state.value.busy) return
        _state.value = _state.value.copy(busy = true)
        // If building the request throws, busy is released so the user can retry; no consent is
        // published in that case.
        runCatching { _pendingConsent.value = request(selected.map { it.file.uri }) }
            .onFailure { _state.value = _state.value.copy(busy = false) }
    }

    /**
     * Called after the system consent sheet returns. On confirmation the trash content
     * has changed, so clear the selection and re-read; on cancel just release the busy
     * flag so the user can try again.
     */
    fun onConsentResult(confirmed: Boolean) {
        // Cleared first so the same sheet is not launched again after recomposition or rotation.
        _pendingConsent.value = null
        if (confirmed) {
            viewModelScope.launch {
                // Selection is cleared before reload, because the confirmed ids were restored or
                // deleted and reload would otherwise keep any still listed.
                _state.value = _state.value.copy(selectedIds = emptySet())
                storageRepository.refresh()
                reload()
            }
        } else {
            _state.value = _state.value.copy(busy = false)
        }
    }
}
