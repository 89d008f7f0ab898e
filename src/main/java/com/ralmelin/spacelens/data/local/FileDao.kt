package com.ralmelin.spacelens.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Cache of the last scan, read back at start-up before MediaStore is walked again.
 */
@Dao
interface FileDao {
    @Query("SELECT COUNT(*) FROM files")
    suspend fun count(): Int

    @Query("SELECT * FROM files")
    suspend fun getAll(): List<FileEntity>

    @Query("DELETE FROM files")
    suspend fun clear()

    /**
     * A row with an id already present replaces the old one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(files: List<FileEntity>)

    /**
     * Clears and inserts in one transaction, so readers never see a half-written cache.
     */
    @Transaction
    suspend fun replaceAll(files: List<FileEntity>) {
        clear()
        insertAll(files)
    }
}
