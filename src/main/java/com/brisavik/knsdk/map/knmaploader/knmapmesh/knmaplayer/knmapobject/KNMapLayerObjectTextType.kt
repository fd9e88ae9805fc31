/*
 * Numeric ids for text object kinds: Unknown is -1, and the others use 0–1 and 10–11.
 */
package com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject

enum class KNMapLayerObjectTextType(val id: Int) {
    Unknown(-1),

    IntText(0),
    CenterOfText(1),

    DetailInfoText(10),
    DetailInfoCenterOfText(11);

    companion object
}
