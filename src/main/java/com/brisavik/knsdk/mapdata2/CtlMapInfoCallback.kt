/*
 * Handles the result of one step in a chain of resource requests: an error ends the chain after
 * closing the loader's database helper, while success requests ctlmap.info and continues it.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download2.ResourceManager

internal class CtlMapInfoCallback(
    private val loader: MapDataStore,
    private val callback: ((KNError?) -> Unit)?
) : (KNError?) -> Unit {

    override fun invoke(error: KNError?) {
        if (error != null) {
            loader.dbHelper?.close()
            loader.dbHelper = null
            callback?.invoke(error)
        } else {
            val parkingCallback = ParkingLotMetadataCallback(loader, callback)
            // The caller's callback travels on inside the parking-lot step, so on success the
            // caller hears the outcome only through that step.
            loader.requestResourceUpdate(
                "attribute",
                2000,
                loader.ctlMapId,
                loader.ctlMapUrl,
                "ctlmap.info",
                KNHttpRequestType.KNHttpRequestType_Packet,
                ErrorMapCallback2(parkingCallback)
            )
        }
    }
}
