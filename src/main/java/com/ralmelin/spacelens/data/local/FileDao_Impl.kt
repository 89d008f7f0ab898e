/*
 * Implements FileDao over the given RoomDatabase for the files table that caches the last scan. An
 * insert adapter maps each FileEntity to ten bound columns: the nullable mimeType becomes SQL
 * NULL, category becomes its enum name via Converters, and the two flags become 1 or 0. getAll
 * reverses each of those steps row by row. count and getAll run as read-only work, clear and
 * insertAll as writes, and replaceAll wraps the interface's own clear-then-insert body in one
 * transaction.
 */
package com.ralmelin.spacelens.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("ktlint:standard:max-line-length")
class FileDao_Impl(
    private val __db: RoomDatabase,
) : FileDao {
    /**
     * Converters holds no state, so this one instance serves both writing and reading category.
     */
    private val __converters: Converters = Converters()

    private val __insertAdapterOfFileEntity =
        object : EntityInsertAdapter<FileEntity>() {
            // OR REPLACE gives insertAll its replace-on-same-id rule. Naming every column keeps
            // the bind positions independent of the table's physical column order.
            protected override fun createQuery() =
                "INSERT OR REPLACE INTO `files` (`id`,`uri`,`path`,`displayName`,`sizeBytes`,`mimeType`,`dateModifiedMillis`,`category`,`isDownload`,`isScreenshot`) VALUES (?,?,?,?,?,?,?,?,?,?)"

            override fun bind(
                statement: SQLiteStatement,
                entity: FileEntity,
            ) {
                // Positions 1 to 10 must match the column order in the INSERT text above.
                statement.bindLong(1, entity.id)
                statement.bindText(2, entity.uri)
                statement.bindText(3, entity.path)
                statement.bindText(4, entity.displayName)
                statement.bindLong(5, entity.sizeBytes)
                // A null mimeType is bound as SQL NULL, so getAll's isNull check reads it back as
                // null rather than as text.
                val _tmpMimeType: String? = entity.mimeType
                if (_tmpMimeType == null) {
                    statement.bindNull(6)
                } else {
                    statement.bindText(6, _tmpMimeType)
                }
                statement.bindLong(7, entity.dateModifiedMillis)
                // Category is stored as its enum name, and getAll turns it back with
                // FileCategory.valueOf.
                statement.bindText(8, __converters.fromCategory(entity.category))
                // Booleans are stored as INTEGER 1 or 0.
                statement.bindLong(9, if (entity.isDownload) 1L else 0L)
                statement.bindLong(10, if (entity.isScreenshot) 1L else 0L)
            }
        }

    override suspend fun count(): Int {
        val _sql = "SELECT COUNT(*) FROM files"
        // The flags mark this as read-only work run without a transaction.
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // COUNT(*) always yields one row; 0 is kept only as a fallback.
                if (_stmt.step()) _stmt.getLong(0).toInt() else 0
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun getAll(): List<FileEntity> {
        val _sql = "SELECT * FROM files"
        return performSuspending(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // Indexes are looked up by name once, before the loop. getColumnIndexOrThrow
                // throws if a column is absent, so SELECT * works whatever the table's column
                // order.
                val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfUri = getColumnIndexOrThrow(_stmt, "uri")
                val _columnIndexOfPath = getColumnIndexOrThrow(_stmt, "path")
                val _columnIndexOfDisplayName = getColumnIndexOrThrow(_stmt, "displayName")
                val _columnIndexOfSizeBytes = getColumnIndexOrThrow(_stmt, "sizeBytes")
                val _columnIndexOfMimeType = getColumnIndexOrThrow(_stmt, "mimeType")
                val _columnIndexOfDateModifiedMillis = getColumnIndexOrThrow(_stmt, "dateModifiedMillis")
                val _columnIndexOfCategory = getColumnIndexOrThrow(_stmt, "category")
                val _columnIndexOfIsDownload = getColumnIndexOrThrow(_stmt, "isDownload")
                val _columnIndexOfIsScreenshot = getColumnIndexOrThrow(_stmt, "isScreenshot")
                val _result = mutableListOf<FileEntity>()
                while (_stmt.step()) {
                    // mimeType is the only nullable column, so it alone is checked with isNull
                    // before reading.
                    val _tmpMimeType: String? =
                        if (_stmt.isNull(_columnIndexOfMimeType)) null else _stmt.getText(_columnIndexOfMimeType)
                    // Arguments follow FileEntity's constructor order. valueOf throws
                    // IllegalArgumentException for a stored name with no matching FileCategory
                    // constant. Any nonzero flag value reads as true: 1 gives true, 0 gives false.
                    val _item = FileEntity(
                        _stmt.getLong(_columnIndexOfId),
                        _stmt.getText(_columnIndexOfUri),
                        _stmt.getText(_columnIndexOfPath),
                        _stmt.getText(_columnIndexOfDisplayName),
                        _stmt.getLong(_columnIndexOfSizeBytes),
                        _tmpMimeType,
                        _stmt.getLong(_columnIndexOfDateModifiedMillis),
                        __converters.toCategory(_stmt.getText(_columnIndexOfCategory)),
                        _stmt.getLong(_columnIndexOfIsDownload).toInt() != 0,
                        _stmt.getLong(_columnIndexOfIsScreenshot).toInt() != 0,
                    )
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override suspend fun clear() {
        val _sql = "DELETE FROM files"
        // This runs as a write inside a transaction and deletes every row. An empty table is left
        // unchanged.
        return performSuspending(__db, false, true) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * The adapter inserts every entity in the list in one transaction, and an empty list inserts
     * nothing.
     */
    override suspend fun insertAll(files: List<FileEntity>) {
        return performSuspending(__db, false, true) { _connection ->
            __insertAdapterOfFileEntity.insert(_connection, files)
        }
    }

    override suspend fun replaceAll(files: List<FileEntity>) {
        // The interface's body runs inside one transaction, so clear and insert commit together.
        return performInTransactionSuspending(__db) {
            // If insertAll throws, the transaction rolls back, so the clear is undone and the
            // previous cache stays in place.
            super.replaceAll(files)
        }
    }

    companion object {
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
