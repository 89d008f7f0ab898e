/*
 * Backs the folder screen with a single state flow that holds the path, listing, selection,
 * clipboard and busy flag, plus a message flow for one-off texts. Each listing goes through
 * reload, which cancels any earlier listing job and lists the folder through SafManager for
 * restricted paths or FileManager otherwise. Create, rename, delete and paste run through mutate,
 * which sets busy, runs the FileManager call and then reloads, and that reload clears busy. Copy
 * and cut only stage selected paths; the files are touched when pasteHere runs in whatever folder
 * is current.
 */
package com.ralmelin.spacelens.ui.browse

import android.content.Intent
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.spacelens.data.archive.ArchiveManager
import com.ralmelin.spacelens.data.archive.CompressResult
import com.ralmelin.spacelens.data.files.FileManager
import com.ralmelin.spacelens.data.files.FolderSort
import com.ralmelin.spacelens.data.files.SafManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Drives the folder screen: directory navigation + CRUD, clipboard and compression. */
@HiltViewModel
class FolderViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val fileManager: FileManager,
    private val archiveManager: ArchiveManager,
    private val safManager: SafManager,
) : ViewModel() {

    /**
     * Upper bound for navigateUp, and the start folder when no path argument is given.
     */
    val root: String = Environment.getExternalStorageDirectory().absolutePath

    /**
     * The "path" argument is URL-decoded, and a missing or blank value falls back to root.
     */
    private val startPath: String = savedStateHandle.get<String>("path")
        ?.let { Uri.decode(it) }
        ?.takeIf { it.isNotBlank() }
        ?: root

    private val _state = MutableStateFlow(FolderUiState(currentPath = startPath))
    val state: StateFlow<FolderUiState> = _state.asStateFlow()

    /**
     * With no replay or buffer, a message emitted while nothing collects is dropped, and emit
     * suspends until active collectors take it.
     */
    private val _messages = MutableSharedFlow<String>()
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    private var reloadJob: Job? = null

    init {
        reload()
    }

    fun reload() {
        // Taken before launching, so the listing uses the path, sort and hidden flag as they are
        // at call time; navigateTo updates the path before calling here, so the new path is seen.
        val snap = _state.value
        // A newer reload replaces an older one still listing, so a slow folder cannot land last.
        reloadJob?.cancel()
        reloadJob = viewModelScope.launch {
            _state.update { it.copy(loading = true) }
            // Restricted paths are listed through SafManager; otherwise, or when
            // that yields nothing, the FileManager listing is used.
            val restricted = safManager.isRestricted(snap.currentPath)
            // A null here, whether the path is not restricted or SafManager returned null, means
            // the FileManager listing is used; a non-null empty list is kept as is.
            val safEntries = if (restricted) {
                safManager.list(snap.currentPath)
            } else null
            val entries = safEntries
                ?: fileManager.list(snap.currentDir, snap.showHidden, snap.sort)
            val usingSaf = safEntries != null
            // True only when the path is restricted, SAF gave nothing and the fallback is empty,
            // which sets needsGrant for the screen.
            val safBlocked = restricted &&
                safEntries == null && entries.isEmpty()
            // Selection keeps only paths still listed, e.g. {a, b} with b deleted becomes {a};
            // busy is cleared here, which ends any mutate or compress run.
            _state.update { s ->
                s.copy(
                    entries = entries,
                    loading = false,
                    selectedPaths = s.selectedPaths.intersect(entries.map { it.path }.toSet()),
                    busy = false,
                    safMode = usingSaf,
                    needsGrant = safBlocked,
                )
            }
        }
    }

    fun setQuery(value: String) = _state.update { it.copy(query = value) }

    fun toggleView() = _state.update { it.copy(gridView = !it.gridView) }

    /** Intent that asks for SAF access to Android/data. */
    fun androidDataIntent(): Intent = safManager.androidDataAccessIntent()

    /** Persists a granted tree and re-reads the current folder. */
    fun onTreeGranted(uri: Uri?) {
        // A null uri is ignored, so nothing is persisted or reloaded.
        if (uri == null) return
        safManager.persist(uri)
        reload()
    }

    // ------------------------------------------------------------------
    // Navigation
    // ------------------------------------------------------------------

    fun navigateTo(path: String) {
        // Selection is cleared because its paths belong to the old folder; the clipboard stays so
        // it can be pasted here.
        _state.update { it.copy(currentPath = path, selectedPaths = emptySet()) }
        reload()
    }

    /** @return true if it consumed the back press (moved up a folder). */
    fun navigateUp(): Boolean {
        val current = _state.value.currentPath
        // Returns false at root or for a path not starting with root, leaving the back press to
        // the caller; e.g. root/DCIM moves to root.
        if (current == root || !current.startsWith(root)) return false
        val parent = File(current).parent ?: return false
        navigateTo(parent)
        return true
    }

    // ------------------------------------------------------------------
    // Browsing options
    // ------------------------------------------------------------------

    suspend fun folderSize(file: File): Long = fileManager.folderSize(file)

    /** True when the archive manager can handle this file. */
    fun isArchive(file: File): Boolean = archiveManager.isSupportedArchive(file)

    /**
     * Sort is applied by FileManager when listing, so a reload is needed for it to show.
     */
    fun setSort(sort: FolderSort) {
        _state.update { it.copy(sort = sort) }
        reload()
    }

    fun toggleHidden() {
        _state.update { it.copy(showHidden = !it.showHidden) }
        reload()
    }

    // ------------------------------------------------------------------
    // Selection
    // ------------------------------------------------------------------

    fun toggleSelect(path: String) = _state.update { s ->
        val next = s.selectedPaths.toMutableSet().also { if (!it.add(path)) it.remove(path) }
        s.copy(selectedPaths = next)
    }

    /**
     * Selects only visibleEntries, not every listed entry.
     */
    fun selectAll() = _state.update { s -> s.copy(selectedPaths = s.visibleEntries.map { it.path }.toSet()) }

    fun clearSelection() = _state.update { it.copy(selectedPaths = emptySet()) }

    // ------------------------------------------------------------------
    // CRUD
    // ------------------------------------------------------------------

    fun createFolder(name: String) = mutate { fm, s ->
        if (!fm.createFolder(s.currentDir, name)) emit("Could not create folder")
    }

    /**
     * Failures are reported through the message flow; the listing reloads either way.
     */
    fun createFile(name: String) = mutate { fm, s ->
        if (!fm.createFile(s.currentDir, name)) emit("Could not create file")
    }

    /**
     * A blank name returns with no message and no reload.
     */
    fun rename(file: File, newName: String) {
        if (newName.isBlank()) return
        mutate { fm, _ -> if (!fm.rename(file, newName)) emit("Rename failed") }
    }

    fun deleteSelected() {
        // Targets are captured now, before mutate launches.
        val targets = _state.value.selectedFiles
        if (targets.isEmpty()) return
        mutate { fm, _ ->
            val removed = fm.delete(targets)
            // e.g. 1 gives "Deleted 1 item", 3 gives "Deleted 3 items".
            emit("Deleted $removed item${if (removed == 1) "" else "s"}")
        }
    }

    // ------------------------------------------------------------------
    // Clipboard (copy / cut + paste)
    // ------------------------------------------------------------------

    fun copySelectedToClipboard() = stageClipboard(ClipboardMode.COPY)

    fun cutSelectedToClipboard() = stageClipboard(ClipboardMode.MOVE)

    /**
     * Replaces any earlier clipboard and clears the selection; an empty selection leaves
     * everything unchanged.
     */
    private fun stageClipboard(mode: ClipboardMode) {
        val paths = _state.value.selectedPaths.toList()
        if (paths.isEmpty()) return
        _state.update { it.copy(selectedPaths = emptySet(), clipboard = paths, clipboardMode = mode) }
    }

    fun clearClipboard() = _state.update { it.copy(clipboard = emptyList(), clipboardMode = null) }

    fun pasteHere() {
        val snap = _state.value
        val mode = snap.clipboardMode ?: return
        // Paths that no longer exist are dropped; if none remain, the clipboard is cleared with no
        // message.
        val sources = snap.clipboard.map { File(it) }.filter { it.exists() }
        if (sources.isEmpty()) { clearClipboard(); return }
        mutate { fm, s ->
            val moved = when (mode) {
                ClipboardMode.COPY -> fm.copy(sources, s.currentDir)
                ClipboardMode.MOVE -> fm.move(sources, s.currentDir)
            }
            // The clipboard is cleared after any paste, whatever count FileManager returns.
            _state.update { it.copy(clipboard = emptyList(), clipboardMode = null) }
            emit("${if (mode == ClipboardMode.COPY) "Copied" else "Moved"} $moved item${if (moved == 1) "" else "s"}")
        }
    }

    // ------------------------------------------------------------------
    // Compression
    // ------------------------------------------------------------------

    /** Zips the current selection into the current folder, adding ".zip"
     *  to the name when missing; an empty password counts as none. */
    fun compressSelected(archiveName: String, password: String?) {
        // Launches without the busy check that mutate does; busy is set here and cleared by the
        // reload at the end.
        val sources = _state.value.selectedFiles
        if (sources.isEmpty() || archiveName.isBlank()) return
        // e.g. "photos" becomes "photos.zip", while "Backup.ZIP" is kept.
        val name = if (archiveName.endsWith(".zip", ignoreCase = true)) archiveName else "$archiveName.zip"
        viewModelScope.launch {
            _state.update { it.copy(busy = true, selectedPaths = emptySet()) }
            // The destination uses the folder current when the coroutine runs.
            val dest = File(_state.value.currentDir, name)
            // An empty password becomes null, so the archive has no password.
            val pw = password?.takeIf { it.isNotEmpty() }
            when (val result = archiveManager.createZip(sources, dest, pw)) {
                is CompressResult.Done -> _messages.emit("Created ${result.archive.name}")
                is CompressResult.Failed -> _messages.emit(result.message)
            }
            reload()
        }
    }

    // ------------------------------------------------------------------
    // internals
    // ------------------------------------------------------------------

    /** Runs a mutation with the busy flag on, reloading the listing afterward. */
    private fun mutate(block: suspend Emitter.(FileManager, FolderUiState) -> Unit) {
        // A mutation requested while busy is dropped without a message.
        if (_state.value.busy) return
        viewModelScope.launch {
            _state.update { it.copy(busy = true) }
            val emitter = Emitter { _messages.emit(it) }
            // The block gets state read after busy was set.
            block(emitter, fileManager, _state.value)
            // Reload replaces the listing and clears busy.
            reload()
        }
    }

    /** Sends a one-off message to the screen. */
    private fun interface Emitter {
        /**
         * Lets mutation blocks report text without reaching the message flow directly.
         */
        suspend fun emit(message: String)
    }
}
