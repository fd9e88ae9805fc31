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
    private val kind: Int,
    private val mapId: Int,
    private val key: String,
    private val cell: IntPoint,
    private val level: MapLevelInfo,
    private val secondary: Boolean,
    private val type: KNDisplayType,
    private val meshId: Any?,
    private val index: Int,
) {

    /**
     * putStep always runs for 0 or 1, even when loadCallback is null and nothing gets drawn.
     */
    suspend operator fun invoke() {
        // 0 reads geometry, 1 reads text; any other value does nothing
        when (kind) {
            0 -> MapCacheService.queryFilter.putStep(KNQueryFilter.QueryType.GEO, mapId, key, KNQueryFilter.QueryStep.DB_READ)
                .let {
                    // Cell bounds are the cell index times the mesh size. With cell (3, 5) and a
                    // 100 x 200 mesh, the box is (300, 1000) to (400, 1200). The sums are Int and
                    // wrap on overflow.
                    val coorMBR = MBR(
                        IntPoint(cell.x * level.meshWidth, cell.y * level.meshHeight),
                        IntPoint(
                            cell.x * level.meshWidth + level.meshWidth,
                            cell.y * level.meshHeight + level.meshHeight
                        )
                    )
                    // meshId must be a non-null Int. Any other value throws here, after the step
                    // has already been recorded.
                    MapCacheService.loadCallback?.drawHighlight(
                        mapId,
                        secondary,
                        type,
                        meshId as Int,
                        index,
                        key,
                        cell,
                        level.levelId,
                        level,
                        coorMBR
                    )
                }
            // Same bounds and cast rules as the geometry branch, but the step is recorded as TEXT
            // and drawSegment is called.
            1 -> MapCacheService.queryFilter.putStep(KNQueryFilter.QueryType.TEXT, mapId, key, KNQueryFilter.QueryStep.DB_READ)
                .let {
                    val coorMBR = MBR(
                        IntPoint(cell.x * level.meshWidth, cell.y * level.meshHeight),
                        IntPoint(
                            cell.x * level.meshWidth + level.meshWidth,
                            cell.y * level.meshHeight + level.meshHeight
                        )
                    )
                    MapCacheService.loadCallback?.drawSegment(
                        mapId,
                        secondary,
                        type,
                        meshId as Int,
                        index,
                        key,
                        cell,
                        level.levelId,
                        level,
                        coorMBR
                    )
                }
        }
    }
}
