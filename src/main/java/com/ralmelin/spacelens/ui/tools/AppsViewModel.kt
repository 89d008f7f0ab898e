package com.ralmelin.spacelens.ui.tools

import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
import android.os.Process
import android.provider.Settings
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.core.util.UsageAccess
import com.ralmelin.spacelens.di.IoDispatcher
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Apps screen: a searchable/sortable app list with optional app, data and cache sizes when
 * Usage Access is granted. [onResumed] picks up the grant after the user returns from Settings.
 */
@HiltViewModel
class AppsViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    @IoDispatcher private val io: CoroutineDispatcher,
) : ViewModel() {

    private val _state = MutableStateFlow(AppsUiState())
    val state: StateFlow<AppsUiState> = _state.asStateFlow()

    init { load() }

    /** Called from the screen's lifecycle-resume: re-checks the grant after the user returns from Settings. */
    fun onResumed() {
        // Reloads only when access changes from denied to granted; a resume with access already
        // known, or still missing, leaves the list as it is.
        if (!_state.value.hasUsageAccess && UsageAccess.granted(context)) load()
    }

    fun setQuery(value: String) { _state.value = _state.value.copy(query = value) }
    fun setFilter(filter: AppsFilter) { _state.value = _state.value.copy(filter = filter) }
    fun setSort(sort: AppsSort) { _state.value = _state.value.copy(sort = sort) }
    fun openUsageAccessSettings() = UsageAccess.openSettings(context)

    /** Opens the system App Info page for a package. */
    fun openAppInfo(packageName: String) {
        runCatching {
            // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; if no activity
            // handles the intent, runCatching swallows the failure.
            context.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }

    private fun load() {
        viewModelScope.launch {
            val granted = UsageAccess.granted(context)
            // Fast pass: installed apps with no sizes.
            val base = withContext(io) {
                val pm = context.packageManager
                pm.getInstalledApplications(0).map {
                    // An updated preinstalled app has FLAG_UPDATED_SYSTEM_APP set, so it is not
                    // counted as system.
                    AppRow(
                        packageName = it.packageName,
                        label = pm.getApplicationLabel(it).toString(),
                        system = (it.flags and ApplicationInfo.FLAG_SYSTEM) != 0 &&
                            (it.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0,
                    )
                }
            }
            // Clears loading after the fast pass so the list shows at once; measuring is true only
            // when the slow pass will run.
            _state.value = _state.value.copy(loading = false, measuring = granted, hasUsageAccess = granted, apps = base)
            if (!granted) return@launch

            // Slow pass: add app, data and cache sizes per package via StorageStatsManager.
            val sized = withContext(io) {
                val pm = context.packageManager
                val ssm = context.getSystemService(StorageStatsManager::class.java) ?: return@withContext base
                val me = Process.myUserHandle()
                // Re-read to get each package's storageUuid; a row whose package has since
                // disappeared stays unsized.
                val byPkg = pm.getInstalledApplications(0).associateBy { it.packageName }
                base.map { row ->
                    val ai = byPkg[row.packageName] ?: return@map row
                    // A failing query leaves that row unsized instead of aborting the whole pass.
                    runCatching {
                        val s = ssm.queryStatsForPackage(ai.storageUuid, row.packageName, me)
                        row.copy(appBytes = s.appBytes, dataBytes = s.dataBytes, cacheBytes = s.cacheBytes, sized = true)
                    }.getOrElse { row }
                }
            }
            // Copies the current state, so query, filter and sort changes made while measuring
            // are kept.
            _state.value = _state.value.copy(measuring = false, apps = sized)
        }
    }
}
