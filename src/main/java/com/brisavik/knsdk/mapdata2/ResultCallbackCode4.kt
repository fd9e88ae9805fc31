/*
 * Adapts a two-argument result callback to the shared three-argument one by tagging each result
 * with code 4 and forwarding the values and error unchanged.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.state2.MapSettings
import java.io.Serializable

internal class ResultCallbackCode4(
    private val callback: (Int, Map<String, Serializable>, KNError?) -> Unit
) : (KNError?, Map<String, Serializable>) -> Unit {

    override fun invoke(error: KNError?, values: Map<String, Serializable>) {
        callback(4, values, error);
        MapCacheService.updater?.let {
            val mapUrl = MapSettings.mapUrl
        }
    }
}
