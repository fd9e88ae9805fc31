package com.brisavik.knsdk.mesh

import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.layer2.FlaggedLayerItem

/**
 * Decoded geometry of one vector mesh. isLocal marks a mesh read back from the local store.
 */
class VectorMesh {
    var isLocal = false
    var mbr: MBR? = null
    var layers: List<FlaggedLayerItem> = emptyList()
    var version = -1
}
