/*
 * Turns the file selection staged in the shared operations repository into a queued operation
 * targeting a chosen folder, then starts the service that runs it.
 */
package com.ralmelin.spacelens.ui.browse

import android.content.Context

import androidx.lifecycle.ViewModel

import com.ralmelin.spacelens.data.fileops.FileOpService
import com.ralmelin.spacelens.data.fileops.OpType
import com.ralmelin.spacelens.data.fileops.OperationsRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import java.io.File

import javax.inject.Inject

@HiltViewModel
class FolderPickerViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    val repository: OperationsRepository
) : ViewModel() {

    val fileCount:  Int  get() = repository.pendingSelection.size
    val totalBytes: Long get() = repository.pendingSelection.sumOf { it.sizeBytes }
    val opType:     OpType get() = repository.pendingType

    fun startOperation(destDir: File) {
        val files = repository.pendingSelection
        // An empty selection enqueues nothing and starts no service.
        if (files.isEmpty()) return
        val op = repository.enqueue(repository.pendingType, files, destDir.absolutePath)
        // Clearing the staged selection after enqueueing keeps a second call from queuing the same
        // files again.
        repository.pendingSelection = emptyList()
        FileOpService.start(context, op.id)
    }
}
