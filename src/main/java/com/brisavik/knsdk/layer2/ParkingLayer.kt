/*
 * Holds parking-lot area polygons and buildings for a geometry layer and turns the polygons into
 * drawable items. Callers fill polygonInfos and optionally excludedAreas, then call groupAreas.
 * groupAreas buckets each polygon in groupedByType under an integer key. It then replaces the
 * inherited items with one built result per non-empty bucket. The bucket lists persist between
 * calls and are emptied after each build.
 */
package com.brisavik.knsdk.layer2

import com.brisavik.knsdk.map.KNParkingLotAreaType
import com.brisavik.knsdk.mapgeometry.BuildingObject
import com.brisavik.knsdk.mapgeometry.MapObjectBase
import com.brisavik.knsdk.mapgeometry.PolygonObject
import com.brisavik.knsdk.layerbuilder.LayerResultFactory

class ParkingLayer : GeometryLayer() {
    var polygonInfos: MutableList<ParkingAreaPolygonInfo>? = null
    var buildingInfos: MutableList<ParkingAreaBuildingInfo>? = null

    var areaLevel: Int = -1
    /**
     * Maps an area id to a flag; created on first access.
     */
    val excludedAreas by lazy { mutableMapOf<String, Boolean>() }

    val groupedByType by lazy { mutableMapOf<Int, ArrayList<PolygonObject>>() }

    // Groups polygons by area type id (or its occupied variant) and rebuilds the items.
    fun groupAreas() {
        (polygonInfos ?: return).forEach { info ->
            val id = info.id
            val polygon = info.polygon
            val type = info.type

            // Only an id present with the value false keeps its plain type id. An absent id, or an
            // id mapped to true, falls to the occupied branch. Example: {"A" to false} sends "A"
            // to type.id and "B" to toOccupied().
            val target = if (excludedAreas.isNotEmpty() && excludedAreas[id] != true && excludedAreas.containsKey(id)) {
                if (groupedByType.containsKey(type.id).not()) {
                    groupedByType[type.id] = arrayListOf()
                }
                groupedByType[type.id]!!
            } else {
                val occupiedType = type.toOccupied()
                if (groupedByType.containsKey(occupiedType).not()) {
                    groupedByType[occupiedType] = arrayListOf()
                }
                groupedByType[occupiedType]!!
            }

            target.add(polygon)
        }

        var index = 0
        // mutableMapOf keeps insertion order, so results follow the order in which each key first
        // got a bucket. index++ just appends.
        items = mutableListOf<MapObjectBase>().apply {
            groupedByType.forEach { (id, polygons) ->
                if (polygons.isNotEmpty()) {
                    add(
                        index++,
                        LayerResultFactory.buildResult(polygons, id)
                    )
                    // The key stays in the map, and an emptied bucket is skipped by later calls
                    // unless it is refilled.
                    polygons.clear()
                }
            }
        }
    }

    /**
     * Equality compares id, type and polygon, and hashCode mixes the same three fields, keeping
     * the two consistent.
     */
    class ParkingAreaPolygonInfo(val id: String, val type: KNParkingLotAreaType, val polygon: PolygonObject) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ParkingAreaPolygonInfo) return false

            if (id != other.id) return false
            if (type != other.type) return false
            if (polygon != other.polygon) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + polygon.hashCode()
            return result
        }

        override fun toString(): String {
            return "ParkingAreaPolygonInfo(id=$id, type=$type, polygon=$polygon)"
        }

    }

    /**
     * Same field-wise equality and hashing, with a building in place of a polygon.
     */
    class ParkingAreaBuildingInfo(val id: String, val type: KNParkingLotAreaType, val building: BuildingObject) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ParkingAreaBuildingInfo) return false

            if (id != other.id) return false
            if (type != other.type) return false
            if (building != other.building) return false

            return true
        }

        override fun hashCode(): Int {
            var result = id.hashCode()
            result = 31 * result + type.hashCode()
            result = 31 * result + building.hashCode()
            return result
        }

        override fun toString(): String {
            return "ParkingAreaBuildingInfo(id=$id, type=$type, building=$building)"
        }

    }
}
