/*
 * Turns a list of map objects into a ParkingLayer's content, chosen by the layer's geometry type.
 * Line, polygon and building lists are meshed by MeshBuilder, and each mesh sub-layer becomes one
 * GeometryLayer.LayerData child. This code fills each child's byte fields and its id-based
 * strings. Any other type stores the objects directly as the layer's items. Ids come from the
 * counter that LayerObjectBuilder and LayerResultFactory also use, so the strings stay distinct
 * across all three.
 */
package com.brisavik.knsdk.layerbuilder

import com.brisavik.knsdk.audio.MeshBuilder
import com.brisavik.knsdk.layer2.GeometryLayer
import com.brisavik.knsdk.layer2.ParkingLayer
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.GeometryLayerType
import com.brisavik.knsdk.mapgeometry.BuildingObject
import com.brisavik.knsdk.mapgeometry.MapObjectBase
import com.brisavik.knsdk.mapgeometry.PolygonObject
import com.brisavik.knsdk.mapgeometry.PolylineObject

object LayerObjectApplier {
    @Suppress("LocalVariableName", "UNCHECKED_CAST")
    fun ArrayList<*>.apply(layer: ParkingLayer) {
        when (layer.type) {
            GeometryLayerType.LINE -> {
                val items = this.toList() as List<PolylineObject>
                val lineBuffers = MeshBuilder.instance.buildLineMesh(items)
                // Each child draws one id. With the counter at 7, a line child gets the name 7_50,
                // the key 7_52 and the code 7_53.
                val subLayers = lineBuffers.subLayers.map { subLayer ->
                    GeometryLayer.LayerData().also { layerData ->
                        layerData.vertexData = subLayer.vertexBytes
                        layerData.indexData = subLayer.lineLengthBytes
                        layerData.textureData = subLayer.lineIdcBytes
                        val layerPrefix = LayerObjectBuilder.nextId()
                        layerData.name = layerPrefix + "_50"
                        layerData.key = layerPrefix + "_52"
                        layerData.code = layerPrefix + "_53"
                    }
                }
                // Assigns a new list, so any children from an earlier call are replaced rather
                // than added to.
                layer.children = ArrayList(subLayers)
            }
            GeometryLayerType.POLYGON -> {
                val items = this.toList() as List<PolygonObject>
                val polygonBuffers = MeshBuilder.instance.buildPolygonMesh(items)
                val subLayers = polygonBuffers.subLayers.map { subLayer ->
                    GeometryLayer.LayerData().also { layerData ->
                        layerData.vertexData = subLayer.vertexBytes
                        layerData.indexData = subLayer.lineLengthBytes
                        layerData.normalData = subLayer.planeIdcBytes
                        layerData.textureData = subLayer.lineIdcBytes
                        val layerPrefix = LayerObjectBuilder.nextId()
                        layerData.name = layerPrefix + "_51"
                        layerData.key = layerPrefix + "_54"
                        layerData.title = layerPrefix + "_55"
                        layerData.code = layerPrefix + "_56"
                    }
                }
                layer.children = ArrayList(subLayers)
            }
            GeometryLayerType.BUILDING -> {
                val items = this.toList() as List<BuildingObject>
                // The layer's isFlat flag is passed unchanged to the building mesh builder.
                val flatten = layer.isFlat
                val buildingBuffers = MeshBuilder.instance.buildBuildingMesh(items, flatten)
                val layers = buildingBuffers.subLayers.map { subLayer ->
                    GeometryLayer.LayerData().also { layer ->
                        layer.vertexData = subLayer.vertexBytes
                        layer.normalData = subLayer.planeIdcBytes
                        layer.textureData = subLayer.lineIdcBytes
                        layer.colorData = subLayer.wallIdcBytes
                        val layerPrefix = LayerObjectBuilder.nextId()
                        layer.name = layerPrefix + "_60"
                        layer.title = layerPrefix + "_65"
                        layer.code = layerPrefix + "_67"
                        layer.label = layerPrefix + "_66"
                    }
                }
                layer.children = ArrayList(layers)
            }
            else -> {
                // Other types get no mesh. The objects are kept as items, and children are left as
                // they were.
                @Suppress("UNCHECKED_CAST")
                layer.items = this.toList() as List<MapObjectBase>
            }
        }
    }
}
