/*
 * Room access to the favorites table: a Flow of starred file ids, plus suspending add and remove
 * keyed by fileId.
 */
package com.ralmelin.spacelens.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface FavoriteDao {
    @Query("SELECT fileId FROM favorites")
    fun observeIds(): Flow<List<Long>>

    /**
     * Adding an existing favorite again only refreshes its addedAtMillis.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(favorite: FavoriteEntity)

    /**
     * Removing an id that is not starred matches no row and changes nothing.
     */
    @Query("DELETE FROM favorites WHERE fileId = :fileId")
    suspend fun remove(fileId: Long)
}
