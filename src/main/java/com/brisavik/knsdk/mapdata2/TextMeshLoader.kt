/*
 * Requests one text mesh in Korean or otherwise English, skipping the request while the same key
 * is already loading. When the resource arrives, the data is parsed for the mesh rectangle, kept
 * in the level's LRU cache only if it overlaps the given points, and the loading mark is removed
 * whether parsing succeeds or throws.
 */
package com.brisavik.knsdk.mapdata2

import androidx.collection.LruCache
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KN_MAP_MESH_TEXT_EN_PATH
import com.brisavik.knsdk.KN_MAP_MESH_TEXT_KO_PATH
import com.brisavik.knsdk.camera.MapLevelInfo
import com.brisavik.knsdk.camera2.MeshOverlapChecker
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.ResourceManager
import com.brisavik.knsdk.mesh.TextMeshParser

class TextMeshLoader(
    private val manager: MapDataStore,
    private val useCache: Boolean,
    private val displayType: KNDisplayType,
    private val level: Int,
    private val meshX: Int,
    private val meshY: Int,
    private val highRes: Boolean,
    private val tileSize: Int,
    private val grid: MapLevelInfo,
    private val zoom: Int,
    private val filter: MeshOverlapChecker,
    private val points: List<FloatPoint>,
) {
    suspend fun load() {
        // The key holds useCache, display ordinal, language and level but not meshX or meshY, e.g.
        // true_0_text_ko_3 for true, ordinal 0, level 3, so a second mesh at the same level is
        // skipped while the first loads.
        val langKey: String
        val resPath: String
        val tableName = when (manager.language) {
            KNLanguageType.KNLanguageType_KOREAN -> {
                langKey =
                    "${useCache}_${displayType.ordinal}_text_ko_$level".intern()
                resPath =
                    KN_MAP_MESH_TEXT_KO_PATH(meshX, meshY, highRes)
                "text_ko"
            }
            else -> {
                langKey =
                    "${useCache}_${displayType.ordinal}_text_en_$level".intern()
                resPath =
                    KN_MAP_MESH_TEXT_EN_PATH(meshX, meshY, highRes)
                "text_en"
            }
        }

        // 이미 로딩 중인 메시는 다시 요청하지 않음
        if (!manager.meshesOnLoading.containsKey(langKey)) {
            // Marked before the request so later calls see it; only the key matters, not the empty
            // value.
            manager.meshesOnLoading[langKey] = ""
            val requestType: KNHttpRequestType = KNHttpRequestType.KNHttpRequestType_TextMesh
            manager.updateResource(
                tableName,
                level,
                manager.ctlMapId,
                manager.ctlMapUrl,
                resPath,
                requestType,
                null
            ) { error, data ->
                val offsetX = tileSize * grid.meshWidth
                val offsetY = zoom * grid.meshHeight
                val iMeshPt = IntPoint(offsetX, offsetY)
                val fMeshPt = IntPoint(
                    iMeshPt.x + grid.meshWidth,
                    iMeshPt.y + grid.meshHeight
                )
                val mbr = MBR(iMeshPt, fMeshPt)

                try {
                val mapInfo = manager.searchMapInfo!!
                val textParser = TextMeshParser(mapInfo.scale, mapInfo.bounds)

                // On error, or when the data entry is not a ByteArray, the parser gets null; data
                // must be non-null when error is null.
                val pfileData = if (error == null) data!!["data"] as? ByteArray else null
                val newMesh = textParser.parseTexts(mbr, pfileData, error, false)
                val meshPts = newMesh.cornerPoints
                // 요청 영역과 겹치는 메시만 캐시에 저장
                if (filter.intersects(points, meshPts)) {
                    (manager.meshCaches[useCache, displayType] as LruCache<Int, Any>).put(level, newMesh)
                }
                } finally {
                    manager.meshesOnLoading.remove(langKey)
                }
            }
        }
    }
}
