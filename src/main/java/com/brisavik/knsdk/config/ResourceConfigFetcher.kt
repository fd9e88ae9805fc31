/*
 * Continues the chain after configuration. On an error it passes that error straight to its
 * callback. Otherwise it posts a resource-config request that names the wanted version of each
 * resource type, and hands the response to ResourceVersionHandler with the same store and
 * callback.
 */
package com.brisavik.knsdk.config

import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.netclient.HttpRequests

import org.json.JSONObject

class ResourceConfigFetcher(
    private val manager: ConfigurationStore,
    private val callback: Function1<KNError?, Unit>?
) : Function1<KNError?, Unit> {

    override fun invoke(error: KNError?) {
        if (error != null) {
            // The error is forwarded on the calling thread. When ConfigResponseHandler is the
            // caller, that is the main thread.
            callback?.invoke(error)
        } else {
            // Each key names a resource and its value the version requested.
            // ResourceVersionHandler reads the reply by section keys.
            val requestBody = JSONObject().apply {
                put("map", "v0")
                put("map_full", "v0")
                put("parkinglot", "v0")
                put("ctlmap", "v0")
                put("regeo", "v0")
                put("safety", "v2")
                put("network", "v1")
                put("indoor", "v1")
            }
            KNAbsRetrofitClient.start2(
                HttpRequests.createPacketRequestWithCallback(
                    KNGetUrlForGWServer("api/v1/resource-config"),
                    requestBody,
                    ResourceVersionHandler(manager, callback)
                )
            )
        }
    }
}
