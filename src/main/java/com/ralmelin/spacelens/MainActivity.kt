package com.ralmelin.spacelens

import android.Manifest
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.ralmelin.spacelens.data.fileops.FileOpService
import com.ralmelin.spacelens.data.fileops.OperationsRepository
import com.ralmelin.spacelens.data.prefs.AlertFrequency
import com.ralmelin.spacelens.data.prefs.SettingsRepository
import com.ralmelin.spacelens.data.prefs.ThemeMode
import com.ralmelin.spacelens.ui.MainScreen
import com.ralmelin.spacelens.ui.theme.SpaceLensTheme
import com.ralmelin.spacelens.work.StorageCheckWorker
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/** The single activity: the splash, then the app theme from the settings around MainScreen. */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject lateinit var settings: SettingsRepository

    @Inject lateinit var operationsRepository: OperationsRepository

    /** A refusal leaves alerts silent: the storage check looks at the grant itself. */
    private val notificationPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        installSplashScreen()
        super.onCreate(savedInstanceState)
        showOperationsIfAsked(intent)
        // Read at start and on every change, so the storage check follows the setting.
        lifecycleScope.launch {
            settings.alertFrequency.distinctUntilChanged().collect {
                StorageCheckWorker.schedule(applicationContext, it)
                // From Android 13 the check's notifications need a runtime grant.
                if (it != AlertFrequency.NEVER && !StorageCheckWorker.canNotify(this@MainActivity)) {
                    notificationPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
        setContent {
            val themeMode by settings.themeMode.collectAsStateWithLifecycle(ThemeMode.SYSTEM)
            val dynamicColor by settings.dynamicColor.collectAsStateWithLifecycle(false)
            SpaceLensTheme(themeMode = themeMode, dynamicColor = dynamicColor) {
                MainScreen()
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        showOperationsIfAsked(intent)
    }

    /** The operation notifications open the app with this extra to bring hidden operations back. */
    private fun showOperationsIfAsked(intent: Intent?) {
        if (intent?.getBooleanExtra(FileOpService.EXTRA_SHOW_OPERATIONS, false) == true) {
            operationsRepository.unhideAll()
        }
    }
}
