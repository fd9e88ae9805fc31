/*
 * Builds the child data of a GeometryLayer from a list of map objects, chosen by the layer's
 * geometry type. Line and polygon lists are meshed by MeshBuilder. When a layer's code starts with
 * '5', each sub-layer's vertices also pass through PolylineBuilder to fill shape and label data.
 * Building lists are meshed with the layer's flat flag, and other types keep the objects as items.
 * The companion holds the process-wide id counter and byte buffers that these steps share.
 */
package com.brisavik.knsdk.layerbuilder

import com.brisavik.knsdk.audio.MeshBuilder
import com.brisavik.knsdk.audio.PolylineBuilder
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.layer2.GeometryLayer
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.GeometryLayerType
import com.brisavik.knsdk.mapgeometry.BuildingObject
import com.brisavik.knsdk.mapgeometry.MapObjectBase
import com.brisavik.knsdk.mapgeometry.PolygonObject
import com.brisavik.knsdk.mapgeometry.PolylineObject

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.atomic.AtomicLong

internal class LayerObjectBuilder(
    val scale: Float,
    val mapCenter: IntPoint,
    val meshMbr: MBR
) {

    companion object LayerObjectUtils {
        /**
         * Starts at 0 and is shared by every caller in the process, including LayerObjectApplier
         * and LayerResultFactory. Because getAndIncrement is atomic, ids stay distinct across
         * threads: the first call returns "0" and the next returns "1".
         */
        private val idCounter = AtomicLong()
        fun nextId(): String = idCounter.getAndIncrement().toString()

        /**
         * Writes the corners of an axis-aligned box into the first four points, in the order
         * (minX,minY), (maxX,minY), (maxX,maxY), (minX,maxY). The list must hold at least four
         * points, and those points are changed in place.
         */
        fun setRectangle(rectWise: List<FloatPoint>, minX: Float, minY: Float, maxX: Float, maxY: Float) {
            rectWise[0].x = minX; rectWise[0].y = minY
            rectWise[1].x = maxX; rectWise[1].y = minY
            rectWise[2].x = maxX; rectWise[2].y = maxY
            rectWise[3].x = minX; rectWise[3].y = maxY
        }

        /**
         * Each buffer holds 256 * 1024 - 4 = 262140 bytes in the device's native byte order and is
         * created once per process. The first pair is passed to the polyline step for line layers
         * and the second pair for polygon layers, so every such call reuses the same memory.
         */
        private val vtxByteBuffer = ByteBuffer.allocate(256 * 1024 - 4).order(ByteOrder.nativeOrder())
        private val lineByteBuffer = ByteBuffer.allocate(256 * 1024 - 4).order(ByteOrder.nativeOrder())
        private val vtxPolyByteBuffer = ByteBuffer.allocate(256 * 1024 - 4).order(ByteOrder.nativeOrder())
        private val linePolyByteBuffer = ByteBuffer.allocate(256 * 1024 - 4).order(ByteOrder.nativeOrder())

        /** The line vertex buffer under the name the mesh decoders read. */
        val vtxBuffer: ByteBuffer get() = vtxByteBuffer

        @Suppress("UNCHECKED_CAST")
        fun ArrayList<*>.buildLayerObjects(layer: GeometryLayer) {
            when (layer.type) {
                GeometryLayerType.LINE -> {
                    val items = this.toList() as List<PolylineObject>
                    val mesh = MeshBuilder.instance.buildLineMesh(items)
                    val children = mesh.subLayers.map { sub ->
                        GeometryLayer.LayerData().also { layerData ->
                            layerData.vertexData = sub.vertexBytes
                            layerData.indexData = sub.lineLengthBytes
                            layerData.textureData = sub.lineIdcBytes
                            // Only the shape and label step is inside the try. If it throws, the
                            // trace is printed, shapeData and labelData are not set by this call,
                            // and the naming below still runs.
                            try {
                                // Layers whose code starts with '5' also get shape and label data from their vertices.
                                if (layer.code.toString().toCharArray().firstOrNull() == '5') {
                                    // A code whose text is "512" passes the check, while "45" does
                                    // not. An empty text has no first character, so it skips this
                                    // step. The first component of the result is the label and the
                                    // second is the shape.
                                    val (label, shape) = PolylineBuilder.buildPolylineBytesOn(
                                        MeshBuilder.instance.mode,
                                        CoroutineDispatchers.PolylineDispatchers.mode,
                                        sub.polyLineVertices,
                                        vtxByteBuffer, lineByteBuffer,
                                        { _, _ -> }
                                    )
                                    // The vertex list is emptied only after the bytes are built,
                                    // so a throw leaves it intact.
                                    sub.polyLineVertices.clear()
                                    layerData.shapeData = shape
                                    layerData.labelData = label
                                }
                            } catch (e: Exception) { e.printStackTrace() }
                            // With the counter at 3, this child's strings are 3_10, 3_12 and 3_13.
                            val id = nextId()
                            layerData.name = id + "_10"
                            layerData.key = id + "_12"
                            layerData.code = id + "_13"
                        }
                    }
                    layer.children = ArrayList(children)
                }
                GeometryLayerType.POLYGON -> {
                    val items = this.toList() as List<PolygonObject>
                    val mesh = MeshBuilder.instance.buildPolygonMesh(items)
                    val children = mesh.subLayers.map { sub ->
                        GeometryLayer.LayerData().also { layerData ->
                            layerData.vertexData = sub.vertexBytes
                            layerData.indexData = sub.lineLengthBytes
                            layerData.normalData = sub.planeIdcBytes
                            layerData.textureData = sub.lineIdcBytes
                            // This is the same step as for lines, but it writes into the polygon
                            // buffer pair.
                            try {
                                // Layers whose code starts with '5' also get shape and label data from their vertices.
                                if (layer.code.toString().toCharArray().firstOrNull() == '5') {
                                    val (label, shape) = PolylineBuilder.buildPolylineBytesOn(
                                        MeshBuilder.instance.mode,
                                        CoroutineDispatchers.PolylineDispatchers.mode,
                                        sub.polyLineVertices,
                                        vtxPolyByteBuffer, linePolyByteBuffer,
                                        { _, _ -> }
                                    )
                                    sub.polyLineVertices.clear()
                                    layerData.shapeData = shape
                                    layerData.labelData = label
                                }
                            } catch (e: Exception) { e.printStackTrace() }
                            val id = nextId()
                            layerData.name = id + "_11"
                            layerData.key = id + "_14"
                            layerData.title = id + "_15"
                            layerData.code = id + "_16"
                        }
                    }
                    layer.children = ArrayList(children)
                }
                GeometryLayerType.BUILDING -> {
                    val items = this.toList() as List<BuildingObject>
                    // Building children get no shape or label step and no index data.
                    val flatten = layer.isFlat
                    val mesh = MeshBuilder.instance.buildBuildingMesh(items, flatten)
                    val children = mesh.subLayers.map { sub ->
                        GeometryLayer.LayerData().also { layerData ->
                            layerData.vertexData = sub.vertexBytes
                            layerData.normalData = sub.planeIdcBytes
                            layerData.textureData = sub.lineIdcBytes
                            layerData.colorData = sub.wallIdcBytes
                            val id = nextId()
                            layerData.name = id + "_20"
                            layerData.title = id + "_25"
                            layerData.code = id + "_27"
                            layerData.label = id + "_26"
                        }
                    }
                    layer.children = ArrayList(children)
                }
                else -> {
                    // Any other type is not meshed: the objects become the layer's items, and
                    // children are not touched.
                    @Suppress("UNCHECKED_CAST")
                    layer.items = this.toList() as List<MapObjectBase>
                }
            }
        }
    }
}
