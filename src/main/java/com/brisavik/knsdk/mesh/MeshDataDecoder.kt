/*
 * Decodes a version-1 binary mesh payload into an AreaAvailability that maps each area sequence
 * number to its status, parking layers and text labels. parseMesh drives one BigEndianReader
 * through the whole payload. For each area it calls parseParkingLayer and then parseLabel, so each
 * helper must consume exactly its own bytes or the next area's header will be misread.
 * ObjectGeometryDecoder turns geometry into map objects and TextObjectParser turns labels into
 * layer items. Both are built from the scale, the coverage rectangle and the center derived from
 * it.
 */
package com.brisavik.knsdk.mesh

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.geometry2.ObjectGeometryDecoder
import com.brisavik.knsdk.layer2.OrderedLayerItem
import com.brisavik.knsdk.layer2.ParkingLayer
import com.brisavik.knsdk.layer2.ParkingLayer.ParkingAreaBuildingInfo
import com.brisavik.knsdk.layer2.ParkingLayer.ParkingAreaPolygonInfo
import com.brisavik.knsdk.layerbuilder.LayerObjectApplier
import com.brisavik.knsdk.layerbuilder.LayerObjectBuilder
import com.brisavik.knsdk.layerbuilder.TextObjectParser
import com.brisavik.knsdk.map.KNParkingLotAreaType
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.GeometryLayerType
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject.KNMapLayerObjectGeometryType
import com.brisavik.knsdk.mapgeometry.BuildingObject
import com.brisavik.knsdk.mapgeometry.MapObjectBase
import com.brisavik.knsdk.mapgeometry.PolygonObject
import com.brisavik.knsdk.mapgeometry.PolylineObject

/**
 * Holds only the scale, the coverage and the derived center, none of which change after
 * construction, so one instance can decode several payloads.
 */
