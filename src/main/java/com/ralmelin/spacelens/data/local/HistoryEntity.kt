/*
 * One storage-usage snapshot: the used and free bytes at a recorded time, with an id assigned on
 * insert.
 */
package com.ralmelin.spacelens.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "storage_history")
data class HistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val recordedAtMillis: Long,
    val usedBytes: Long,
    val freeBytes: Long,
)
