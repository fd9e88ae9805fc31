/*
 * Meshes a list of polygons into a ParkingAreaGroup tagged with the given type. Each mesh
 * sub-layer becomes one ParkingAreaItem holding that sub-layer's byte arrays.
 */
package com.brisavik.knsdk.layerbuilder

import com.brisavik.knsdk.audio.MeshBuilder
import com.brisavik.knsdk.mapgeometry.PolygonObject
import com.brisavik.knsdk.mapgeometry.ParkingAreaGroup

object LayerResultFactory {
    fun buildResult(objects: List<PolygonObject>, type: Int) : ParkingAreaGroup {
        return ParkingAreaGroup().also { layer ->
            layer.areaType = type
            val meshBuffers = MeshBuilder.instance.buildPolygonMesh(objects)
            val subLayers = meshBuffers.subLayers.map { subLayer ->
                ParkingAreaGroup.ParkingAreaItem().also { layerObject ->
                    layerObject.shapeBytes = subLayer.vertexBytes
                    layerObject.nameBytes = subLayer.lineLengthBytes
                    layerObject.extraBytes = subLayer.planeIdcBytes
                    layerObject.infoBytes = subLayer.lineIdcBytes
                    // Ids come from LayerObjectBuilder's shared counter. With the counter at 12,
                    // an item gets 12_91, 12_94, 12_95 and 12_96, which are distinct from ids
                    // drawn elsewhere.
                    val id = LayerObjectBuilder.nextId()
                    layerObject.titleText = id + "_91"
                    layerObject.addressText = id + "_94"
                    layerObject.codeText = id + "_95"
                    layerObject.typeText = id + "_96"
                }
            }
            layer.areas = ArrayList(subLayers)
        }
    }
}
