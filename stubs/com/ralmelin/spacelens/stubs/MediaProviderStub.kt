package com.ralmelin.spacelens.stubs

import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.MediaStore.Files.FileColumns
import android.provider.MediaStore.MediaColumns
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.TimeUnit

/**
 * Stands in for Android's media provider (MediaStore, authority "media"), which Robolectric lacks;
 * registered for tests and the start launcher through stubs/manifest-entries.xml.
 *
 * Serves the real files under the external storage directory: the files, images, video, audio
 * and downloads collections of any volume, one row per file (Android/data and Android/obb left
 * out, as on a phone), ids stable per path, mime from the extension. A query is answered from an
 * in-memory SQLite table built from disk for it, so the caller's projection, selection and sort
 * order apply as sent. Trash and pending state live in the file name, as on Android
 * (".trashed-<expiry>-name", ".pending-<expiry>-name"): such rows come back only when
 * QUERY_ARG_MATCH_TRASHED / QUERY_ARG_MATCH_PENDING ask for them, or when one item is asked for
 * by its uri. Also insert (RELATIVE_PATH, DISPLAY_NAME, IS_PENDING), update (DISPLAY_NAME,
 * IS_PENDING, IS_TRASHED), delete, opening items to read or write, and the consent requests of
 * MediaStore.create{Trash,Delete,Write}Request, answered with a PendingIntent to
 * [MediaConsentActivity]. Not served: thumbnails of videos, other columns, bulk update or delete
 * by selection, scanning media metadata.
 */
class MediaProviderStub : ContentProvider() {
    private val ids = HashMap<String, Long>()
    private var nextId = 1L
    private var nextRequest = 0

