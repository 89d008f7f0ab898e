package com.ralmelin.spacelens.data.archive

import java.io.File

object ArchivePaths {

    /**
     * Join [entry] (an archive entry path; backslashes are treated as '/') onto [root],
     * refusing anything that would escape [root] — "../x", "a/../../b", absolute paths,
     * NUL bytes, or a drive-letter prefix. Returns null when the path is unsafe or
     * resolves to [root] itself.
     */
    fun resolveInside(root: File, entry: String): File? {
        val clean = entry.replace('\\', '/')
        if (clean.isBlank()) return null
        if (clean.contains('\u0000') || clean.startsWith('/')) return null
        if (Regex("^[A-Za-z]:").containsMatchIn(clean)) return null
        // canonicalFile may throw IOException; any such failure is treated as unsafe and yields
        // null.
        return runCatching {
            val rootPath = root.canonicalFile.toPath()
            val target = File(root, clean).canonicalFile
            // Path.startsWith compares whole name components, so a sibling such as root-old never
            // counts as inside root.
            if (target.toPath() != rootPath && target.toPath().startsWith(rootPath)) target else null
        }.getOrNull()
    }
}
