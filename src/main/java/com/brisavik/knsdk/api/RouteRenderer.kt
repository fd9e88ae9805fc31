/*
 * Declares the drawing calls for routes, pins, labels, segments and highlights, each taking an Int
 * and a KNDisplayType. The route, segment and highlight calls also take a MapLevelInfo and an MBR
 * map rectangle, and the route, pin and segment calls take numDrawRoutes.
 */
package com.brisavik.knsdk.api

import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNPOISize
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme

interface RouteRenderer {

    fun drawRoute(
        routeId: Int,
        displayType: KNDisplayType,
        numDrawRoutes: Int,
        numTotalRoutes: Int,
        routeKey: String,
        poiId: IntPoint,
        poiKey: Int,
        currentMapLevelInfo: MapLevelInfo,
        mapRect: MBR,
        colorCache: ColorCache,
        routeTheme: KNMapRouteTheme
    )

    fun drawPin(
        routeId: Int,
        displayType: KNDisplayType,
        numDrawRoutes: Int,
        theme: String?
    )

    /**
     * Takes the label text in two nullable forms and the size as a nullable KNPOISize.
     */
    fun drawLabel(
        routeId: Int,
        displayType: KNDisplayType,
        labelText: String?,
        decoredLabelText: String?,
        numTotalRoutes: Int,
        zoomLevel: KNPOISize?,
        isDrawMoveState: Boolean
    )

    /**
     * Here poiId is an Int and poiKey an IntPoint, the reverse of drawRoute; drawHighlight matches
     * drawRoute again.
     */
    fun drawSegment(
        newItemIndex: Int,
        enabled: Boolean,
        displayType: KNDisplayType,
        numDrawRoutes: Int,
        poiId: Int,
        segmentKey: String,
        poiKey: IntPoint,
        numDrawGuidePoints: Int,
        currentStyleInfo: MapLevelInfo,
        mapRect: MBR
    )

    fun drawHighlight(
        poiKey: Int,
        enabled: Boolean,
        displayType: KNDisplayType,
        numDrawGuidePoints: Int,
        guidePointKey: Int,
        highlightKey: String,
        poiId: IntPoint,
        numTotalRoutes: Int,
        styleInfo: MapLevelInfo,
        mapRect: MBR
    )
}
