/*
 * Builds the duplicates screen state by combining the repository's duplicate result, the user's
 * selection and a deleting flag, and starts the duplicate scan whenever a storage scan is ready. A
 * removal goes through the delete manager. If the manager needs consent, the intent sender is
 * exposed through pendingConsent and the UI must answer through onConsentResult. A completed or
 * confirmed removal ends in finishRemoval, which resets the selection, rescans storage and
 * unlocks.
 */
package com.ralmelin.spacelens.ui.review

import android.content.IntentSender
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.data.delete.DeleteAction
import com.ralmelin.spacelens.data.delete.SafeDeleteManager
import com.ralmelin.spacelens.data.repository.DuplicateRepository
import com.ralmelin.spacelens.data.repository.DuplicatesState
import com.ralmelin.spacelens.data.repository.ScanState
import com.ralmelin.spacelens.data.repository.StorageRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class DuplicatesViewModel @Inject constructor(
    private val duplicateRepository: DuplicateRepository,
    private val storageRepository: StorageRepository,
    private val deleteManager: SafeDeleteManager
) : ViewModel() {

    /** The explicitly chosen set (ids). By default everything but each group's first file is selected. */
    private val selectedIds = MutableStateFlow<Set<Long>?>(null)
    /**
     * True from the start of a removal until finishRemoval or a refused consent; while set,
     * requestRemoval does nothing.
     */
    private val deleting = MutableStateFlow(false)
    /**
     * Stays set until onConsentResult clears it, whether or not the user confirmed.
     */
    private val _pendingConsent = MutableStateFlow<IntentSender?>(null)
    val pendingConsent = _pendingConsent.asStateFlow()

    /**
     * Any repository state other than Done is shown as scanning, with the default groups and
     * selection.
     */
    val uiState: StateFlow<DuplicatesUiState> = combine(
        duplicateRepository.state,
        selectedIds,
        deleting
    ) { dupState, selected, isDeleting ->
        if (dupState is DuplicatesState.Done) {
            // Example: groups [a, b, c] and [d, e] give the defaults {b, c, e}, keeping one file
            // per group.
            val defaults = dupState.groups
                .flatMap { it.files.drop(1) }
                .map { it.id }
                .toSet()
            DuplicatesUiState(
                scanning = false,
                groups = dupState.groups,
                selectedIds = selected ?: defaults,
                deleting = isDeleting
            )
        } else {
            DuplicatesUiState(scanning = true)
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), DuplicatesUiState())

    init {
        // Reached from Home, the Clean tab may not have started the duplicate scan yet; the
        // repository runs it once per storage scan whoever asks.
        storageRepository.scanState
            .filterIsInstance<ScanState.Ready>()
            .onEach { duplicateRepository.scanIfNeeded(it.files, it.snapshot.scannedAtMillis) }
            .launchIn(viewModelScope)
    }

    val supportsTrash: Boolean get() = deleteManager.supportsTrash

    /**
     * Works on the shown selection, so the first toggle turns the defaults into an explicit set. A
     * hash that matches no group is ignored. Example: in group [a, b] with {b} selected, toggling
     * a gives {a, b}, which covers the whole group, so a is dropped again.
     */
    fun toggle(groupHash: String, id: Long) {
        val state = uiState.value
        val group = state.groups.firstOrNull { it.hash == groupHash } ?: return
        val current = state.selectedIds.toMutableSet()
        if (!current.add(id)) current.remove(id)
        // Never allow every file in a group to be selected for deletion.
        if (group.files.all { it.id in current }) current.remove(id)
        selectedIds.value = current
    }

    /**
     * Stores the same set as the defaults, but as an explicit choice.
     */
    fun selectAll() {
        val groups = uiState.value.groups
        selectedIds.value = groups.flatMap { it.files.drop(1) }.map { it.id }.toSet()
    }

    fun clearSelection() {
        selectedIds.value = emptySet()
    }

    fun requestRemoval(moveToTrash: Boolean) {
        val state = uiState.value
        // Ids missing from the current groups are dropped here.
        val files = state.groups.flatMap { it.files }.filter { it.id in state.selectedIds }
        if (files.isEmpty() || deleting.value) return
        viewModelScope.launch {
            deleting.value = true
            // Trash is used only when both the caller asks for it and the manager supports it.
            when (val action = deleteManager.remove(files, moveToTrash && deleteManager.supportsTrash)) {
                is DeleteAction.RequiresConsent -> _pendingConsent.value = action.intentSender
                is DeleteAction.Completed -> finishRemoval()
            }
        }
    }

    fun onConsentResult(confirmed: Boolean) {
        _pendingConsent.value = null
        if (confirmed) {
            viewModelScope.launch {
                deleteManager.completePendingNonMedia()
                finishRemoval()
            }
        } else {
            // On refusal, the pending work is dropped and the screen unlocks without a rescan,
            // keeping the selection.
            deleteManager.clearPending()
            deleting.value = false
        }
    }

    /**
     * Deleting is cleared only after refresh returns, so the screen stays locked during the
     * rescan.
     */
    private suspend fun finishRemoval() {
        // Back to the default selection, then rescan storage.
        selectedIds.value = null
        storageRepository.refresh()
        deleting.value = false
    }
}
