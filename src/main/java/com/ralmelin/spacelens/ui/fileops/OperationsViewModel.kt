package com.ralmelin.spacelens.ui.fileops

import androidx.lifecycle.ViewModel
import com.ralmelin.spacelens.data.fileops.OperationsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Exposes the [OperationsRepository] that runs file operations to the UI.
 */
@HiltViewModel
class OperationsViewModel @Inject constructor(
    val repository: OperationsRepository,
) : ViewModel() {
}