class MeshDataDecoder(
    val scale: Float,
    val mapCoverage: MBR
) {

    /**
     * Integer center of the coverage rectangle, computed once and passed with scale and coverage
     * to every geometry and text decoder this class creates.
     */
    val mapCenter = IntPoint(mapCoverage.centerX(), mapCoverage.centerY())

    /**
     * The statuses map is attached before any reading, so the result always has a map: it is empty
     * when data is null or the version is not 1. depth is copied into every AreaStatus as its
     * meshId.
     */
    fun parseMesh(depth: Int, data: ByteArray?): AreaAvailability {
        val result = AreaAvailability()

        val availabilities = LinkedHashMap<Int, AreaAvailability.AreaStatus>()
        result.statuses = availabilities

        data ?: return result
        val iterator = BigEndianReader(data)
        val version = iterator.readInt()
        if (version != 1) {
            return result
        }

        // Each area record is an int sequence, then a parking layer block, then a label block,
        // read in that order because the reader only moves forward.
        val attrSize = iterator.readInt()
        for (i in 0 until attrSize) {
            val sequence = iterator.readInt()

            val area = AreaAvailability.AreaStatus().apply {
                meshId = depth
                this.sequence = sequence
            }
            // A repeated sequence number replaces the earlier status, and the LinkedHashMap keeps
            // that key at the position of its first insertion.
            availabilities[sequence] = area
            area.listeners = parseParkingLayer(iterator, sequence)
            // parseLabel fills only the first list of the pair, so secondaryAreas receives every
            // parsed label and primaryAreas an empty list.
            val list = parseLabel(iterator, sequence)
            area.secondaryAreas = list.first
            area.primaryAreas = list.second
        }
        return result
    }

    /**
     * Reads the label block: 4 skipped bytes, an int count, then that many text objects. Each is
     * decoded by a TextObjectParser built with this area's sequence.
     */
    private fun parseLabel(iterator: BigEndianReader, sequence: Int): Pair<MutableList<OrderedLayerItem>, MutableList<OrderedLayerItem>> {
        val result = mutableListOf<OrderedLayerItem>() to mutableListOf<OrderedLayerItem>()

        val parser = TextObjectParser(scale, mapCenter, mapCoverage, sequence)
        val size = iterator.skip(4).readInt()
        for (i in 0 until size) {
            val layerItem = parser.parse(iterator)
            result.first.add(layerItem)
        }
        return result
    }

    /**
     * Reads the parking layer block: 4 skipped bytes and an int layer count. Each layer then holds
     * an int index, 4 skipped bytes, an int geometry count and that many geometry records. Every
     * layer gets the area's sequence as areaLevel. A layer with zero geometries is still returned,
     * with no objects and its type left as constructed.
     */
    private fun parseParkingLayer(iterator: BigEndianReader, sequence: Int): MutableList<ParkingLayer> {
        val result = mutableListOf<ParkingLayer>()

        val fullSize = iterator.skip(4).readInt()
        for (i in 0 until fullSize) {
            val layer = ParkingLayer()
            layer.index = iterator.readInt()
            layer.areaLevel = sequence
            val polygons = mutableListOf<ParkingAreaPolygonInfo>()
            val buildings = mutableListOf<ParkingAreaBuildingInfo>()
            val geometrySize = iterator.skip(4).readInt()
            if (geometrySize > 0) {
                val objectList = mutableListOf<MapObjectBase?>()
                val decoder = ObjectGeometryDecoder(scale, mapCenter, mapCoverage)
                for (j in 0 until geometrySize) {
                    // Each geometry record is a type byte, an int byte size, a short object count
                    // and then the objects. The byte size is used only to skip records of unknown
                    // type.
                    val shape = iterator.readByte()
                    val geometry = KNMapLayerObjectGeometryType.fromId(shape.toInt())
                    val geometrySizeFull = iterator.readInt()
                    if (geometry == KNMapLayerObjectGeometryType.Unknown) {
                        iterator.skip(geometrySizeFull)
                        continue
                    }
                    // Each known record overwrites the layer's type, so the last known record
                    // decides the parking and bounds branches below.
                    layer.type = geometry.getLayerType()

                    val objectSize = iterator.readShort().toInt()
                    // Objects of non-parking layers are collected for vertex building.
                    // Parking-area records instead carry an int area-type id before each polygon
                    // and a byte-length name after it.
                    if (layer.type != GeometryLayerType.PARKING_AREA) {
                        for (p in 0 until objectSize) {
                            val objectBase = decoder.decodeGeometry(geometry, iterator)
                            objectList.add(objectBase)
                        }
                    } else if (geometry == KNMapLayerObjectGeometryType.ParkingAreaPolygon) {
                        for (p in 0 until objectSize) {
                            val label = iterator.readInt()
                            val type = KNParkingLotAreaType.fromId(label)
                            val obj = decoder.decodeGeometry(geometry, iterator) as PolygonObject

                            val nameLength = iterator.readByte().toInt()
                            val name = iterator.readString(nameLength)
                            polygons.add(ParkingAreaPolygonInfo(name, type, obj))
                        }
                    } else if (geometry == KNMapLayerObjectGeometryType.ParkingAreaBuildingPolygon) {
                        for (p in 0 until objectSize) {
                            val label = iterator.readInt()
                            val type = KNParkingLotAreaType.fromId(label)
                            val obj = decoder.decodeGeometry(geometry, iterator) as BuildingObject

                            val nameLength = iterator.readByte().toInt()
                            val name = iterator.readString(nameLength)
                            buildings.add(ParkingAreaBuildingInfo(name, type, obj))
                        }
                    }
                }

                if (objectList.isNotEmpty()) {
                    // The bound starts inverted at (MAX, MIN) so that the first union yields that
                    // object's bounds. For example, polylines bounded by (0,0)-(5,5) and
                    // (3,-2)-(8,4) give (0,-2)-(8,5). Only LINE, POLYGON and BUILDING layers add
                    // bounds. An object of another class, or with null bounds, is passed over.
                    val bound = MBR(IntPoint(Int.MAX_VALUE, Int.MAX_VALUE), IntPoint(Int.MIN_VALUE, Int.MIN_VALUE))
                    for (mapObjectBase in objectList) {
                        when (layer.type) {
                            GeometryLayerType.LINE -> {
                                val polylineObject: PolylineObject? =
                                    if (mapObjectBase is PolylineObject) mapObjectBase else null
                                if (polylineObject != null) {
                                    val objectBound = polylineObject.bounds
                                    if (objectBound != null) {
                                        bound.union(objectBound)
                                    }
                                }
                            }

                            GeometryLayerType.POLYGON -> {
                                val polygonObjectBase: PolygonObject? =
                                    if (mapObjectBase is PolygonObject) mapObjectBase else null
                                if (polygonObjectBase != null) {
                                    val objectBound = polygonObjectBase.bounds
                                    if (objectBound != null) {
                                        bound.union(objectBound)
                                    }
                                }
                            }

                            GeometryLayerType.BUILDING -> {
                                val buildingObject: BuildingObject? =
                                    if (mapObjectBase is BuildingObject) mapObjectBase else null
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
                    // A copy of the decoded list, null entries included, is applied to the layer
                    // through LayerObjectApplier.
                    with(LayerObjectApplier) { ArrayList(objectList).apply(layer) }
                    // store the combined bounds as the layer's rectangle
                    val rectWise: List<FloatPoint> = layer.points
                    LayerObjectBuilder.LayerObjectUtils.setRectangle(
                        rectWise,
                        bound.min.x.toFloat(),
                        bound.min.y.toFloat(),
                        bound.max.x.toFloat(),
                        bound.max.y.toFloat()
                    )
                }
                // Parking-area layers keep their polygon and building infos instead of vertex
                // data. groupAreas runs only after both lists are assigned.
                if (layer.type == GeometryLayerType.PARKING_AREA) {
                    layer.polygonInfos = polygons
                    layer.buildingInfos = buildings
                    layer.groupAreas()
                }
            }
            // Every layer is appended in stream order, whatever its type or geometry count.
            result.add(layer)
        }

        return result
    }

}
