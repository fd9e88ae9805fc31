/*
 * Adapts a two-argument result callback to the shared three-argument one by tagging results with
 * code 3; it also holds a shared URL reference, read only when an updater is set.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.state2.MapSettings
import java.io.Serializable
import kotlin.jvm.internal.Ref

internal class ResultCallbackCode3(
    private val callback: (Int, Map<String, Serializable>, KNError?) -> Unit,
    private val urlRef: Ref.ObjectRef<String>
) : (KNError?, Map<String, Serializable>) -> Unit {

    override fun invoke(error: KNError?, values: Map<String, Serializable>) {
        callback(3, values, error);

        MapCacheService.updater?.let {
            val mapUrl = MapSettings.mapUrl
            val serverUrl = urlRef.element
        }
    }
}
