/*
 * Handles the result of a request. On success it launches a coroutine on the network dispatcher
 * and passes the body, key, callback and timestamp to AvailabilityUpdater, then runs its update.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Date

class ParkingStatusResponseHandler(
    private val callback: (Map<String, Boolean>, Date) -> Unit,
    private val key: String
) : Function3<KNError?, JSONObject?, Long?, Unit> {

    override fun invoke(p1: KNError?, p2: JSONObject?, p3: Long?) {
        // When an error is reported, the result is dropped and the callback is not called for it.
        if (p1 == null) {
            CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).launch {
                with(AvailabilityUpdater(
                    p2,
                    key,
                    callback,
                    p3
                )) { update() }
            }
        }
    }
}
