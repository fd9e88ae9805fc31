/*
 * Saves one row of values into the named table of the current main database, and does nothing when
 * no such database is set.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.download2.MeshCacheDb
import java.io.Serializable

internal class StyleRequestAction(
    private val rowId: Int,
    private val table: String,
    private val values: Map<String, Serializable>
) {

    suspend operator fun invoke() {
        MapLoader2.currentMainDb?.let {
            val rid = MeshCacheDb.NO_VALUE;
            val effectedCnt = it.saveRow(table, rowId, values, null)
        }
    }
}
