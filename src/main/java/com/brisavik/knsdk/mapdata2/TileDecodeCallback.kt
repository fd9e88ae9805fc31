/*
 * Decodes received bytes into an area and hands the result to the callback. It builds a new
 * decoder on each call from the source metadata precision and the given bounds. It passes level as
 * parseMesh's first argument.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.mesh.MeshDataDecoder
import com.brisavik.knsdk.parking.MeshCacheManager

internal class TileDecodeCallback(
    private val source: MeshCacheManager,
    private val bounds: MBR,
    private val level: Int,
    private val callback: (AreaAvailability) -> Unit
) : (ByteArray?) -> Unit {
    override fun invoke(param: ByteArray?) {
        val dataSource = MeshDataDecoder(source.metadata.precision.toFloat(), bounds)
        val result = dataSource.parseMesh(level, param)
        callback.invoke(result)
    }
}
