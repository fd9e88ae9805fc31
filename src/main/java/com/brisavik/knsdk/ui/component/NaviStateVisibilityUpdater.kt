/*
 * Adjusts map content to NaviState.viewState. Full-route and section views hide pins and four
 * kinds of custom object and turn on marker long-press, while normal and touch drive views add the
 * guide polyline; other states change nothing.
 */
package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNNaviViewState

/** Updates pins, custom objects and the guide polyline for the current navi view state. */
suspend fun KNComponentMapView.NaviStateVisibilityUpdater() {
    when (NaviState.viewState) {
        KNNaviViewState.DriveFullRoute, KNNaviViewState.DriveSection -> {
            setPinVisible(false)
            chkVisibleSafetyCustomObject(false)
            chkVisibleCitsCustomObject(false)
            chkVisibleIndoorSafetyCustomObject(false)
            chkVisibleAroundPinCustomObject(false)
            setMarkersUseLongPressed(true)
        }

        KNNaviViewState.DriveNormal, KNNaviViewState.DriveTouch -> {
            mapView.addPolyline(guidePolyline)
        }

        else -> {

        }
    }
}
