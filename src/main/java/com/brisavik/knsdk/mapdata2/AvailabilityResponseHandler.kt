/*
 * Handles the result of a request, which arrives as an error, a JSON body and a timestamp. On
 * success it launches a coroutine on the network dispatcher. That coroutine hands the body and
 * timestamp, with the key list and callback, to ParkingAvailabilityCoroutine and runs its fetch.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Date

/**
 * Handles the availability response for a list of keys.
 */
class AvailabilityResponseHandler(
    private val keys: List<String>,
    private val callback: (Map<String, Map<String, Boolean>>, Date) -> Unit
) : Function3<KNError?, JSONObject?, Long?, Unit> {

    override fun invoke(p1: KNError?, p2: JSONObject?, p3: Long?) {
        // When an error is reported, no coroutine starts and the callback is not called for this
        // result.
        if (p1 == null) {
            CoroutineScope(CoroutineDispatchers.NetworkDispatchers.nretClient).launch {
                with(ParkingAvailabilityCoroutine(
                    keys,
                    callback,
                    p3,
                    p2
                )) { fetch() }
            }
        }
    }
}
