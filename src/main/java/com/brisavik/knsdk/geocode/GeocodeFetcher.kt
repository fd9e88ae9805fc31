/*
 * Resolves a KATEC position to reverse-geocode text through a mesh cache. requestGeocode wraps the
 * caller's callback in AddressJoiner and calls requestMesh. requestMesh finds the mesh cell that
 * holds the position, answers at once from a cached mesh when there is one, and otherwise starts a
 * GeocodeMeshLoader coroutine for that cell. Every result passes through MeshLookupCallback, which
 * picks the object containing the position.
 */
package com.brisavik.knsdk.geocode

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.config.ConfigurationStore
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.geocode2.GeocodeCache
import com.brisavik.knsdk.geocode2.GeocodeCallbackAdapter
import com.brisavik.knsdk.geocode2.GeocodeMeshLoader
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class GeocodeFetcher(connectTimeout: Int, readTimeout: Int, aRegeoUrl: String) {

    internal val client = GeocodeCache(connectTimeout, readTimeout, aRegeoUrl)

    /**
     * For a configuration loaded again: the geocode source stays as this geocoder was made with it,
     * and its data is opened again. The completion gets the load's error and no value.
     */
    fun configureWith(config: ConfigurationStore, completion: (KNError?, Any?) -> Unit) =
        client.open(KNSDK.appContext, ReverseGeocoderLoadListener { error -> completion(error, null) })

    fun requestMesh(
        aKatecPos: IntPoint,
        callback: ((KNError?, String?, String?, String?, String?) -> Unit)?
    ) {
        // When the cache is not ready, the callback below gets all nulls and no error.
        if (client.isReady()) {
            val cache = client
            val lookup = MeshLookupCallback(aKatecPos, callback)
            if (cache.isReady()) {
                val coverageInfo = cache.geocodeData
                if (coverageInfo != null && GeometryUtil.contains(coverageInfo.coverage, aKatecPos)) {
                    // Locate the mesh cell that holds the position
                    val column = (aKatecPos.x - coverageInfo.coverage.min.x) / coverageInfo.meshWidth
                    val row = (aKatecPos.y - coverageInfo.coverage.min.y) / coverageInfo.meshHeight
                    // The index multiplies meshColumns by the column. Continuing the example with
                    // meshColumns 10, the index is 10*2+2 = 22.
                    val meshIndex = coverageInfo.meshColumns * column + row
                    val cached = cache.cachedGeocodeMeshs.get(meshIndex)
                    if (cached != null) {
                        lookup.invoke(null, cached)
                        return
                    }
                    // Center of the mesh cell
                    val centerX = coverageInfo.meshWidth / 2 + (coverageInfo.coverage.min.x + column * coverageInfo.meshWidth)
                    val centerY = coverageInfo.meshHeight / 2 + (coverageInfo.coverage.min.y + row * coverageInfo.meshHeight)
                    val scale = coverageInfo.scale
                    val center = IntPoint(centerX, centerY)
                    val adapter = GeocodeCallbackAdapter(lookup)
                    // The deferred result is not kept, so the answer reaches the caller only
                    // through the adapter wrapping lookup.
                    CoroutineScope(CoroutineDispatchers.dispatcher()).async(CoroutineName("reqGeocodeMesh")) {
                        GeocodeMeshLoader(meshIndex, cache, adapter, scale, center).load()
                    }.start()
                    return
                }
            }
            // No coverage data, or a position outside the coverage, reports no error and no match,
            // so the caller receives nulls.
            lookup.invoke(null, null)
            return
        }
        // The callback must be non-null here, because the !! throws otherwise.
        callback!!.invoke(null, null, null, null, null)
    }

    fun requestGeocode(aKatecPos: IntPoint, callback: ((KNError?, String?) -> Unit)?) {
        requestMesh(aKatecPos, AddressJoiner(callback))
    }
}
