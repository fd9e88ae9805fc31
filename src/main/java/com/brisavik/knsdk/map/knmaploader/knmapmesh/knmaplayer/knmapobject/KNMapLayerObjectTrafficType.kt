/*
 * Numeric ids for traffic object kinds: Unknown -1, TrafficLine 0.
 */
package com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject

enum class KNMapLayerObjectTrafficType(val id: Int) {
    Unknown(-1),

    TrafficLine(0);

    companion object
}
