package com.brisavik.knsdk.layer2

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.GeometryLayerType

open class GeometryLayer : FlaggedLayerItem() {
    var children: MutableList<LayerData>? = null
    var type = GeometryLayerType.UNKNOWN

    var points: List<FloatPoint> = listOf(
        FloatPoint(0f, 0f),
        FloatPoint(0f, 0f),
        FloatPoint(0f, 0f),
        FloatPoint(0f, 0f),
    )
    var level = -1

    /** The style code of the layer (codes of 5xxx also get shape and label data), and how it is drawn. */
    var code = 0
    var drawMode = 0

    /** Buildings are laid flat when the SDK's building flat setting is on. */
    val isFlat get() = KNSDK.isBuildingFlat

    class LayerData {
        var key: String = ""
        var code: String = ""
        var title: String = ""
        var name: String = ""
        var label: String = ""
        var vertexData: ByteArray? = null
        var indexData: ByteArray? = null
        var normalData: ByteArray? = null
        var textureData: ByteArray? = null
        var colorData: ByteArray? = null
        // Oversized buffers are dropped.
        var shapeData: ByteArray? = null
            set(value) {
                // A null value stays null. Buffers of 65535 bytes or more are stored as null.
                field = if ((value?.size ?: 0) < 65535) {
                    value
                } else null
            }
        // Kept only when small enough and shape data is present.
        var labelData: ByteArray? = null
            set(value) {
                // Assign shapeData first: while it is null, labels are stored as null. The Int
                // size is compared with a Double, so at most 163837 bytes are kept.
                field = if ((value?.size ?: 0) < 163837.5 && shapeData != null) {
                    value
                } else null
            }
    }
}
