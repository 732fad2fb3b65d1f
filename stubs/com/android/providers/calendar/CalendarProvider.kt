/*
 * Stand-in for the device's calendar provider (authority CalendarContract.AUTHORITY,
 * "com.android.calendar"), which a device holds and no registry serves; for runs here, tests
 * register it with Robolectric.setupContentProvider. The tables calendars, events and reminders of
 * content://com.android.calendar/<table>[/<id>] live in an in-memory SQLite database; a table
 * takes each column the first time a call names it.
 */
package com.android.providers.calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri

class CalendarProvider : ContentProvider() {
    private val tables = listOf("calendars", "events", "reminders")
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        tables.forEach { db.execSQL("CREATE TABLE $it (_id INTEGER PRIMARY KEY AUTOINCREMENT)") }
        return true
    }

    private fun table(uri: Uri) = uri.pathSegments.firstOrNull()?.takeIf { it in tables }
        ?: throw IllegalArgumentException("unknown uri $uri")

    /** Runs [op], adding to [table] a column the database says is missing, then again. */
    private fun <T> withColumns(table: String, names: Collection<String>?, op: () -> T): T {
        names?.forEach { addColumn(table, it) }
        while (true) {
            try {
                return op()
            } catch (e: SQLiteException) {
                val name = Regex("no such column: (\\w+)").find(e.message ?: "")?.groupValues?.get(1) ?: throw e
                addColumn(table, name)
            }
        }
    }

    private fun addColumn(table: String, name: String) {
        val known = db.rawQuery("PRAGMA table_info($table)", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(1) else null }.toList()
        }
        if (name !in known) db.execSQL("ALTER TABLE $table ADD COLUMN \"$name\"")
    }

    /** The selection, narrowed to the row of a content://.../<table>/<id> address. */
    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        if (uri.pathSegments.size < 2) return selection to args
        val id = ContentUris.parseId(uri).toString()
        return if (selection.isNullOrEmpty()) "_id = ?" to arrayOf(id)
        else "($selection) AND _id = ?" to ((args ?: emptyArray()) + id)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val t = table(uri)
        val v = values ?: ContentValues()
        val id = withColumns(t, v.keySet()) { db.insertOrThrow(t, null, v) }
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val t = table(uri)
        val (s, a) = where(uri, selection, selectionArgs)
        return withColumns(t, projection?.toList()) { db.query(t, projection, s, a, null, null, sortOrder) }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val t = table(uri)
        val (s, a) = where(uri, selection, selectionArgs)
        return withColumns(t, values?.keySet()) { db.update(t, values, s, a) }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val t = table(uri)
        val (s, a) = where(uri, selection, selectionArgs)
        return withColumns(t, null) { db.delete(t, s, a) }
    }

    override fun getType(uri: Uri): String? = null
}
