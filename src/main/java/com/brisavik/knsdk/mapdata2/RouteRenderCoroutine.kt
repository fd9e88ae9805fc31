package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme

class RouteRenderCoroutine(
    private val point: IntPoint,
    private val option: MapLevelInfo,
    private val audio: Int,
    private val text: KNDisplayType,
    private val priority: Any?,
    private val transparent: Int,
    private val value: String,
    private val source: ColorCache,
    private val theme: KNMapRouteTheme,
) {

    suspend operator fun invoke() {
        // Same cell-to-bounds rule as the other draws. Point (2, 4) with a 50 x 50 mesh gives
        // (100, 200) to (150, 250).
        val coorMBR = MBR(
            IntPoint(point.x * option.meshWidth, point.y * option.meshHeight),
            IntPoint(
                point.x * option.meshWidth + option.meshWidth,
                point.y * option.meshHeight + option.meshHeight
            )
        )
        // Throws unless priority is a non-null Int. When loadCallback is null, nothing is drawn.
        MapCacheService.loadCallback?.drawRoute(
            audio,
            text,
            priority as Int,
            transparent,
            value,
            point,
            option.levelId,
            option,
            coorMBR,
            source,
            theme
        )
    }
}
