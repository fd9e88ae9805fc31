/*
 * Adapts a two-argument result callback to the shared three-argument one with code 8, passing null
 * as the error whatever error it received.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.state2.MapSettings
import java.io.Serializable

internal class ResultCallbackCode8(
    private val callback: (Int, Map<String, Serializable>, KNError?) -> Unit
) : (KNError?, Map<String, Serializable>) -> Unit {

    override fun invoke(error: KNError?, values: Map<String, Serializable>) {
        callback(8, values, null);
        MapCacheService.updater?.let {
            val secondaryUrl = MapSettings.ctlMapUrl
        }
    }
}
