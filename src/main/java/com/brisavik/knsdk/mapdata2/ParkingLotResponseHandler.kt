/*
 * Handles the result of a request. When no error is reported, it launches a coroutine on the cache
 * read dispatcher, and parkingLotFetch then gives the JSON body to the listener for its lot index.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.geocode.mesh.AreaAvailability.AreaStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class ParkingLotResponseHandler(
    private val listener: AreaStatus,
    private val lotIndex: Int
) : Function3<KNError?, JSONObject?, Long?, Unit> {

    override fun invoke(p1: KNError?, p2: JSONObject?, p3: Long?) {
        // The timestamp p3 is never used, and an error means the listener is not called.
        if (p1 == null) {
            CoroutineScope(CoroutineDispatchers.CacheDispatchers.readLoader).launch {
                parkingLotFetch(
                    listener,
                    lotIndex,
                    p2
                )
            }
        }
    }
}
