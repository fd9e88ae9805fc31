/*
 * Continues a parking load after the style step finishes. On an error it closes and drops the
 * owner's database helper, then reports that error. On success it requests the parking attribute
 * resource and hands that result to ParkingMetaLoader through ErrorMapCallback.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download2.ResourceManager

internal class ParkingStyleCallback(
    private val owner: MapDataStore,
    private val callback: ((KNError?) -> Unit)?,
) : Function1<KNError?, Unit> {

    override fun invoke(p1: KNError?) {
        if (p1 != null) {
            owner.dbHelper?.close()
            owner.dbHelper = null
            callback?.invoke(p1)
        } else {
            val metaCallback = ParkingMetaLoader(owner, callback)
            owner.requestResourceUpdate(
                "attribute",
                12000,
                owner.parkingLotId,
                owner.parkingLotUrl,
                "parkinglot.style",
                KNHttpRequestType.KNHttpRequestType_Packet,
                ErrorMapCallback(metaCallback),
            )
        }
    }
}
