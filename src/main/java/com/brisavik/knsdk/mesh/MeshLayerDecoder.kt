/*
 * Decodes a version-1 mesh payload of geometry layers into a DefaultGeocodeMesh, with one
 * GeometryLayer for each supported layer record. decodeLayer walks the layer headers on the loop.
 * For each GROUND_SYMBOL, LINE, POLYGON or BUILDING layer, it launches a coroutine that reads that
 * layer's bytes through a reader of its own. Layers are appended to the mesh's areas before their
 * coroutines run, and runBlocking keeps decodeLayer from returning until every child finishes.
 * Within each layer, the decoded objects are bounded, built into vertex data by LayerObjectBuilder
 * and given a rectangle from their combined bounds.
 */
package com.brisavik.knsdk.mesh

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.geocode.mesh.DefaultGeocodeMesh
import com.brisavik.knsdk.geometry2.ObjectGeometryDecoder
import com.brisavik.knsdk.layer2.GeometryLayer
import com.brisavik.knsdk.layerbuilder.LayerObjectBuilder
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.GeometryLayerType
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject.KNMapLayerObjectGeometryType
import com.brisavik.knsdk.mapgeometry.BuildingObject
import com.brisavik.knsdk.mapgeometry.MapObjectBase
import com.brisavik.knsdk.mapgeometry.PolygonObject
import com.brisavik.knsdk.mapgeometry.PolylineObject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Keeps the scale and the center of the constructor coverage. The coverage itself is not stored,
 * because each decode uses the mesh coverage passed to it.
 */
