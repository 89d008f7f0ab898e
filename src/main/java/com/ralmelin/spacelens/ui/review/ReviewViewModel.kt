/*
 * Drives a review screen for one category of files, building its state from the repository's scan
 * result, a filter index and a set of selected ids. Removal runs through the delete manager,
 * guarded by the deleting flag. When the manager needs consent, its IntentSender is exposed until
 * the UI reports back through onConsentResult. Both paths end in finishRemoval, which clears the
 * selection, refreshes the repository and then releases the flag.
 */
package com.ralmelin.spacelens.ui.review

import android.content.IntentSender
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.data.delete.DeleteAction
import com.ralmelin.spacelens.data.delete.SafeDeleteManager
import com.ralmelin.spacelens.data.repository.ScanState
import com.ralmelin.spacelens.data.repository.StorageRepository
import com.ralmelin.spacelens.domain.model.FileItem
import com.ralmelin.spacelens.domain.usecase.FileFilters
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class ReviewViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val storageRepository: StorageRepository,
    private val deleteManager: SafeDeleteManager,
) : ViewModel() {

    val type: ReviewType = ReviewType.fromRoute(savedStateHandle["type"])

    private val filterIndex = MutableStateFlow(0)
    private val selectedIds = MutableStateFlow<Set<Long>>(emptySet())
    private val deleting = MutableStateFlow(false)
    private val _pendingConsent = MutableStateFlow<IntentSender?>(null)
    val pendingConsent: StateFlow<IntentSender?> = _pendingConsent.asStateFlow()

    val uiState: StateFlow<ReviewUiState> = combine(
        storageRepository.scanState, filterIndex, selectedIds, deleting,
    ) { scan, filter, selected, isDeleting ->
        val files = (scan as? ScanState.Ready)?.files.orEmpty()
        val items = itemsFor(files, filter)
        val visibleIds = items.map { it.id }.toHashSet()
        ReviewUiState(
            type,
            items,
            selected intersect visibleIds,
            filter,
            isDeleting,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), ReviewUiState(type = type))

    val supportsTrash: Boolean get() = deleteManager.supportsTrash

    private fun itemsFor(files: List<FileItem>, filter: Int): List<FileItem> = when (type) {
        ReviewType.LARGE -> {
            // Index 1 gives 500L * 1_000_000 = 500,000,000 and index 2 gives 1,000,000,000; every
            // other index uses the default threshold.
            val min = when (filter) { 1 -> 500L * 1_000_000; 2 -> 1_000L * 1_000_000; else -> FileFilters.LARGE_FILE_THRESHOLD }
            FileFilters.largeFiles(files, min)
        }
        ReviewType.SCREENSHOTS -> {
            val all = FileFilters.screenshots(files)
            // Indexes 1, 2 and 3 pass 90, 180 and 365 to olderThan; any other index keeps every
            // screenshot.
            when (filter) {
                1 -> FileFilters.olderThan(all, 90)
                2 -> FileFilters.olderThan(all, 180)
                3 -> FileFilters.olderThan(all, 365)
                else -> all
            }
        }
        // Only index 1 selects 90; every other index uses 30.
        ReviewType.DOWNLOADS -> FileFilters.oldDownloads(files, if (filter == 1) 90 else 30)
        ReviewType.APKS -> FileFilters.apks(files)
    }

    fun setFilter(index: Int) { filterIndex.value = index }

    fun toggle(id: Long) {
        val next = selectedIds.value.toMutableSet()
        // add returns false when the id is already present, so that id is removed instead.
        if (!next.add(id)) next.remove(id)
        selectedIds.value = next
    }

    fun selectAll() { selectedIds.value = uiState.value.items.map { it.id }.toSet() }

    fun clearSelection() { selectedIds.value = emptySet() }

    /**
     * Remove the selected items, moving them to trash when requested and supported.
     * If the system asks for consent, the request is exposed through [pendingConsent].
     */
    fun requestRemoval(moveToTrash: Boolean) {
        val selected = uiState.value.selectedItems
        // Stops a second removal from starting while one is still pending or running.
        if (selected.isEmpty() || deleting.value) return
        viewModelScope.launch {
            deleting.value = true
            val willTrash = moveToTrash && deleteManager.supportsTrash
            when (val action = deleteManager.remove(selected, willTrash)) {
                is DeleteAction.RequiresConsent -> _pendingConsent.value = action.intentSender
                is DeleteAction.Completed -> finishRemoval()
            }
        }
    }

    fun onConsentResult(confirmed: Boolean) {
        // Cleared first, so the same consent request is not shown again.
        _pendingConsent.value = null
        if (confirmed) {
            viewModelScope.launch {
                deleteManager.completePendingNonMedia()
                finishRemoval()
            }
        } else {
            // On decline the selection is kept and deleting is reset, so the user can retry.
            deleteManager.clearPending()
            deleting.value = false
        }
    }

    private suspend fun finishRemoval() {
        selectedIds.value = emptySet()
        // deleting stays true until the refresh returns, so no new removal can start against a
        // stale list.
        storageRepository.refresh()
        deleting.value = false
    }
}
