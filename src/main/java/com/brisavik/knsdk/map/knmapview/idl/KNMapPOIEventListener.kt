/*
 * Three gesture callbacks for a POI label. Each carries the POI's id, its names as an array that
 * may be null, and its map coordinate. The map view may be null too.
 */
package com.brisavik.knsdk.map.knmapview.idl

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.map.knmapview.KNMapView

/** Gestures on a POI label: its id, names and map coordinate. */
interface KNMapPOIEventListener {
    fun onSingleTapped(mapView: KNMapView?, poiId: Long, poiName: Array<String>?, coordinate: FloatPoint)
    fun onDoubleTapped(mapView: KNMapView?, poiId: Long, poiName: Array<String>?, coordinate: FloatPoint)
    fun onLongPressed(mapView: KNMapView?, poiId: Long, poiName: Array<String>?, coordinate: FloatPoint)
}
