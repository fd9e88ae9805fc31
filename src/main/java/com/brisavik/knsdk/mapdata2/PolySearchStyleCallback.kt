/*
 * Chains the poly_search.style request. On error it closes and clears the loader's database helper
 * and reports the result of error() instead of the received error. On success it requests the
 * style and hands the text-style step the same caller callback.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.download2.ResourceManager

internal class PolySearchStyleCallback(
    private val loader: MapDataStore,
    private val callback: CacheInitHandler?
) : (KNError?, Map<*, *>?) -> Unit {

    override fun invoke(error: KNError?, result: Map<*, *>?) {
        if (error != null) {
            loader.dbHelper!!.close()
            loader.dbHelper = null
            callback?.invoke((error()))
        } else {
            val nextCallback = TextStyleCallback(loader, callback)
            loader.requestResourceUpdate(
                "attribute",
                10001,
                loader.mapId,
                loader.mapUrl,
                "poly/poly_search.style",
                KNHttpRequestType.KNHttpRequestType_Packet,
                nextCallback
            )
        }
    }
}