    /** One file on disk as the media provider sees it; [name] is its display name. */
    private class Row(val id: Long, val file: File, val name: String, val trashed: Boolean, val pending: Boolean, val expires: Long?)

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null)

    @Synchronized
    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val args = queryArgs ?: Bundle.EMPTY
        // One item asked for by its uri is found whatever its state, as on Android.
        val match = if (itemId(uri) != null) MediaStore.MATCH_INCLUDE else MediaStore.MATCH_EXCLUDE
        val rows = rowsIn(uri).filter {
            matches(it.trashed, args.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED, match)) &&
                matches(it.pending, args.getInt(MediaStore.QUERY_ARG_MATCH_PENDING, match))
        }
        // A table of this query's rows alone, gone once the answer is copied out.
        SQLiteDatabase.create(null).use { db ->
            db.execSQL(CREATE_TABLE)
            rows.forEach { db.insertOrThrow(TABLE, null, values(it)) }
            return db.query(
                TABLE, projection,
                args.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
                args.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS),
                null, null,
                args.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER),
            ).use(::copyOf)
        }
    }

    override fun getType(uri: Uri): String? = item(uri)?.let { StubStorage.mimeOf(it.name) }

    @Synchronized
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val relativePath = values?.getAsString(MediaColumns.RELATIVE_PATH) ?: DEFAULT_DIRS[collection(uri)] ?: "Download"
        val dir = File(StubStorage.root, relativePath.trim('/'))
        val name = StubStorage.uniqueFile(dir, values?.getAsString(MediaColumns.DISPLAY_NAME) ?: "untitled").name
        val file = File(dir, if (values?.getAsInteger(MediaColumns.IS_PENDING) == 1) hiddenName(PENDING, expiry(PENDING_DAYS), name) else name)
        if (!dir.isDirectory && !dir.mkdirs() || !file.createNewFile()) return null
        return ContentUris.withAppendedId(uri, idOf(file))
    }

    @Synchronized
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val row = item(uri) ?: return 0
        val name = values?.getAsString(MediaColumns.DISPLAY_NAME) ?: row.name
        val trashed = values?.getAsInteger(MediaColumns.IS_TRASHED)?.let { it == 1 } ?: row.trashed
        val pending = values?.getAsInteger(MediaColumns.IS_PENDING)?.let { it == 1 } ?: row.pending
        // An expiry already set is kept; a row newly trashed or made pending gets Android's period.
        val fileName = when {
            trashed -> hiddenName(TRASHED, row.expires?.takeIf { row.trashed } ?: expiry(TRASHED_DAYS), name)
            pending -> hiddenName(PENDING, row.expires?.takeIf { row.pending } ?: expiry(PENDING_DAYS), name)
            else -> name
        }
        val target = File(row.file.parentFile, fileName)
        if (target == row.file) return 1
        if (target.exists() || !row.file.renameTo(target)) return 0
        ids.remove(row.file.path)
        ids[target.path] = row.id
        return 1
    }

    @Synchronized
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val row = item(uri) ?: return 0
        if (!row.file.delete()) return 0
        ids.remove(row.file.path)
        return 1
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = synchronized(this) { item(uri) } ?: throw FileNotFoundException("No item at $uri")
        return StubStorage.open(row.file, mode)
    }

    /** MediaStore.create{Trash,Delete,Write}Request: a PendingIntent to the consent stand-in. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method !in CONSENT_CALLS || extras == null) return super.call(method, arg, extras)
        val clip = requireNotNull(extras.getParcelable(MediaStore.EXTRA_CLIP_DATA, ClipData::class.java))
        val uris = ArrayList((0 until clip.itemCount).map { clip.getItemAt(it).uri })
        val intent = Intent(context, MediaConsentActivity::class.java)
            .putExtra(MediaConsentActivity.EXTRA_METHOD, method)
            .putParcelableArrayListExtra(MediaConsentActivity.EXTRA_URIS, uris)
            .putExtra(MediaConsentActivity.EXTRA_VALUES, extras.getParcelable(MediaStore.EXTRA_CONTENT_VALUES, ContentValues::class.java))
        // A request code of its own keeps each request's PendingIntent, and its extras, apart.
        val pending = PendingIntent.getActivity(context, nextRequest++, intent, PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply { putParcelable(MediaStore.EXTRA_RESULT, pending) }
    }

    /** The rows of [uri]'s collection (all of them, or the one its id names), read from disk. */
    private fun rowsIn(uri: Uri): List<Row> {
        val collection = collection(uri)
        val id = itemId(uri)
        val root = StubStorage.root
        val unindexed = setOf(File(root, "Android/data"), File(root, "Android/obb"))
        return root.walkTopDown().onEnter { it !in unindexed }.filter { it.isFile }.sortedBy { it.path }
            .map(::rowOf)
            .filter { (id == null || it.id == id) && inCollection(it, collection) }
            .toList()
    }

    /** The one item a uri with an id names, in any state; null for a collection uri. */
    private fun item(uri: Uri): Row? = if (itemId(uri) == null) null else rowsIn(uri).firstOrNull()

    private fun rowOf(file: File): Row {
        val state = HIDDEN_STATE.matchEntire(file.name)?.groupValues
        return Row(
            id = idOf(file),
            file = file,
            name = state?.get(3) ?: file.name,
            trashed = state?.get(1) == TRASHED,
            pending = state?.get(1) == PENDING,
            expires = state?.get(2)?.toLong(),
        )
    }

    private fun idOf(file: File): Long = ids.getOrPut(file.path) { nextId++ }

    private fun values(row: Row): ContentValues {
        val mime = StubStorage.mimeOf(row.name)
        val parent = row.file.parentFile!!.relativeTo(StubStorage.root).path
        return ContentValues().apply {
            put(MediaColumns._ID, row.id)
            put(MediaColumns.DATA, row.file.absolutePath)
            put(MediaColumns.DISPLAY_NAME, row.name)
            put(MediaColumns.SIZE, row.file.length())
            put(MediaColumns.MIME_TYPE, mime)
            put(MediaColumns.DATE_MODIFIED, row.file.lastModified() / 1000)
            put(FileColumns.MEDIA_TYPE, mediaTypeOf(mime))
            put(MediaColumns.RELATIVE_PATH, "$parent/")
            put(MediaColumns.IS_TRASHED, if (row.trashed) 1 else 0)
            put(MediaColumns.IS_PENDING, if (row.pending) 1 else 0)
            put(MediaColumns.DATE_EXPIRES, row.expires)
        }
    }

    private fun copyOf(cursor: Cursor): Cursor = MatrixCursor(cursor.columnNames, cursor.count).apply {
        while (cursor.moveToNext()) {
            addRow(Array(cursor.columnCount) { i ->
                when (cursor.getType(i)) {
                    Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(i)
                    Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(i)
                    Cursor.FIELD_TYPE_STRING -> cursor.getString(i)
                    Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(i)
                    else -> null
                }
            })
        }
    }

    private companion object {
        const val TABLE = "files"
        val CREATE_TABLE = """
            CREATE TABLE $TABLE (${MediaColumns._ID} INTEGER PRIMARY KEY, ${MediaColumns.DATA} TEXT,
            ${MediaColumns.DISPLAY_NAME} TEXT, ${MediaColumns.SIZE} INTEGER, ${MediaColumns.MIME_TYPE} TEXT,
            ${MediaColumns.DATE_MODIFIED} INTEGER, ${FileColumns.MEDIA_TYPE} INTEGER, ${MediaColumns.RELATIVE_PATH} TEXT,
            ${MediaColumns.IS_TRASHED} INTEGER, ${MediaColumns.IS_PENDING} INTEGER, ${MediaColumns.DATE_EXPIRES} INTEGER)
        """.trimIndent()

        const val TRASHED = "trashed"
        const val PENDING = "pending"
        const val TRASHED_DAYS = 30L
        const val PENDING_DAYS = 7L
        val HIDDEN_STATE = Regex("""\.($TRASHED|$PENDING)-(\d+)-(.+)""")

        val CONSENT_CALLS = setOf(
            MediaStore.CREATE_TRASH_REQUEST_CALL,
            MediaStore.CREATE_DELETE_REQUEST_CALL,
            MediaStore.CREATE_WRITE_REQUEST_CALL,
        )

        /** Where an insert without RELATIVE_PATH lands, per collection. */
        val DEFAULT_DIRS = mapOf("images/media" to "Pictures", "video/media" to "Movies", "audio/media" to "Music")

        fun hiddenName(state: String, expires: Long, name: String) = ".$state-$expires-$name"

        /** Epoch seconds [days] from now. */
        fun expiry(days: Long) = (System.currentTimeMillis() + TimeUnit.DAYS.toMillis(days)) / 1000

        /** "content://media/external/images/media/7" gives 7; a collection uri gives null. */
        fun itemId(uri: Uri): Long? = uri.pathSegments.lastOrNull()?.toLongOrNull()

        /** The collection path after the volume: "file", "images/media", "downloads"… */
        fun collection(uri: Uri): String =
            uri.pathSegments.drop(1).let { if (itemId(uri) != null) it.dropLast(1) else it }.joinToString("/")

        fun inCollection(row: Row, collection: String): Boolean = when (collection) {
            "file" -> true
            "downloads" -> row.file.relativeTo(StubStorage.root).path.startsWith("Download/")
            else -> mediaTypeOf(StubStorage.mimeOf(row.name)) == MEDIA_TYPES[collection]
                ?: throw IllegalArgumentException("Unknown media collection: $collection")
        }

        val MEDIA_TYPES = mapOf(
            "images/media" to FileColumns.MEDIA_TYPE_IMAGE,
            "video/media" to FileColumns.MEDIA_TYPE_VIDEO,
            "audio/media" to FileColumns.MEDIA_TYPE_AUDIO,
        )

        fun mediaTypeOf(mime: String): Int = when (mime.substringBefore('/')) {
            "image" -> FileColumns.MEDIA_TYPE_IMAGE
            "video" -> FileColumns.MEDIA_TYPE_VIDEO
            "audio" -> FileColumns.MEDIA_TYPE_AUDIO
            else -> FileColumns.MEDIA_TYPE_NONE
        }

        fun matches(flag: Boolean, match: Int): Boolean = when (match) {
            MediaStore.MATCH_ONLY -> flag
            MediaStore.MATCH_INCLUDE -> true
            else -> !flag
        }
    }
}
