package com.ralmelin.spacelens

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import com.ralmelin.spacelens.ads.AdsInit
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/**
 * The application: holds the root Hilt component and gives WorkManager the Hilt worker factory,
 * so StorageCheckWorker gets its dependencies.
 */
@HiltAndroidApp
class SpaceLensApp : Hilt_SpaceLensApp(), Configuration.Provider {

    @Inject lateinit var workerFactory: HiltWorkerFactory

    @Inject lateinit var adsInit: AdsInit

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()
}
