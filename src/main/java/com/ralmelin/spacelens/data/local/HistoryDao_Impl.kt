/*
 * Implements HistoryDao on Room's connection API. Inserts and trims run as suspending writes
 * through performSuspending. observeRecent wraps its query in a Flow that runs again whenever the
 * storage_history table changes. Each call prepares its own statement and closes it in a finally
 * block, even when reading or stepping throws. The insert adapter binds the entity fields by
 * position into fixed SQL.
 */
package com.ralmelin.spacelens.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress("ktlint:standard:max-line-length")
class HistoryDao_Impl(
    private val __db: RoomDatabase,
) : HistoryDao {
    private val __insertAdapterOfHistoryEntity =
        object : EntityInsertAdapter<HistoryEntity>() {
            // nullif turns an id of 0, the entity's default, into NULL, so SQLite assigns the next
            // key. A nonzero id is inserted as given, and a duplicate aborts the insert.
            protected override fun createQuery() =
                "INSERT OR ABORT INTO `storage_history` (`id`,`recordedAtMillis`,`usedBytes`,`freeBytes`) VALUES (nullif(?, 0),?,?,?)"

            override fun bind(
                statement: SQLiteStatement,
                entity: HistoryEntity,
            ) {
                // Bind positions 1 to 4 must match the column order in the INSERT text above.
                statement.bindLong(1, entity.id)
                statement.bindLong(2, entity.recordedAtMillis)
                statement.bindLong(3, entity.usedBytes)
                statement.bindLong(4, entity.freeBytes)
            }
        }

    override suspend fun insert(entry: HistoryEntity) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfHistoryEntity.insert(_connection, entry)
        }
    }

    override fun observeRecent(): Flow<List<HistoryEntity>> {
        val _sql = "SELECT * FROM storage_history ORDER BY recordedAtMillis DESC LIMIT 60"
        return createFlow(__db, false, arrayOf("storage_history")) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // Columns are looked up by name once per run, so a missing column throws before
                // any row is read.
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfRecordedAtMillis = getColumnIndexOrThrow(_stmt, "recordedAtMillis")
                val _columnIndexOfUsedBytes = getColumnIndexOrThrow(_stmt, "usedBytes")
                val _columnIndexOfFreeBytes = getColumnIndexOrThrow(_stmt, "freeBytes")
                val _result = mutableListOf<HistoryEntity>()
                while (_stmt.step()) {
                    val _tmpId: Long
                    _tmpId = _stmt.getLong(_columnIndexOfId)
                    val _tmpRecordedAtMillis: Long
                    _tmpRecordedAtMillis = _stmt.getLong(_columnIndexOfRecordedAtMillis)
                    val _tmpUsedBytes: Long
                    _tmpUsedBytes = _stmt.getLong(_columnIndexOfUsedBytes)
                    val _tmpFreeBytes: Long
                    _tmpFreeBytes = _stmt.getLong(_columnIndexOfFreeBytes)
                    val _item = HistoryEntity(_tmpId,_tmpRecordedAtMillis,_tmpUsedBytes,_tmpFreeBytes)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun trim() {
        // With 130 rows, the subquery keeps the ids of the 120 newest, and the other 10 are
        // deleted. With 120 rows or fewer, nothing is removed.
        val _sql = "DELETE FROM storage_history WHERE id NOT IN (SELECT id FROM storage_history ORDER BY recordedAtMillis DESC LIMIT 120)"
        return performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // A DELETE returns no rows, so a single step executes it.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
