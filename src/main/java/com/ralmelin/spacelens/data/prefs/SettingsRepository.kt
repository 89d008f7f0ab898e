/*
 * Reads and writes user settings in a Preferences DataStore reached through context.dataStore.
 * Each read is a Flow mapped from the store's data, with a default when a key is missing, so
 * collectors get a fresh value after every edit. Each write is a suspend edit that reads the
 * current value and stores the whole new value in one DataStore transaction.
 */
package com.ralmelin.spacelens.data.prefs

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class SettingsRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    /**
     * These string names are what is persisted, so renaming one orphans values already saved under
     * the old name.
     */
    private object Keys {
        val theme = stringPreferencesKey("theme_mode")
        val dynamicColor = booleanPreferencesKey("dynamic_color")
        val alertFrequency = stringPreferencesKey("alert_frequency")
        val dismissedSuggestions = stringSetPreferencesKey("dismissed_suggestions")
        val excludedFolders = stringSetPreferencesKey("excluded_folders")
    }

    val excludedFolders: Flow<Set<String>> = context.dataStore.data
        .map { it[Keys.excludedFolders] ?: emptySet() }

    /**
     * Blank input is ignored; others are stored trimmed and lowercased, so "  DCIM " becomes
     * "dcim" and repeats collapse in the set.
     */
    suspend fun addExcludedFolder(pattern: String) {
        if (pattern.isBlank()) return
        context.dataStore.edit {
            it[Keys.excludedFolders] = (it[Keys.excludedFolders] ?: emptySet()) + pattern.trim().lowercase()
        }
    }

    /**
     * Matches the exact stored string with no trimming or lowercasing, so callers should pass a
     * value as emitted by excludedFolders.
     */
    suspend fun removeExcludedFolder(pattern: String) {
        context.dataStore.edit {
            it[Keys.excludedFolders] = (it[Keys.excludedFolders] ?: emptySet()) - pattern
        }
    }

    // Missing or unknown stored values fall back to the default
    val themeMode: Flow<ThemeMode> = context.dataStore.data
        .map { runCatching { ThemeMode.valueOf(it[Keys.theme] ?: "") }.getOrDefault(ThemeMode.SYSTEM) }

    /**
     * Defaults to enabled when never set.
     */
    val dynamicColor: Flow<Boolean> = context.dataStore.data
        .map { it[Keys.dynamicColor] ?: true }

    // Missing or unknown stored values fall back to the default
    val alertFrequency: Flow<AlertFrequency> = context.dataStore.data
        .map { runCatching { AlertFrequency.valueOf(it[Keys.alertFrequency] ?: "") }.getOrDefault(AlertFrequency.WEEKLY) }

    val dismissedSuggestions: Flow<Set<String>> = context.dataStore.data
        .map { it[Keys.dismissedSuggestions] ?: emptySet() }

    suspend fun setThemeMode(mode: ThemeMode) {
        context.dataStore.edit { it[Keys.theme] = mode.name }
    }

    suspend fun setDynamicColor(enabled: Boolean) {
        context.dataStore.edit { it[Keys.dynamicColor] = enabled }
    }

    suspend fun setAlertFrequency(frequency: AlertFrequency) {
        context.dataStore.edit { it[Keys.alertFrequency] = frequency.name }
    }

    suspend fun dismissSuggestion(id: String) {
        context.dataStore.edit {
            it[Keys.dismissedSuggestions] = (it[Keys.dismissedSuggestions] ?: emptySet()) + id
        }
    }

    /**
     * Writes an empty set rather than removing the key, which reads the same through
     * dismissedSuggestions.
     */
    suspend fun clearDismissed() {
        context.dataStore.edit { it[Keys.dismissedSuggestions] = emptySet() }
    }
}
