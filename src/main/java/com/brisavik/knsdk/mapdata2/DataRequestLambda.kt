/*
 * Sets the row version of one tile path to null in the current main database, returning null when
 * there is none.
 */
package com.brisavik.knsdk.mapdata2

internal class DataRequestLambda(
    private val tileX: Int,
    private val tileY: Int,
    private val path: String
) {

    suspend fun run(): Unit? {
        val db = MapLoader2.currentMainDb ?: return null
        db.updateRowVersion(path, tileX, tileY, null)
        return Unit
    }
}
