/*
 * Serves parking mesh requests from the parking mesh cache manager. For each index, it builds the
 * parking path and a TileDecodeCallback that reports to resultCallback. It then runs a
 * GeometryFetchCoroutine on the readLoader dispatcher with that callback.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KN_MAP_MESH_PARKING_PATH
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.parking.MeshCacheManager
import com.brisavik.knsdk.parking.MeshLoadListener
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class ParkingMeshLoader(
    private val mapSource: MapDataStore,
    private val requestBuilder: MeshCacheManager,
    private val mbr: MBR,
) : MeshLoadListener {
    override fun loadMesh(index: Int, resultCallback: (AreaAvailability) -> Unit) {
        val path = KN_MAP_MESH_PARKING_PATH(index)
        val decodeCallback = TileDecodeCallback(requestBuilder, mbr, index, resultCallback)
        // parking mesh indices are offset by 10000000
        CoroutineScope(CoroutineDispatchers.CacheDispatchers.readLoader).async(CancelingExceptionHandler(CoroutineExceptionHandler), block = { GeometryFetchCoroutine(mapSource, index + 10000000, path, decodeCallback).fetch() }).start()
    }
}
