/*
 * Passes a lot index and its JSON data to the updateAvailability method of an AreaStatus listener.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.geocode.mesh.AreaAvailability.AreaStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun CoroutineScope.parkingLotFetch(
    listener: AreaStatus,
    lotIndex: Int,
    data: JSONObject?
) {
    withContext(coroutineContext) {
        listener.updateAvailability(lotIndex, data)
    }
}
