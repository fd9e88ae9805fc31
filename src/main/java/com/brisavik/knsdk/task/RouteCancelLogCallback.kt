/*
 * Response callback that logs a route-cancel result under the checkin tag, showing the body parsed
 * as JSON, or null when absent or unparseable, together with the error.
 */
package com.brisavik.knsdk.task

import com.brisavik.knsdk.KNLogToTag
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.objects.KNError

object RouteCancelLogCallback : (ByteArray?, KNError?) -> Unit {

    override fun invoke(data: ByteArray?, error: KNError?) {
        logResult(error, data)
    }

    private fun logResult(error: KNError?, data: ByteArray?) {
        val jsonObject = data?.let{ JsonUtils2.bytesToJSONObject(it) }
        KNLogToTag("checkin", "===> logRouteCancel : $jsonObject, $error")
    }
}
