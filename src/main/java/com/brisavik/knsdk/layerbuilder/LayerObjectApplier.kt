package com.brisavik.knsdk.layerbuilder

import com.brisavik.knsdk.audio.MeshBuffers
import com.brisavik.knsdk.layer2.GeometryLayer
import com.brisavik.knsdk.layer2.ParkingLayer
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.GeometryLayerType
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject.KNMapLayerObjectBuilding
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject.KNMapLayerObjectPolygon
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject.KNMapLayerObjectPolyline

/**
 * Maps mesh sub-layers to children the same way LayerObjectBuilder does, but with no shape or
 * label step. The suffixes are in the 50s and 60s, so names differ from LayerObjectBuilder's.
 */
object LayerObjectApplier {
    @Suppress("LocalVariableName", "UNCHECKED_CAST")
    fun ArrayList<*>.apply(layer: ParkingLayer) {
        when (layer.type) {
            GeometryLayerType.LINE -> {
                val items = this.toList() as List<KNMapLayerObjectPolyline>
                val lineBuffers = MeshBuffers.instance.createLineMesh(items)
                val subLayers = lineBuffers.subLayers.map { subLayer ->
                    GeometryLayer.LayerData().also { layerData ->
                        layerData.setVertexData(subLayer.vertexBytes)
                        layerData.setIndexData(subLayer.lineLengthBytes)
                        layerData.setTextureData(subLayer.lineIdcBytes)
                        // The shared counter keeps these prefixes distinct from those made by
                        // LayerObjectBuilder and LayerResultFactory.
                        val layerPrefix = LayerObjectBuilder.nextId()
                        layerData.setName(layerPrefix + "_50")
                        layerData.setKey(layerPrefix + "_52")
                        layerData.setCode(layerPrefix + "_53")
                    }
                }
                layer.setChildren(ArrayList(subLayers))
            }
            GeometryLayerType.POLYGON -> {
                val items = this.toList() as List<KNMapLayerObjectPolygon>
                val polygonBuffers = MeshBuffers.instance.createPolygonMesh(items)
                val subLayers = polygonBuffers.subLayers.map { subLayer ->
                    GeometryLayer.LayerData().also { layerData ->
                        layerData.setVertexData(subLayer.vertexBytes)
                        layerData.setIndexData(subLayer.lineLengthBytes)
                        layerData.setNormalData(subLayer.planeIdcBytes)
                        layerData.setTextureData(subLayer.lineIdcBytes)
                        val layerPrefix = LayerObjectBuilder.nextId()
                        layerData.setName(layerPrefix + "_51")
                        layerData.setKey(layerPrefix + "_54")
                        layerData.setTitle(layerPrefix + "_55")
                        layerData.setCode(layerPrefix + "_56")
                    }
                }
                layer.setChildren(ArrayList(subLayers))
            }
            GeometryLayerType.BUILDING -> {
                val items = this.toList() as List<KNMapLayerObjectBuilding>
                val flatten = layer.isFlat
                val buildingBuffers = MeshBuffers.instance.createBuildingMesh(items, flatten)
                val layers = buildingBuffers.subLayers.map { subLayer ->
                    GeometryLayer.LayerData().also { layer ->
                        layer.setVertexData(subLayer.vertexBytes)
                        layer.setNormalData(subLayer.planeIdcBytes)
                        layer.setTextureData(subLayer.lineIdcBytes)
                        layer.setColorData(subLayer.wallIdcBytes)
                        val layerPrefix = LayerObjectBuilder.nextId()
                        layer.setName(layerPrefix + "_60")
                        layer.setTitle(layerPrefix + "_65")
                        layer.setCode(layerPrefix + "_67")
                        layer.setLabel(layerPrefix + "_66")
                    }
                }
                layer.setChildren(ArrayList(layers))
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                layer.setItems(this.toList() as List<Any>)
            }
        }
    }
}
