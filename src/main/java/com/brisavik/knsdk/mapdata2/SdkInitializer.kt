/*
 * Resets map and manager state, registers the four info files to fetch, then loads the map source.
 * On a load error carrying a list, each listed entry is re-requested through the updater, and
 * every CacheLoadCallback shares one ResultCollector; any other error goes straight to onError. On
 * success, an EnsureHandlerThreadAction wrapping onError is passed to
 * iconCallback.removeErrorListener.
 */
package com.brisavik.knsdk.mapdata2

import android.app.Application
import com.brisavik.knsdk.cache3.InfoMetaData
import com.brisavik.knsdk.cache3.UpdateWorkData
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.state2.ManagerHolder
import com.brisavik.knsdk.state2.MapSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import java.io.Serializable
import kotlin.jvm.internal.Ref

class SdkInitializer(
    private val application: Application,
    private val onError: ((KNError?) -> Unit)?
) {
    suspend fun start(scope: CoroutineScope) = withContext(scope.coroutineContext) {
        // Set before loading because the error path looks entries up by index: a failed pair with
        // first = 2 retries the ctlmap.info entry, and indices outside 0 to 3 throw.
        MapCacheService.pendingRequests = listOf(
            InfoMetaData(
                MapSettings.mapUrl,
                "poly/poly.info",
                MapSettings.mapVersion,
                0
            ),
            InfoMetaData(
                MapSettings.mapUrl,
                "text/text.info",
                MapSettings.mapVersion,
                1000
            ),
            InfoMetaData(
                MapSettings.ctlMapUrl,
                "ctlmap.info",
                MapSettings.ctlMapVersion,
                2000
            ),
            InfoMetaData(
                MapSettings.parkinglotUrl,
                "parkinglot.metadata",
                MapSettings.parkinglotVersion,
                3000
            )
        )

        // 이전 데이터 초기화
        MapSettings.mapData = null
        MapSettings.altMapData = null
        MapSettings.mapRegion = null
        MapSettings.mapSource = null

        ManagerHolder.guideManager = null
        ManagerHolder.routeManager = null
        ManagerHolder.searchManager = null
        ManagerHolder.trafficManager = null
        ManagerHolder.poiManager = null

        // mapSource 로드
        MapCacheService.mapSource?.load(application) { error ->
            if (error != null) {
                val detail = error.extra
                if (detail is List<*>) {
                    val failedMap = HashMap<Int, KNError?>()
                    val success = Ref.IntRef()
                    val handled = Ref.IntRef().apply { element = 2 }
                    // Held in a reference so the collector built next can receive a handle to
                    // itself.
                    val completion = Ref.ObjectRef<(KNError?) -> Unit>()
                    // The list's elements are cast unchecked; each must be a Pair of a request
                    // index and its parameter map, or reading pair.first throws.
                    completion.element = ResultCollector(
                        success,
                        detail as List<Pair<Int, Map<String, Serializable>>>,
                        failedMap,
                        onError,
                        handled,
                        completion
                    )

                    detail.forEach { pair ->
                        val index = pair.first
                        val entry = MapCacheService.pendingRequests[index]
                        // The updater re-sends the entry with the failed pair's parameters as a
                        // packet request; if updater is null, nothing is sent for that entry.
                        MapCacheService.updater?.request(
                            UpdateWorkData(
                                entry.url,
                                entry.path,
                                entry.version,
                                entry.key,
                                entry.tableName,
                                pair.second,
                                KNHttpRequestType.KNHttpRequestType_Packet
                            ), CacheLoadCallback(
                                entry,
                                failedMap,
                                pair,
                                completion
                            )
                        )
                    }
                } else {
                    // An error whose extra is not a list is reported as is, with no retry.
                    onError?.invoke(error)
                }
            } else {
                MapCacheService.iconCallback?.removeErrorListener(EnsureHandlerThreadAction(
                    onError
                ) as (KNError?) -> Unit)
            }
        }
    }
}
