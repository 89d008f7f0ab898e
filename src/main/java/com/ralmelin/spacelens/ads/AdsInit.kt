package com.ralmelin.spacelens.ads

import android.content.Context
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/**
 * Stand-in for the ad service's start-up: the ad service is not part of this build, so there is
 * nothing to initialise. The application receives it by injection as it would the real one.
 */
class AdsInit @Inject constructor(@ApplicationContext context: Context)
