/*
 * Declares the history queries: insert one usage snapshot, stream the 60 newest, and trim the
 * table.
 */
package com.ralmelin.spacelens.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface HistoryDao {
    @Insert
    suspend fun insert(entry: HistoryEntity)

    @Query("SELECT * FROM storage_history ORDER BY recordedAtMillis DESC LIMIT 60")
    fun observeRecent(): Flow<List<HistoryEntity>>

    /**
     * Deletes every row that falls outside the 120 newest by recordedAtMillis.
     */
    @Query("DELETE FROM storage_history WHERE id NOT IN (SELECT id FROM storage_history ORDER BY recordedAtMillis DESC LIMIT 120)")
    suspend fun trim()
}
