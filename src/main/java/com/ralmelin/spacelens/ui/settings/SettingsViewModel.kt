/*
 * Exposes the settings screen's state as a single StateFlow built from four repository flows. Each
 * user action launches a coroutine on viewModelScope that writes to the repository or the file
 * DAO. Setters never change uiState directly; a new value reaches the screen only when the
 * matching repository flow emits it.
 */
package com.ralmelin.spacelens.ui.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.data.local.FileDao
import com.ralmelin.spacelens.data.prefs.AlertFrequency
import com.ralmelin.spacelens.data.prefs.SettingsRepository
import com.ralmelin.spacelens.data.prefs.ThemeMode
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val settings: SettingsRepository,
    private val fileDao: FileDao,
) : ViewModel() {

    /**
     * combine emits only after each of the four flows has emitted once, so until then collectors
     * see the default SettingsUiState(). WhileSubscribed(5_000) keeps the upstream collection
     * alive for five seconds after the last collector leaves, so a brief resubscription does not
     * restart it.
     */
    val uiState: StateFlow<SettingsUiState> = combine(
        settings.themeMode,
        settings.dynamicColor,
        settings.alertFrequency,
        settings.excludedFolders,
    ) { theme, dynamic, frequency, exclusions ->
        SettingsUiState(theme, dynamic, frequency, exclusions)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), SettingsUiState())

    /**
     * Each setter returns the launched Job, and the write is cancelled if the ViewModel is cleared
     * before it finishes.
     */
    fun setTheme(mode: ThemeMode) = viewModelScope.launch { settings.setThemeMode(mode) }

    fun setDynamicColor(enabled: Boolean) = viewModelScope.launch { settings.setDynamicColor(enabled) }

    fun setAlertFrequency(frequency: AlertFrequency) =
        viewModelScope.launch { settings.setAlertFrequency(frequency) }

    fun addExclusion(pattern: String) = viewModelScope.launch { settings.addExcludedFolder(pattern) }

    fun removeExclusion(pattern: String) =
        viewModelScope.launch { settings.removeExcludedFolder(pattern) }

    /** Clears the dismissed suggestions so they show again. */
    fun restoreSuggestions() = viewModelScope.launch { settings.clearDismissed() }

    /** Drops the cached scan results. */
    fun clearScanCache() = viewModelScope.launch { fileDao.clear() }
}
