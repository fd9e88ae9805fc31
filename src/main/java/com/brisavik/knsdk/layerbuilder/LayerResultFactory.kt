package com.brisavik.knsdk.layerbuilder

import com.brisavik.knsdk.audio.MeshBuffers
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject.KNMapLayerObjectPolygon
import com.brisavik.knsdk.mapgeometry.ParkingAreaGroup

object LayerResultFactory {
    /**
     * Builds one parking area item per polygon mesh sub-layer and stores type unchanged. Ids come
     * from the counter shared with LayerObjectBuilder, so prefixes never repeat between the two.
     */
    fun buildResult(objects: List<KNMapLayerObjectPolygon>, type: Int) : ParkingAreaGroup {
        return ParkingAreaGroup().also { layer ->
            layer.setAreaType(type)
            val meshBuffers = MeshBuffers.instance.createPolygonMesh(objects)
            val subLayers = meshBuffers.subLayers.map { subLayer ->
                ParkingAreaGroup.ParkingAreaItem().also { layerObject ->
                    layerObject.setShapeBytes(subLayer.vertexBytes)
                    layerObject.setNameBytes(subLayer.lineLengthBytes)
                    layerObject.setExtraBytes(subLayer.planeIdcBytes)
                    layerObject.setInfoBytes(subLayer.lineIdcBytes)
                    val id = LayerObjectBuilder.nextId()
                    layerObject.setTitleText(id + "_91")
                    layerObject.setAddressText(id + "_94")
                    layerObject.setCodeText(id + "_95")
                    layerObject.setTypeText(id + "_96")
                }
            }
            layer.setAreas(ArrayList(subLayers))
        }
    }
}
