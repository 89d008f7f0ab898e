/*
 * Implements FavoriteDao over the RoomDatabase it is given. Each call prepares its own
 * SQLiteStatement and closes it in a finally block. observeIds is built with createFlow on the
 * favorites table. add and remove run through performSuspending as writes, with add going through
 * an INSERT OR REPLACE adapter that binds fileId and addedAtMillis.
 */
package com.ralmelin.spacelens.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ktlint:standard:max-line-length")
class FavoriteDao_Impl(
    private val __db: RoomDatabase,
) : FavoriteDao {
    private val __insertAdapterOfFavoriteEntity =
        object : EntityInsertAdapter<FavoriteEntity>() {
            protected override fun createQuery() =
                "INSERT OR REPLACE INTO `favorites` (`fileId`,`addedAtMillis`) VALUES (?,?)"

            // Bind positions are 1-based: position 1 is fileId and position 2 is addedAtMillis.
            override fun bind(
                statement: SQLiteStatement,
                entity: FavoriteEntity,
            ) {
                statement.bindLong(1, entity.fileId)
                statement.bindLong(2, entity.addedAtMillis)
            }
        }

    override fun observeIds(): Flow<List<Long>> {
        val _sql = "SELECT fileId FROM favorites"
        // Emits the whole id list again whenever favorites changes.
        return createFlow(__db, false, arrayOf("favorites")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                val _result = mutableListOf<Long>()
                // step returns true once per row, and column 0 of each row is a fileId. An empty
                // table yields an empty list.
                while (_stmt.step()) {
                    _result.add(_stmt.getLong(0))
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun add(favorite: FavoriteEntity) {
        // The flags mark this as a write (not read-only) that runs inside a transaction.
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfFavoriteEntity.insert(_connection, favorite)
        }
    }

    override suspend fun remove(fileId: Long) {
        val _sql = "DELETE FROM favorites WHERE fileId = ?"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // The id is bound, never spliced into the SQL text.
                _stmt.bindLong(1, fileId)
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    companion object {
        /**
         * No type converters are needed, since both columns are plain Long values.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
