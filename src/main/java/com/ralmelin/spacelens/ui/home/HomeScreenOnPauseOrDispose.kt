package com.ralmelin.spacelens.ui.home

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

// Pause/dispose result for the Home screen's resume effect; there is nothing to undo.
class HomeScreenOnPauseOrDispose(
    private val scope: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Left empty because the resume effect sets nothing up, so pausing or leaving composition has
     * nothing to release.
     */
    override fun runPauseOrOnDisposeEffect() {
    }
}
