package com.brisavik.knsdk.ui.component

/**
 * 지도에 마커를 추가한다.
 */
suspend fun KNComponentMapView.addMarkersCoroutine() {
    // citsMarkers must be non-null here, or the !! throws.
    mapView.addMarkers(citsMarkers!!)
}
