/*
 * Callbacks from the route info view: swapping routes, traffic mode, section info, route
 * selection, refresh and closing the popup.
 */
package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

/** UI/Component - 경로 정보 Delegate: routes come primary first, as the view orders them. */
interface KNComponentRouteInfoViewDelegate {
    fun KNComponentRouteInfoViewChangedRoute(aSwapped: Boolean)
    /**
     * Here the route list may be null, unlike in the other calls.
     */
    fun KNComponentRouteInfoViewTrafficMode(aRoutes: List<KNRoute>?)
    fun KNComponentRouteInfoViewShowSectionInfo(aRoutes: List<KNRoute>)
    fun KNComponentRouteInfoViewRouteSelect(aRoutes: List<KNRoute>, aSelected: Boolean)
    fun KNComponentRouteInfoViewRefresh()
    fun KNComponentRouteInfoViewClosePopup()
}
