package com.brisavik.knsdk.cache3

import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.mesh.PoiMesh

/**
 * A request for one POI mesh. state 1 means it must be fetched (rawData holds stored bytes of the
 * same version when there are any), state 2 that a stored mesh of another version is attached.
 */
class PoiMeshEntry(
    val index: Int,
    val meshId: Int,
    var version: Int,
    val cacheKey: String,
    val palette: ColorCache? = null,
) {
    var state = 0
    var expireTime = 0
    var rawData: ByteArray? = null
    var mesh: PoiMesh? = null
}
