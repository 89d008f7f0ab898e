/*
 * Defines the SQLite schema behind SpaceLensDatabase for Room and hands out the three DAOs bound
 * to it. The open delegate creates the files, favorites and storage_history tables plus Room's
 * master table on a fresh database. On every open it checks the live schema against the expected
 * shape and reports the first table that differs. The same three table names are passed to the
 * invalidation tracker and to clearAllTables, and each DAO is built lazily on first request.
 */
package com.ralmelin.spacelens.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SpaceLensDatabase_Impl : SpaceLensDatabase() {
  /**
   * Each DAO is built on first access with this database instance and then cached, so repeated
   * fileDao() calls return the same object; Kotlin's default lazy mode keeps first creation
   * thread-safe.
   */
  private val _fileDao: Lazy<FileDao> = lazy {
    FileDao_Impl(this)
  }

  private val _favoriteDao: Lazy<FavoriteDao> = lazy {
    FavoriteDao_Impl(this)
  }

  private val _historyDao: Lazy<HistoryDao> = lazy {
    HistoryDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 3; the first hash string must equal the identity_hash written into
    // room_master_table below, and the second is the other identity value Room compares against.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(3, "8800dc5e5d1d1254b0a43126f495b714",
        "b15c137cb585c23d042241fc2ab21375") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // IF NOT EXISTS lets this run on a database that already has the tables; every column,
        // type and NOT NULL flag here must match onValidateSchema, or the next open fails
        // validation.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `files` (`id` INTEGER NOT NULL, `uri` TEXT NOT NULL, `path` TEXT NOT NULL, `displayName` TEXT NOT NULL, `sizeBytes` INTEGER NOT NULL, `mimeType` TEXT, `dateModifiedMillis` INTEGER NOT NULL, `category` TEXT NOT NULL, `isDownload` INTEGER NOT NULL, `isScreenshot` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_files_category` ON `files` (`category`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_files_sizeBytes` ON `files` (`sizeBytes`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_files_isDownload` ON `files` (`isDownload`)")
        // fileId alone is the primary key, so a file can be favorited at most once, and no foreign
        // key ties it to files.id.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorites` (`fileId` INTEGER NOT NULL, `addedAtMillis` INTEGER NOT NULL, PRIMARY KEY(`fileId`))")
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are
        // deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `storage_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `recordedAtMillis` INTEGER NOT NULL, `usedBytes` INTEGER NOT NULL, `freeBytes` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The master table keeps a single row with fixed id 42, and INSERT OR REPLACE overwrites
        // it instead of adding a second row.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8800dc5e5d1d1254b0a43126f495b714')")
      }

      // Only the three entity tables are dropped; room_master_table stays in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `files`")
        connection.execSQL("DROP TABLE IF EXISTS `favorites`")
        connection.execSQL("DROP TABLE IF EXISTS `storage_history`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Registers the tracked tables on this connection so writes to them can notify observers.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes FTS sync triggers before migrations run, even though none of the tables here is
        // FTS-backed.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in turn, builds the expected TableInfo, reads the actual one from SQLite
      // and compares them, returning at the first mismatch; files is checked first, then
      // favorites, then storage_history.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsFiles: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, type, NOT NULL, primary-key position, default value and origin;
        // position 1 marks id as the sole key column, and 0 means the column is not part of the
        // key.
        _columnsFiles.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsFiles.put("uri", TableInfo.Column("uri", "TEXT", true, 0, null, 1))
        _columnsFiles.put("path", TableInfo.Column("path", "TEXT", true, 0, null, 1))
        _columnsFiles.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null,
            1))
        _columnsFiles.put("sizeBytes", TableInfo.Column("sizeBytes", "INTEGER", true, 0, null, 1))
        // mimeType is the only nullable column in files, so it is the one entry whose NOT NULL
        // flag is false.
        _columnsFiles.put("mimeType", TableInfo.Column("mimeType", "TEXT", false, 0, null, 1))
        _columnsFiles.put("dateModifiedMillis", TableInfo.Column("dateModifiedMillis", "INTEGER",
            true, 0, null, 1))
        _columnsFiles.put("category", TableInfo.Column("category", "TEXT", true, 0, null, 1))
        _columnsFiles.put("isDownload", TableInfo.Column("isDownload", "INTEGER", true, 0, null, 1))
        _columnsFiles.put("isScreenshot", TableInfo.Column("isScreenshot", "INTEGER", true, 0, null,
            1))
        val _foreignKeysFiles: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFiles: MutableSet<TableInfo.Index> = mutableSetOf()
        // Each index is non-unique with one ascending column, matching the CREATE INDEX
        // statements; renaming an index in only one place breaks validation.
        _indicesFiles.add(TableInfo.Index("index_files_category", false, listOf("category"),
            listOf("ASC")))
        _indicesFiles.add(TableInfo.Index("index_files_sizeBytes", false, listOf("sizeBytes"),
            listOf("ASC")))
        _indicesFiles.add(TableInfo.Index("index_files_isDownload", false, listOf("isDownload"),
            listOf("ASC")))
        val _infoFiles: TableInfo = TableInfo("files", _columnsFiles, _foreignKeysFiles,
            _indicesFiles)
        val _existingFiles: TableInfo = read(connection, "files")
        // The comparison covers columns, foreign keys and indices, so an extra index or a changed
        // nullability counts as a mismatch; the message shows both the expected and the found
        // layout.
        if (!_infoFiles.equals(_existingFiles)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |files(com.ralmelin.spacelens.data.local.FileEntity).
              | Expected:
              |""".trimMargin() + _infoFiles + """
              |
              | Found:
              |""".trimMargin() + _existingFiles)
        }
        val _columnsFavorites: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsFavorites.put("fileId", TableInfo.Column("fileId", "INTEGER", true, 1, null, 1))
        _columnsFavorites.put("addedAtMillis", TableInfo.Column("addedAtMillis", "INTEGER", true, 0,
            null, 1))
        // The empty sets state that favorites has no foreign keys and no indices, so adding either
        // to the table without adding them here fails validation.
        val _foreignKeysFavorites: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesFavorites: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoFavorites: TableInfo = TableInfo("favorites", _columnsFavorites,
            _foreignKeysFavorites, _indicesFavorites)
        val _existingFavorites: TableInfo = read(connection, "favorites")
        if (!_infoFavorites.equals(_existingFavorites)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |favorites(com.ralmelin.spacelens.data.local.FavoriteEntity).
              | Expected:
              |""".trimMargin() + _infoFavorites + """
              |
              | Found:
              |""".trimMargin() + _existingFavorites)
        }
        val _columnsStorageHistory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsStorageHistory.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, 1))
        _columnsStorageHistory.put("recordedAtMillis", TableInfo.Column("recordedAtMillis",
            "INTEGER", true, 0, null, 1))
        _columnsStorageHistory.put("usedBytes", TableInfo.Column("usedBytes", "INTEGER", true, 0,
            null, 1))
        _columnsStorageHistory.put("freeBytes", TableInfo.Column("freeBytes", "INTEGER", true, 0,
            null, 1))
        val _foreignKeysStorageHistory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesStorageHistory: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoStorageHistory: TableInfo = TableInfo("storage_history", _columnsStorageHistory,
            _foreignKeysStorageHistory, _indicesStorageHistory)
        val _existingStorageHistory: TableInfo = read(connection, "storage_history")
        if (!_infoStorageHistory.equals(_existingStorageHistory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |storage_history(com.ralmelin.spacelens.data.local.HistoryEntity).
              | Expected:
              |""".trimMargin() + _infoStorageHistory + """
              |
              | Found:
              |""".trimMargin() + _existingStorageHistory)
        }
        // Reached only after all three tables match exactly.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * No shadow tables or views are declared, so only direct writes to the three named tables
   * trigger invalidation.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "files", "favorites",
        "storage_history")
  }

  public override fun clearAllTables() {
    // The false argument states that the schema has no foreign keys, so the clear does not need to
    // work around foreign key enforcement.
    super.performClear(false, "files", "favorites", "storage_history")
  }

  /**
   * Maps each DAO interface to the type converter classes its implementation requires, so Room can
   * check that they were supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(FileDao::class, FileDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(FavoriteDao::class, FavoriteDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(HistoryDao::class, HistoryDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // Empty because this schema declares no auto-migration specs.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs:
      Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    // No auto-migrations are produced, so any upgrade to version 3 relies on migrations supplied
    // elsewhere.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the cached lazy instance, so every caller shares one FileDao.
   */
  public override fun fileDao(): FileDao = _fileDao.value

  public override fun favoriteDao(): FavoriteDao = _favoriteDao.value

  public override fun historyDao(): HistoryDao = _historyDao.value
}
