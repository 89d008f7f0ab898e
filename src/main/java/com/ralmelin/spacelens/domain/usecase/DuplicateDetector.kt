/*
 * Finds groups of byte-identical files by narrowing candidates in three passes: same size, then
 * the same SHA-256 of the first 128KB, then the same SHA-256 of the whole content. Each hashing
 * pass reads files concurrently on the injected dispatcher. One semaphore on this singleton caps
 * reads at four at a time, even across overlapping calls. Files that cannot be opened or read
 * yield no hash and drop out. Groups are returned largest recoverableBytes first.
 */
package com.ralmelin.spacelens.domain.usecase

import android.content.Context
import com.ralmelin.spacelens.di.DefaultDispatcher
import com.ralmelin.spacelens.domain.model.FileItem
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext

@Singleton
class DuplicateDetector @Inject constructor(
    @ApplicationContext private val context: Context,
    @DefaultDispatcher private val dispatcher: CoroutineDispatcher,
) {

    suspend fun findDuplicates(
        files: List<FileItem>,
        minSizeBytes: Long = 10_000L, // 10KB
    ): List<DuplicateGroup> = withContext(dispatcher) {
        // A size held by only one file cannot have a duplicate, so only sizes shared by two or
        // more files at or above minSizeBytes go on to hashing.
        val sizeGrouped = files
            .filter { it.sizeBytes >= minSizeBytes }
            .groupBy { it.sizeBytes }
            .filter { it.value.size > 1 }

        // Stage 1: partial hash (first PARTIAL_BYTES) per size-duplicate group
        val partialGroups = sizeGrouped.values.toList().flatMap { group ->
            hashAndGroup(group) { f -> hashOf(f, partial = true) }
        }

        // Stage 2: full hash per partial-hash group
        val confirmedGroups = mutableListOf<DuplicateGroup>()
        // Files under 128KB were already hashed whole in stage 1, so for them the full hash only
        // repeats that read.
        partialGroups.forEach { (group, _) ->
            val matched = hashAndGroup(group) { f -> hashOf(f, partial = false) }
            // Within a group, the most recently modified file comes first.
            confirmedGroups += matched.map { (items, hash) ->
                DuplicateGroup(hash, items.sortedByDescending { it.dateModifiedMillis })
            }
        }

        confirmedGroups.sortedByDescending { it.recoverableBytes }
    }

    private val semaphore = Semaphore(PARALLELISM)

    // Hashes all candidates concurrently (bounded by [semaphore]) and returns only groups
    // where at least two files share the same hash.
    private suspend fun hashAndGroup(
        candidates: List<FileItem>,
        hasher: suspend (FileItem) -> String?,
    ): List<Pair<List<FileItem>, String>> = coroutineScope {
        candidates.map { file ->
            async {
                semaphore.withPermit {
                    // An unreadable file gives null here, and filterNotNull removes it before
                    // grouping.
                    hasher(file)?.let { hash -> file to hash }
                }
            }
        }
            .awaitAll()
            .filterNotNull()
            .groupBy({ (_, hash) -> hash }, { (file, _) -> file })
            .filter { (_, paired) -> paired.size > 1 }
            .map { (hash, paired) -> paired to hash }
    }

    private fun hashOf(file: FileItem, partial: Boolean): String? {
        // Any exception while opening or reading turns into a null hash, as does a null stream.
        return runCatching {
            val digest = MessageDigest.getInstance("SHA-256")
            context.contentResolver.openInputStream(file.uri)?.use { stream ->
                val buffer = ByteArray(64 * 1024)
                // For a partial hash, the min in the read call stops reading after exactly 128KB,
                // which is two full 64KB reads; Long.MAX_VALUE reads to end of stream.
                var remaining = if (partial) PARTIAL_BYTES else Long.MAX_VALUE
                var read = 0
                while (remaining > 0 &&
                    stream.read(buffer, 0, minOf(buffer.size.toLong(), remaining).toInt())
                        .also { read = it } >= 0
                ) {
                    digest.update(buffer, 0, read)
                    remaining -= read
                }
                // Lowercase hex, two characters per byte, so 64 characters for SHA-256.
                digest.digest().joinToString("") { "%02x".format(it) }
            }
        }.getOrNull()
    }

    companion object {
        private const val PARTIAL_BYTES = 128L * 1024L  // 128KB
        private const val PARALLELISM = 4
    }
}
