package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.knmaploader.worker.manager.KNQueryFilter

/**
 * Turns one mesh cell into a draw request: marks the query as read from the database, then asks
 * the load callback to draw it.
 */
class MapQueryCoroutine(
    private val msg: Int,
    private val audio: Int,
    private val value: String,
    private val label: IntPoint,
    private val option: MapLevelInfo,
    private val flag: Boolean,
    private val text: KNDisplayType,
    private val priority: Any?,
    private val transparent: Int,
) {

    /**
     * putStep always runs for 0 or 1, even when loadCallback is null and nothing gets drawn.
     */
    suspend operator fun invoke() {
        // 0 reads geometry, 1 reads text; any other value does nothing
        when (msg) {
            0 -> MapCacheService.queryFilter.putStep(KNQueryFilter.QueryType.GEO, audio, value, KNQueryFilter.QueryStep.DB_READ)
                .let {
                    // Cell bounds are the cell index times the mesh size. With label (3, 5) and a
                    // 100 x 200 mesh, the box is (300, 1000) to (400, 1200). The sums are Int and
                    // wrap on overflow.
                    val coorMBR = MBR(
                        IntPoint(label.x * option.meshWidth, label.y * option.meshHeight),
                        IntPoint(
                            label.x * option.meshWidth + option.meshWidth,
                            label.y * option.meshHeight + option.meshHeight
                        )
                    )
                    // priority must be a non-null Int. Any other value throws here, after the step
                    // has already been recorded.
                    MapCacheService.loadCallback?.drawHighlight(
                        audio,
                        flag,
                        text,
                        priority as Int,
                        transparent,
                        value,
                        label,
                        option.levelId,
                        option,
                        coorMBR
                    )
                }
            // Same bounds and cast rules as the geometry branch, but the step is recorded as TEXT
            // and drawSegment is called.
            1 -> MapCacheService.queryFilter.putStep(KNQueryFilter.QueryType.TEXT, audio, value, KNQueryFilter.QueryStep.DB_READ)
                .let {
                    val coorMBR = MBR(
                        IntPoint(label.x * option.meshWidth, label.y * option.meshHeight),
                        IntPoint(
                            label.x * option.meshWidth + option.meshWidth,
                            label.y * option.meshHeight + option.meshHeight
                        )
                    )
                    MapCacheService.loadCallback?.drawSegment(
                        audio,
                        flag,
                        text,
                        priority as Int,
                        transparent,
                        value,
                        label,
                        option.levelId,
                        option,
                        coorMBR
                    )
                }
        }
    }
}
