/*
 * Computes the box covered by one mesh cell and passes it to the load callback's drawRoute,
 * together with the cell, the level, the display type and the route colors and theme.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme

class RouteRenderCoroutine(
    private val point: IntPoint,
    private val level: MapLevelInfo,
    private val mapId: Int,
    private val displayType: KNDisplayType,
    private val meshId: Any?,
    private val index: Int,
    private val key: String,
    private val colorCache: ColorCache,
    private val theme: KNMapRouteTheme,
) {

    suspend operator fun invoke() {
        // The box runs from the cell index times the mesh size to one mesh further. For example,
        // point (2, 4) with a 50 x 30 mesh gives (100, 120) to (150, 150). The Int products wrap
        // on overflow.
        val coorMBR = MBR(
            IntPoint(point.x * level.meshWidth, point.y * level.meshHeight),
            IntPoint(
                point.x * level.meshWidth + level.meshWidth,
                point.y * level.meshHeight + level.meshHeight
            )
        )
        // Throws unless meshId is a non-null Int. When loadCallback is null, nothing is drawn.
        MapCacheService.loadCallback?.drawRoute(
            mapId,
            displayType,
            meshId as Int,
            index,
            key,
            point,
            level.levelId,
            level,
            coorMBR,
            colorCache,
            theme
        )
    }
}
