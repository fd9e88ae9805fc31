/*
 * Asks the map loader to clear the given lot, and does nothing when there is no loader.
 */
package com.brisavik.knsdk.mapdata2

suspend fun MapDataStore.notifyFloor(lotId: Int) {
    mapLoader?.clearLot(lotId)
}
