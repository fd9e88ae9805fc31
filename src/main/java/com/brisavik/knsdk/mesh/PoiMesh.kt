package com.brisavik.knsdk.mesh

import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.mapgeometry.PoiObject

/**
 * Decoded POIs of one mesh, drawn with the palette of the request that loaded them.
 */
class PoiMesh(val palette: ColorCache?) {
    var isLocal = false
    var mbr: MBR? = null
    val objects = ArrayList<PoiObject>()
    var properties: String? = null

    /**
     * Orders the objects by rank, so the POIs of the best rank come first when drawn.
     */
    fun prepare() {
        objects.sortBy { it.rank }
    }
}
