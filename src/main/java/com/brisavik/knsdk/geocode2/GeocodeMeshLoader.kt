/*
 * Fetches one geocode mesh by id through the cache's resource request and uses the cache's
 * in-progress map to keep a second load of the same id from starting. The key is added before the
 * request and removed on both outcomes, so a later load for that id can run again. Each finished
 * request stores a CenteredObjectGroup built around center in the LRU cache and hands it to the
 * callback.
 */
package com.brisavik.knsdk.geocode2

import com.brisavik.knsdk.KN_GEOCODE_MESH_PATH
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.mapobject.CenteredObjectGroup

internal class GeocodeMeshLoader(val meshId: Int, val cache: GeocodeCache, val callback:((error: KNError?, mesh: CenteredObjectGroup?) -> Unit)?,val scale: Float,val center: IntPoint){
    fun load() {
        val meshKey = "geocode_$meshId"
        // Needs a successful cache open first, because meshesOnLoading is lateinit.
        if (!cache.meshesOnLoading.containsKey(meshKey)) {
            cache.meshesOnLoading[meshKey] = ""
            cache.requestResourceUpdate(
                "geocode",
                meshId,
                cache.connectTimeout,
                cache.regeoUrl,
                KN_GEOCODE_MESH_PATH(meshId),
                KNHttpRequestType.KNHttpRequestType_Resource
            ){ error: KNError?, data: Map<*, *>? ->
                // a failed download still caches an empty mesh for this id
                if (error != null) {
                    val meshes = CenteredObjectGroup(this.center)
                    this.cache.cachedGeocodeMeshs.put(this.meshId, meshes)
                    this.cache.meshesOnLoading.remove(meshKey)
                    this.callback?.invoke(error, meshes)
                    return@requestResourceUpdate
                }

                // bytes is null when "data" is absent or not a ByteArray, and loadObjects receives
                // it as is.
                val bytes = data!!["data"] as? ByteArray
                val meshes = CenteredObjectGroup(this.center)
                meshes.loadObjects(this.scale, bytes)
                this.cache.cachedGeocodeMeshs.put(this.meshId, meshes)
                this.cache.meshesOnLoading.remove(meshKey)
                this.callback?.invoke(error, meshes)
            }
        } else {
            // A load already in flight for this id gets neither an error nor a mesh.
            callback?.invoke(null, null)
        }
    }
}
