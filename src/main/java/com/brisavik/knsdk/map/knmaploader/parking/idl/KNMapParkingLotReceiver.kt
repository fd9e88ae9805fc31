/*
 * One callback hands over the focused parking lots as a list, with their map view, which may be
 * null.
 */
package com.brisavik.knsdk.map.knmaploader.parking.idl

import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLot
import com.brisavik.knsdk.map.knmapview.KNMapView

/**
 * Receives the parking lots that came into focus on a map view.
 */
interface KNMapParkingLotReceiver {
    fun onReceiveFocusedParkingLots(view: KNMapView?, parkingLotInfos: List<KNMapParkingLot>)
}
