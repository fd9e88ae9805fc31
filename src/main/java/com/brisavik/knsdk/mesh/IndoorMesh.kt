package com.brisavik.knsdk.mesh

import com.brisavik.knsdk.layer2.GeometryLayer
import com.brisavik.knsdk.layer2.TextLayer

/**
 * Decoded indoor mesh: one Floor per floor number, in stored order.
 */
class IndoorMesh {
    var floors: Map<Int?, Floor> = emptyMap()

    class Floor {
        var floorName: String? = null
        var floorCode: Int? = null
        var layers: List<GeometryLayer> = emptyList()
        var textLayers: List<TextLayer> = emptyList()
        var overlayTextLayers: List<TextLayer> = emptyList()
    }
}
