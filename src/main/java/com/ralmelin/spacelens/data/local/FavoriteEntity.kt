package com.ralmelin.spacelens.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A file the user starred, keyed by the scanned file's id.
 */
@Entity(tableName = "favorites")
data class FavoriteEntity(
    @PrimaryKey val fileId: Long,
    val addedAtMillis: Long = System.currentTimeMillis(),
)
