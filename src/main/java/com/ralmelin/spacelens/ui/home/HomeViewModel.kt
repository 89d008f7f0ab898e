/*
 * Builds the home screen's state from three inputs: the storage permission flag, the repository's
 * scan state and a local refreshing flag. It also derives cleanup suggestions from the scan, the
 * duplicates state and the dismissed ids. Scanning starts at construction only when access is
 * already granted; otherwise it starts when onPermissionsChanged sees access go from denied to
 * granted. Both exposed flows run upstream only while collected, stopping five seconds after the
 * last collector leaves.
 */
package com.ralmelin.spacelens.ui.home

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.core.permissions.StoragePermissions
import com.ralmelin.spacelens.data.prefs.SettingsRepository
import com.ralmelin.spacelens.data.repository.DuplicateRepository
import com.ralmelin.spacelens.data.repository.ScanState
import com.ralmelin.spacelens.data.repository.StorageRepository
import com.ralmelin.spacelens.domain.usecase.Suggestion
import com.ralmelin.spacelens.domain.usecase.SuggestionsEngine
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.collections.emptyList

@HiltViewModel
class HomeViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val repository: StorageRepository,
    duplicateRepository: DuplicateRepository,
    suggestionsEngine: SuggestionsEngine,
    private val settings: SettingsRepository,
) : ViewModel() {

    /**
     * Suggestions derived from the scan snapshot, the duplicates state and
     * the dismissed suggestion ids; empty until a scan is ready.
     */
    val suggestions: StateFlow<List<Suggestion>> = combine(
        repository.scanState,
        duplicateRepository.state,
        settings.dismissedSuggestions,
    ) { scanState, dupState, dismissed ->
        if (scanState is ScanState.Ready) {
            // Runs again whenever the scan state, the duplicates state or the dismissed ids emit.
            suggestionsEngine.suggestions(
                snapshot = scanState.snapshot,
                files = scanState.files,
                duplicates = dupState,
                dismissed = dismissed,
            )
        } else {
            // Scanning and Failed states both give an empty list, so stale suggestions are not
            // kept once the scan leaves Ready.
            emptyList()
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Stores the suggestion as dismissed so it is no longer offered. */
    fun dismissSuggestion(id: String) {
        viewModelScope.launch { settings.dismissSuggestion(id) }
    }

    /**
     * Read once at construction; after that only onPermissionsChanged updates it.
     */
    private val hasAccess = MutableStateFlow(StoragePermissions.hasScanAccess(context))
    private val refreshing = MutableStateFlow(false)

    /**
     * Permission is checked first. For example, a Ready scan with revoked access still shows
     * PermissionRequired.
     */
    val uiState: StateFlow<HomeUiState> =
        combine(hasAccess, repository.scanState, refreshing) { granted, scan, isRefreshing ->
            when {
                !granted -> HomeUiState.PermissionRequired
                scan is ScanState.Ready -> HomeUiState.Ready(scan, refreshing = isRefreshing)
                scan is ScanState.Failed -> HomeUiState.Error(scan.message)
                else -> HomeUiState.Scanning
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), initialUiState())

    init {
        if (hasAccess.value) {
            viewModelScope.launch { repository.loadOrRefresh() }
        }
    }

    /**
     * Gives the value uiState holds before combine first emits. It reads hasAccess, so hasAccess
     * must be initialised above uiState.
     */
    private fun initialUiState(): HomeUiState =
        if (hasAccess.value) HomeUiState.Scanning else HomeUiState.PermissionRequired

    /** Re-checks scan access; loads storage data when access has just been granted. */
    fun onPermissionsChanged() {
        val granted = StoragePermissions.hasScanAccess(context)
        // The old value is kept so a load starts only on a denied-to-granted change. Repeated
        // calls while access stays granted do not reload.
        val wasGranted = hasAccess.value
        hasAccess.value = granted
        if (granted && !wasGranted) {
            viewModelScope.launch { repository.loadOrRefresh() }
        }
    }

    fun refresh() {
        // Without access, or while a refresh is already running, the call does nothing.
        if (!hasAccess.value || refreshing.value) return
        viewModelScope.launch {
            // Set inside the coroutine, so uiState reports refreshing only for as long as
            // repository.refresh() runs.
            refreshing.value = true
            repository.refresh()
            refreshing.value = false
        }
    }
}
