/*
 * Keeps all file operations in one StateFlow list that observers collect, with a separate map of
 * cancel flags keyed by operation id. enqueue gives out the next id, registers a cleared flag and
 * appends the operation. Later changes go through update. Cancelling is cooperative: requestCancel
 * only sets a flag, which workers must poll.
 */
package com.ralmelin.spacelens.data.fileops

import com.ralmelin.spacelens.domain.model.FileItem
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * In-memory registry of all file operations.
 * Stable integer ids let any operation be fetched again later.
 */
@Singleton
class OperationsRepository @Inject constructor() {

    /**
     * Each change builds a new list rather than mutating the old one, so collectors receive a
     * fresh value.
     */
    private val _operations = MutableStateFlow<List<FileOperation>>(emptyList())
    val operations: StateFlow<List<FileOperation>> = _operations.asStateFlow()

    @Volatile var pendingSelection: List<FileItem> = emptyList()
    @Volatile var pendingType: OpType = OpType.COPY

    /**
     * Ids start at 1 and are never reused; getAndIncrement gives concurrent callers distinct ids.
     */
    private val nextId = AtomicInteger(1)
    private val cancelFlags = ConcurrentHashMap<Int, AtomicBoolean>()

    fun enqueue(type: OpType, files: List<FileItem>, destDir: String): FileOperation {
        val op = FileOperation(
            id = nextId.getAndIncrement(),
            type = type,
            files = files,
            destDir = destDir,
            totalBytes = files.sumOf { it.sizeBytes },
        )
        cancelFlags[op.id] = AtomicBoolean(false)
        // update() retries on a concurrent change, so no writer's change is dropped.
        _operations.update { it + op }
        return op
    }

    fun get(id: Int): FileOperation? = _operations.value.firstOrNull { it.id == id }

    /**
     * An unknown id leaves the list unchanged; transform may run more than once under contention.
     */
    fun update(id: Int, transform: (FileOperation) -> FileOperation) {
        _operations.update { list ->
            list.map { if (it.id == id) transform(it) else it }
        }
    }

    /**
     * Ids without a flag, such as dismissed ones, are ignored and read as not cancelled.
     */
    fun requestCancel(id: Int) { cancelFlags[id]?.set(true) }
    fun isCancelRequested(id: Int): Boolean = cancelFlags[id]?.get() == true

    fun setHidden(id: Int, hidden: Boolean) = update(id) { it.copy(hidden = hidden) }

    fun unhideAll() { _operations.update { list -> list.map { it.copy(hidden = false) } } }

    fun dismiss(id: Int) {
        // Only allow removing terminal operations.
        _operations.update { list -> list.filterNot { it.id == id && it.isTerminal } }
        cancelFlags.remove(id)
    }
}
