package com.brisavik.knsdk.mesh

import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.layer2.LabelLayer

/**
 * Decoded label texts of one mesh: the main layers and the secondary layers drawn after them.
 */
class LabelMesh {
    var isLocal = false
    var mbr: MBR? = null
    var layers: List<LabelLayer> = emptyList()
    var secondaryLayers: List<LabelLayer> = emptyList()
}
