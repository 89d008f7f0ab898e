/*
 * Backs a screen that lists one category of scanned files, chosen by the saved-state argument
 * "cat", and runs search, sorting, selection, favorites, rename, copy or move, and deletion on
 * that list. The uiState flow rebuilds the visible list whenever the scan result, favorite ids,
 * search and sort controls, selection or busy flag changes, so each action only writes one of
 * those private flows. Mutating actions set busy, call the delete manager or file-ops manager, and
 * then either end in finishMutation or park an IntentSender in pendingConsent. The UI is expected
 * to launch that sender and report back through onConsentResult, which either drops the pending
 * work or completes it and clears busy.
 */
package com.ralmelin.spacelens.ui.browse

import android.content.IntentSender
import android.net.Uri

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ralmelin.spacelens.data.delete.DeleteAction
import com.ralmelin.spacelens.data.delete.SafeDeleteManager
import com.ralmelin.spacelens.data.fileops.FileOpResult
import com.ralmelin.spacelens.data.fileops.FileOpsManager
import com.ralmelin.spacelens.data.fileops.OpType
import com.ralmelin.spacelens.data.fileops.OperationsRepository
import com.ralmelin.spacelens.data.local.FavoriteDao
import com.ralmelin.spacelens.data.local.FavoriteEntity
import com.ralmelin.spacelens.data.repository.ScanState
import com.ralmelin.spacelens.data.repository.StorageRepository
import com.ralmelin.spacelens.domain.model.FileCategory
import com.ralmelin.spacelens.domain.model.FileItem

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class CategoryViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val storageRepository: StorageRepository,
    private val favoriteDao: FavoriteDao,
    private val deleteManager: SafeDeleteManager,
    private val fileOps: FileOpsManager,
    private val operationsRepository: OperationsRepository
) : ViewModel() {

    /**
     * Falls back to "images" when the navigation argument is absent.
     */
    val categoryKey: String = savedStateHandle["cat"] ?: "images"

    private val query = MutableStateFlow("")
    private val sortMode = MutableStateFlow(SortMode.DATE)
    /**
     * Grid is the default for media keys. For example, "whatsapp_videos" starts as a grid and
     * "audio" starts as a list.
     */
    private val gridView = MutableStateFlow(categoryKey.contains("images") || categoryKey.contains("videos"))
    private val selectedIds = MutableStateFlow<Set<Long>>(emptySet())
    private val busy = MutableStateFlow(false)

    private val _pendingConsent = MutableStateFlow<IntentSender?>(null)
    val pendingConsent: StateFlow<IntentSender?> = _pendingConsent.asStateFlow()
    private val _messages = MutableSharedFlow<String>()
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    /**
     * File and trimmed name of a rename that is waiting for user consent. onConsentResult retries
     * it after the user confirms.
     */
    private var pendingRename: Pair<FileItem, String>? = null
    /**
     * Targets of a copy-then-delete whose cleanup deletion is waiting for consent. onConsentResult
     * clears it.
     */
    private var pendingDeleteAfterMove: List<FileItem>? = null

    /**
     * The three view controls are packed into one Triple so the outer combine stays at five typed
     * sources.
     */
    val uiState: StateFlow<CategoryUiState> = combine(
        storageRepository.scanState,
        favoriteDao.observeIds(),
        combine(query, sortMode, gridView) { q, s, g -> Triple(q, s, g) },
        selectedIds,
        busy
    ) { scanState, favIds, controls, selected, isBusy ->
        val (q, sort, grid) = controls
        // Any scan state other than Ready yields an empty list, not an error.
        val allFiles = (scanState as? ScanState.Ready)?.files.orEmpty()
        val favSet = favIds.toSet()
        val base = baseItems(allFiles, favSet)
        // A query of only whitespace counts as blank and shows every base item.
        val filtered = if (q.isBlank()) base else base.filter { it.displayName.contains(q, ignoreCase = true) }
        val sorted = when (sort) {
            // Names are lowercased so that names differing only in case sort next to each other.
            SortMode.NAME -> filtered.sortedBy { it.displayName.lowercase() }
            SortMode.SIZE -> filtered.sortedByDescending { it.sizeBytes }
            SortMode.TYPE -> filtered.sortedBy { it.extension }
            SortMode.DATE -> filtered.sortedByDescending { it.dateModifiedMillis }
        }
        CategoryUiState(
            categoryKey = categoryKey,
            items = sorted,
            favoriteIds = favSet,
            selectedIds = selected.intersect(sorted.map { it.id }.toSet()),
            query = q,
            sortMode = sort,
            gridView = grid,
            busy = isBusy
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), CategoryUiState(categoryKey = categoryKey))

    /** Whether the delete manager can move files to the trash instead of deleting them. */
    val supportsTrash: Boolean get() = deleteManager.supportsTrash

    /** Stores the current selection as a pending copy or move and clears the selection. */
    fun stageOperation(move: Boolean) {
        operationsRepository.pendingSelection = uiState.value.selectedItems
        operationsRepository.pendingType = if (move) OpType.MOVE else OpType.COPY
        // The selection is cleared here. The staged items stay in operationsRepository for the
        // later copy or move.
        selectedIds.value = emptySet()
    }

    /**
     * Messaging keys are tested first, so "whatsapp_images" never reaches the plain category
     * table. Unknown keys show every file.
     */
    private fun baseItems(all: List<FileItem>, favorites: Set<Long>): List<FileItem> = when {
        categoryKey == "whatsapp" || categoryKey.startsWith("whatsapp_") ->
            messagingItems(all, "whatsapp", categoryKey)
        categoryKey == "telegram" || categoryKey.startsWith("telegram_") ->
            messagingItems(all, "telegram", categoryKey)
        else -> when (categoryKey) {
            "images" -> all.filter { it.category == FileCategory.IMAGES }
            "videos" -> all.filter { it.category == FileCategory.VIDEOS }
            "audio" -> all.filter { it.category == FileCategory.AUDIO }
            "documents" -> all.filter { it.category == FileCategory.DOCUMENTS }
            "apks" -> all.filter { it.category == FileCategory.APKS }
            "archives" -> all.filter { it.category == FileCategory.ARCHIVES }
            "downloads" -> all.filter { it.isDownload }
            "favorites" -> all.filter { it.id in favorites }
            "recent" -> all.sortedByDescending { it.dateModifiedMillis }.take(200)
            "other" -> all.filter { it.category == FileCategory.OTHER }
            else -> all
        }
    }

    /** Files whose path mentions the app, narrowed by the part of the key after '_'. */
    private fun messagingItems(all: List<FileItem>, app: String, key: String): List<FileItem> {
        val inApp = all.filter { it.path.contains(app, ignoreCase = true) }
        // A key with no '_' gives "", which selects every file in the app. For example, "telegram"
        // keeps all inApp files, while "telegram_voice" keeps only paths containing "voice".
        return when (key.substringAfter('_', "")) {
            "images" -> inApp.filter { it.category == FileCategory.IMAGES }
            "videos" -> inApp.filter { it.category == FileCategory.VIDEOS }
            "audio" -> inApp.filter { it.category == FileCategory.AUDIO && !it.path.contains("voice", true) }
            "voice" -> inApp.filter { it.path.contains("voice", true) }
            "documents" -> inApp.filter { it.category == FileCategory.DOCUMENTS }
            else -> inApp
        }
    }

    fun setQuery(value: String) { query.value = value }
    fun setSort(mode: SortMode) { sortMode.value = mode }
    fun toggleView() { gridView.value = !gridView.value }

    fun toggleSelect(id: Long) {
        val current = selectedIds.value.toMutableSet()
        // Set.add returns false when the id is already present, and in that case the id is
        // removed. This makes one call act as a toggle.
        if (!current.add(id)) current.remove(id)
        selectedIds.value = current
    }

    /**
     * Selects only the currently filtered items, not every file in the category.
     */
    fun selectAll() { selectedIds.value = uiState.value.items.map { it.id }.toSet() }
    fun clearSelection() { selectedIds.value = emptySet() }

    fun toggleFavorite(file: FileItem) {
        viewModelScope.launch {
            // The decision uses the last emitted favorite set, so a DAO change that has not yet
            // emitted is not seen.
            if (file.id in uiState.value.favoriteIds) favoriteDao.remove(file.id)
            else favoriteDao.add(FavoriteEntity(file.id))
        }
    }

    fun requestRemoval(moveToTrash: Boolean) {
        val targets = uiState.value.selectedItems
        // The busy check stops a second mutation from starting while one is running or waiting for
        // consent.
        if (targets.isEmpty() || busy.value) return
        viewModelScope.launch {
            busy.value = true
            // Trash is used only when it is both requested and supported. In the consent branch,
            // busy stays true until onConsentResult runs.
            when (val action = deleteManager.remove(targets, moveToTrash && deleteManager.supportsTrash)) {
                is DeleteAction.RequiresConsent -> _pendingConsent.value = action.intentSender
                is DeleteAction.Completed -> {
                    if (action.failedCount > 0) {
                        // _messages has no replay, so this message reaches only collectors that
                        // are active at that moment.
                        _messages.emit("Could not delete ${action.failedCount} files")
                    }
                    finishMutation()
                }
            }
        }
    }

    fun rename(file: FileItem, newName: String) {
        // Blank names are ignored. The trimmed name is what is sent and what is stored for a
        // retry.
        if (newName.isBlank() || busy.value) return
        viewModelScope.launch {
            busy.value = true
            when (val result = fileOps.rename(file, newName.trim())) {
                is FileOpResult.Success -> finishMutation()
                is FileOpResult.NeedsConsent -> {
                    pendingRename = file to newName.trim()
                    _pendingConsent.value = result.intentSender
                }
                is FileOpResult.Error -> {
                    _messages.emit(result.message)
                    // Errors clear busy directly, without refreshing the scan or clearing the
                    // selection.
                    busy.value = false
                }
            }
        }
    }

    fun copyTo(treeUri: Uri, deleteAfter: Boolean) {
        val targets = uiState.value.selectedItems
        if (targets.isEmpty() || busy.value) return
        viewModelScope.launch {
            busy.value = true
            when (val result = fileOps.copyTo(targets, treeUri)) {
                is FileOpResult.Success -> {
                    if (deleteAfter) {
                        // Cleanup after a move deletes permanently and never uses the trash.
                        when (val action = deleteManager.remove(targets, false)) {
                            is DeleteAction.RequiresConsent -> {
                                // Copy already landed; only the cleanup deletion needs consent.
                                pendingDeleteAfterMove = targets
                                _pendingConsent.value = action.intentSender
                                // Returns without calling finishMutation, so busy stays true until
                                // onConsentResult.
                                return@launch
                            }
                            is DeleteAction.Completed -> if (action.failedCount > 0) {
                                _messages.emit("Could not delete ${action.failedCount} files")
                            }
                        }
                    } else {
                        // Reports the count from the copy result, not the number of targets.
                        _messages.emit("Copied ${result.affected} files")
                    }
                    finishMutation()
                }
                is FileOpResult.NeedsConsent -> {
                    // Busy stays set until the consent result arrives.
                    _pendingConsent.value = result.intentSender
                }
                is FileOpResult.Error -> {
                    _messages.emit(result.message)
                    busy.value = false
                }
            }
        }
    }

    fun onConsentResult(confirmed: Boolean) {
        // Pending state is cleared before the branch, so the stored rename is attempted at most
        // once.
        _pendingConsent.value = null
        val rename = pendingRename
        pendingRename = null
        pendingDeleteAfterMove = null
        if (!confirmed) {
            // On decline, the delete manager's pending work is dropped and busy is released
            // without a rescan.
            deleteManager.clearPending()
            busy.value = false
            return
        }
        viewModelScope.launch {
            // Asks the delete manager to finish its pending work and reports any failures it
            // returns.
            val remaining = deleteManager.completePendingNonMedia()
            if (remaining.failedCount > 0) _messages.emit("Could not delete ${remaining.failedCount} files")
            if (rename != null) {
                // Retries the stored rename once. A second NeedsConsent result is ignored.
                when (val result = fileOps.rename(rename.first, rename.second)) {
                    is FileOpResult.Error -> _messages.emit(result.message)
                    else -> Unit
                }
            }
            finishMutation()
        }
    }

    /**
     * Busy is released only after refresh returns, so a new action cannot start against a stale
     * scan.
     */
    private suspend fun finishMutation() {
        selectedIds.value = emptySet()
        storageRepository.refresh()
        busy.value = false
    }
}
