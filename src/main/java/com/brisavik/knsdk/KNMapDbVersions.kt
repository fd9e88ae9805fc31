/*
 * Reads (id, version) pairs from a table of a local SQLite map database, either the downloaded map
 * of one version or the current one. Both public functions only build the path and reshape the
 * pairs. Any failure in readVersions, including a missing file, becomes null rather than an empty
 * list.
 */
package com.brisavik.knsdk

import android.database.sqlite.SQLiteDatabase
import java.io.File

/**
 * Reads (id, version) of every row of a table of the map database file at [path]; null when the
 * file or table cannot be read. The table name is the code's own constant, not a value.
 */
private fun readVersions(path: String, tableName: String, ids: Array<Int>? = null): List<Pair<Int, Int>>? = runCatching {
    if (!File(path).exists()) return null
    // Opened read-only; use closes the database even when the query throws.
    SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
        val where = ids?.let { " WHERE id IN (" + it.joinToString(",") { "?" } + ")" } ?: ""
        db.rawQuery("SELECT id, version FROM $tableName$where", ids?.map { it.toString() }?.toTypedArray()).use { c ->
            List(c.count) { c.moveToNext(); c.getInt(0) to c.getInt(1) }
        }
    }
}.getOrNull()

/**
 * The ids of a table of the downloaded map of [version] (Map/map_<version>.sqlite), and their
 * versions; null when that map is not on the device.
 */
fun KNGetAllIds(version: Long, tableName: String): Pair<Array<Int>?, List<Int>>? =
    readVersions(KNGetMapDir() + File.separator + String.format(KN_MAP_BACKUP_DB_FILE, version), tableName)
        ?.let { rows -> rows.map { it.first }.toTypedArray() to rows.map { it.second } }

/**
 * The versions the current map database (Map/map.sqlite) holds for [ids]; null when it is absent.
 */
fun KNGetCacheVersion(version: Long, ids: Array<Int>, tableName: String): List<Int>? =
    readVersions(KNGetMapDir() + File.separator + KN_MAP_DB_FILE, tableName, ids)?.map { it.second }
