/*
 * Declares receivers for a ClearFFlagCallback payload, an event carrying a server error code and
 * message, and a record with nullable Serializable values.
 */
package com.brisavik.knsdk.api

import com.brisavik.knsdk.mapcache.ClearFFlagCallback
import java.io.Serializable

interface MapEventSink {

    fun onPayload(payload: ClearFFlagCallback)

    fun onEvent(routeRequest: Int, message: String, serverErrorCode: Int, serverErrorMessage: String)

    fun onRecord(requestId: String, userRawDataSize: Int, requiredType: Map<String, Serializable?>)
}
