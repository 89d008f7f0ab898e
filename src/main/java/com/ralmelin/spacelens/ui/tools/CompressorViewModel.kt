/*
 * Backs a batch image compression screen. Settings and picked URIs sit in one state object in a
 * StateFlow, and run() feeds each picked image to ImageCompressor in viewModelScope, adding up
 * byte counts as results arrive. pick() must supply images before run() does anything.
 */
package com.ralmelin.spacelens.ui.tools

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.data.tools.ImageCompressor
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class CompressorViewModel @Inject constructor(
    private val compressor: ImageCompressor,
) : ViewModel() {

    private val _state = MutableStateFlow(CompressorState())
    val state: StateFlow<CompressorState> = _state.asStateFlow()

    /**
     * Empty picks are ignored. Otherwise only quality and the WebP choice carry over, so the
     * dimension index, progress and totals go back to their defaults.
     */
    fun pick(uris: List<Uri>) {
        if (uris.isNotEmpty()) _state.update { CompressorState(picked = uris, quality = it.quality, useWebp = it.useWebp) }
    }

    fun setQuality(value: Int) = _state.update { it.copy(quality = value) }
    fun setDimensionIndex(value: Int) = _state.update { it.copy(maxDimensionIndex = value) }
    fun setWebp(value: Boolean) = _state.update { it.copy(useWebp = value) }

    /**
     * Uses a snapshot taken here, so settings changed mid-run apply only to the next run. Three
     * 2,000,000-byte images compressed to 500,000 each end with processed 3, originalTotal
     * 6,000,000 and compressedTotal 1,500,000.
     */
    fun run() {
        val current = _state.value
        if (current.picked.isEmpty() || current.running) return
        viewModelScope.launch {
            _state.update { it.copy(running = true, processed = 0, originalTotal = 0L, compressedTotal = 0L, done = false) }
            // Index 1 caps at 1920 and index 2 at 1280; any other index passes null.
            val maxDim = when (current.maxDimensionIndex) {
                1 -> 1920
                2 -> 1280
                else -> null
            }
            current.picked.forEach { uri ->
                val result = compressor.compress(
                    uri,
                    current.quality,
                    maxDim,
                    current.useWebp,
                )
                _state.update {
                    it.copy(
                        processed = it.processed + 1,
                        originalTotal = it.originalTotal + result.originalBytes,
                        compressedTotal = it.compressedTotal + result.compressedBytes,
                    )
                }
            }
            _state.update { it.copy(running = false, done = true) }
        }
    }
}
