/*
 * Adapts a two-argument result callback to the shared three-argument one by tagging each result
 * with code 5; a null error stays null and any other error is passed as is.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.state2.MapSettings
import java.io.Serializable

internal class ResultCallbackCode5(
    private val callback: (Int, Map<String, Serializable>, KNError?) -> Unit
) : (KNError?, Map<String, Serializable>) -> Unit {

    override fun invoke(error: KNError?, values: Map<String, Serializable>) {
        callback(5, values, if (error == null) null else error)
        MapCacheService.updater?.let {
            val mapUrl = MapSettings.mapUrl
        }
    }
}
