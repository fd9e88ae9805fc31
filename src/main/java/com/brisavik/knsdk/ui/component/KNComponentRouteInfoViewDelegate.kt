package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

/** UI/Component - 경로 정보 Delegate */
interface KNComponentRouteInfoViewDelegate {
    fun KNComponentRouteInfoViewChangedRoute(aSwapped: Boolean)
    fun KNComponentRouteInfoViewTrafficMode(aRoute: KNRoute?)
    fun KNComponentRouteInfoViewShowSectionInfo(aRoute: KNRoute)
    fun KNComponentRouteInfoViewRouteSelect(aRoute: KNRoute, aSelected: Boolean)
    fun KNComponentRouteInfoViewRefresh()
    fun KNComponentRouteInfoViewClosePopup()
}
