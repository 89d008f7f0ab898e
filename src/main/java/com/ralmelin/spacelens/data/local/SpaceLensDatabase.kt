/*
 * Room database over the file, favorite and history tables, at schema version 1 with no exported
 * schema, converting column types through Converters.
 */
package com.ralmelin.spacelens.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [FileEntity::class, FavoriteEntity::class, HistoryEntity::class],
    version = 1,
    exportSchema = false,
)
@TypeConverters(Converters::class)
abstract class SpaceLensDatabase : RoomDatabase() {
    abstract fun fileDao(): FileDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun historyDao(): HistoryDao
}
