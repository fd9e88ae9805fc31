/*
 * Continues the resource-request chain after ctlmap.info: an error closes and clears the database
 * helper and is reported, while success either fetches metadata directly or first requests
 * parkinglot.metadata.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download2.ResourceManager

internal class ParkingLotMetadataCallback(
    private val loader: MapDataStore,
    private val callback: ((KNError?) -> Unit)?
) : (KNError?) -> Unit {

    override fun invoke(error: KNError?) {
        if (error != null) {
            loader.dbHelper?.close()
            loader.dbHelper = null
            callback?.invoke(error)
        } else {
            // The extra request is made only when parkingLotId is at least 10 and debugMode is on;
            // for example, id 12 without debug mode goes straight to fetchMeta.
            if (loader.parkingLotId < 10 || !loader.debugMode) {
                MapDataStore.fetchMeta(loader, DatabaseCloseCallback(loader, callback))
            } else {
                val resetCallback = ResetDatabaseCallback(loader, callback)
                loader.requestResourceUpdate(
                    "attribute",
                    3000,
                    loader.parkingLotId,
                    loader.parkingLotUrl,
                    "parkinglot.metadata",
                    KNHttpRequestType.KNHttpRequestType_Packet,
                    ErrorCallback(resetCallback)
                )
            }
        }
    }
}
