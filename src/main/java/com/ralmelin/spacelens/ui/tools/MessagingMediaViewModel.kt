/*
 * Sums up how much storage one messaging app's media uses. It reads the app from the navigation
 * argument and rebuilds a per-type byte breakdown from the repository's scan results whenever they
 * change.
 */
package com.ralmelin.spacelens.ui.tools

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.data.repository.ScanState
import com.ralmelin.spacelens.data.repository.StorageRepository
import com.ralmelin.spacelens.domain.model.FileCategory
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class MessagingMediaViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    storageRepository: StorageRepository,
) : ViewModel() {

    /**
     * A missing or unrecognised "app" argument yields WHATSAPP through MessagingApp.of.
     */
    val app: MessagingApp = MessagingApp.of(savedStateHandle["app"])

    val uiState: StateFlow<MessagingUiState> =
        storageRepository.scanState.map { scanState ->
            when (scanState) {
                // Any state other than Ready gets a loading state with no totals computed.
                !is ScanState.Ready -> MessagingUiState(loading = true)
                is ScanState.Ready -> {
                    // Matches the keyword anywhere in the path, ignoring case, so a path
                    // containing "WhatsApp" counts for WHATSAPP.
                    val matched = scanState.files.filter { it.path.contains(app.keyword, ignoreCase = true) }
                    var imagesBytes = 0L
                    var videosBytes = 0L
                    var documentsBytes = 0L
                    var voiceBytes = 0L
                    var audioBytes = 0L
                    // Voice notes are counted only as voice, not under their file category.
                    for (item in matched) {
                        when {
                            // The voice check runs first, so an AUDIO file under a path containing
                            // "Voice Notes" adds only to voiceBytes. Files that match no branch
                            // reach no bucket but still count in totalBytes and fileCount.
                            item.path.contains("voice", true) -> voiceBytes += item.sizeBytes
                            item.category == FileCategory.IMAGES -> imagesBytes += item.sizeBytes
                            item.category == FileCategory.VIDEOS -> videosBytes += item.sizeBytes
                            item.category == FileCategory.AUDIO -> audioBytes += item.sizeBytes
                            item.category == FileCategory.DOCUMENTS -> documentsBytes += item.sizeBytes
                        }
                    }
                    MessagingUiState(
                        loading = false,
                        totalBytes = matched.sumOf { it.sizeBytes },
                        imagesBytes = imagesBytes,
                        videosBytes = videosBytes,
                        documentsBytes = documentsBytes,
                        voiceBytes = voiceBytes,
                        audioBytes = audioBytes,
                        fileCount = matched.size,
                    )
                }
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), MessagingUiState())
}