class MeshLayerDecoder(
    val scale: Float,
    mapCoverage: MBR
) {

    companion object {

        /**
         * Static entry point that always decodes with lock set to false, so every layer it
         * produces is unlocked.
         */
        @JvmStatic
        fun decode(
            decoder: MeshLayerDecoder,
            cached: Boolean,
            meshCoverage: MBR,
            data: ByteArray?,
            error: KNError?,
        ): DefaultGeocodeMesh {
            return decoder.decodeLayer(cached, meshCoverage, data, error, false)
        }
    }

    /**
     * Center of the constructor coverage. It stays fixed for every mesh this instance decodes,
     * while the rectangle handed to the builder changes per call.
     */
    val mapCenter: IntPoint = IntPoint(mapCoverage.centerX(), mapCoverage.centerY())

    // int version; int layerCount; { byte layerType; int byteSize; { layer bytes } }
    fun decodeLayer(cached: Boolean, meshCoverage: MBR, data: ByteArray?, error: KNError?, lock: Boolean): DefaultGeocodeMesh {
        val r = DefaultGeocodeMesh().apply {
            coverage = meshCoverage
            if (data == null) {
                this.error = KNError("C200")
            } else {
                this.error = error
            }
            valid = true
        }

        if (data == null || data.isEmpty()) {
            return r
        }

        val stream = BigEndianReader(data)
        val start = stream.readInt()
        if (start != 1) {
            return r
        }

        val count = stream.readInt()
        if (count <= 0) {
            return r
        }

        // each supported layer is decoded in its own coroutine
        runBlocking(CoroutineDispatchers.MapDispatchers.renderingCalculator) {
            // One builder per call supplies the scale, center and mesh coverage to every layer's
            // ObjectGeometryDecoder. All launched coroutines share it and only read those fields.
            val builder = LayerObjectBuilder(scale, mapCenter, meshCoverage)
            // The areas list is attached before any layer is added. Layers are added on the loop
            // in stream order, so the list order matches the payload even if coroutines finish out
            // of order.
            val areas: MutableList<GeometryLayer> = ArrayList<GeometryLayer>().also {
                r.areas = it
            }

            for (i in 0 until count) {
                val ordinal = stream.readByte()
                val layerType = GeometryLayerType.fromId(ordinal.toInt())

                val contentSize: Int = stream.readInt()
                // streamA starts where this layer's content begins, and the outer stream jumps
                // past contentSize bytes at once, so the next header is read without waiting for
                // the coroutine. For example, with the first type byte at offset 8 and contentSize
                // at 9-12, streamA starts at 13 and stream moves to 13 + contentSize.
                val streamA = BigEndianReader(stream.data)
                streamA.position = stream.position
                stream.skip(contentSize)

                // Other layer types produce no layer, and their bytes were already skipped above.
                when (layerType) {
                    GeometryLayerType.GROUND_SYMBOL, GeometryLayerType.LINE, GeometryLayerType.POLYGON, GeometryLayerType.BUILDING -> {
                        val layer = GeometryLayer()
                        areas.add(layer)
                        // The coroutine reads only its own streamA and fills only its own layer,
                        // which was added to areas beforehand.
                        launch {
                            layer.type = layerType
                            layer.locked = lock
                            layer.index = streamA.readInt()
                            // The geometry count here is a single byte. A count of zero or less
                            // leaves the layer with only type, locked and index set.
                            val geometryCount = streamA.readByte().toInt()
                            if (geometryCount > 0) {
                                val objectList: MutableList<MapObjectBase?> = ArrayList()
                                val decoder = ObjectGeometryDecoder(
                                    builder.scale, builder.mapCenter,
                                    builder.meshMbr
                                )
                                for (j in 0 until geometryCount) {
                                    val objType = streamA.readByte()
                                    val geometry = KNMapLayerObjectGeometryType.fromId(objType.toInt())
                                    // The int after the type byte is the record's full size, used
                                    // only to skip an unknown geometry type.
                                    val geomFullSize = streamA.readInt()
                                    if (geometry == KNMapLayerObjectGeometryType.Unknown) {
                                        // unknown type. skip geometry data
                                        streamA.skip(geomFullSize)
                                        continue
                                    }
                                    val objLength = streamA.readShort().toInt()
                                    for (p in 0 until objLength) {
                                        val mapObjectBase =
                                            decoder.decodeGeometry(geometry, streamA)
                                        objectList.add(mapObjectBase)
                                    }
                                }
                                if (objectList.isNotEmpty()) {
                                    // The bound starts inverted so that the first matching
                                    // object's bounds become the bound. GROUND_SYMBOL layers and
                                    // objects with null bounds add nothing.
                                    val bound: MBR = MBR(
                                        IntPoint(Int.MAX_VALUE, Int.MAX_VALUE),
                                        IntPoint(Int.MIN_VALUE, Int.MIN_VALUE)
                                    )
                                    for (mapObjectBase in objectList) {
                                        when (layerType) {
                                            GeometryLayerType.LINE -> {
                                                val polylineObject = if (mapObjectBase is PolylineObject) mapObjectBase else null
                                                if (polylineObject != null) {
                                                    val objectBound = polylineObject.bounds
                                                    if (objectBound != null) {
                                                        bound.union(objectBound)
                                                    }
                                                }
                                            }
                                            GeometryLayerType.POLYGON -> {
                                                val polygonObjectBase = if (mapObjectBase is PolygonObject) mapObjectBase else null
                                                if (polygonObjectBase != null) {
                                                    val objectBound = polygonObjectBase.bounds
                                                    if (objectBound != null) {
                                                        bound.union(objectBound)
                                                    }
                                                }
                                            }
                                            GeometryLayerType.BUILDING -> {
                                                val buildingObject = if (mapObjectBase is BuildingObject) mapObjectBase else null
                                                if (buildingObject != null) {
                                                    val objectBound = buildingObject.bounds
                                                    if (objectBound != null) {
                                                        bound.union(objectBound)
                                                    }
                                                }
                                            }
                                            else -> {}
                                        }
                                    }
                                    // build the layer's vertex data from the decoded objects
                                    val vtxBuffer = LayerObjectBuilder.vtxBuffer
                                    // buildLayerObjects receives a copy of the decoded list, null
                                    // entries included, together with the target layer.
                                    with(LayerObjectBuilder.LayerObjectUtils) { ArrayList(objectList).buildLayerObjects(layer) }
                                    // store the combined bounds as the layer's rectangle
                                    val rectWise = layer.points
                                    LayerObjectBuilder.LayerObjectUtils.setRectangle(
                                        rectWise,
                                        bound.min.x.toFloat(),
                                        bound.min.y.toFloat(),
                                        bound.max.x.toFloat(),
                                        bound.max.y.toFloat()
                                    )
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
        return r
    }

}
