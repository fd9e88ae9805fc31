package com.brisavik.knsdk.mapview

import com.brisavik.knsdk.camera2.MeshOverlapChecker
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLot

// Refreshes the parking lot floor data for the visible meshes and notifies the receiver of changes.
internal class ParkingFloorUpdate(private val renderer: AbstractMapRenderer) {
    suspend operator fun invoke() {
        renderer.rebuildLayerLists()
        var hasChanged = false

        val parkingMeshes = renderer.getParkingMeshes()
        if (parkingMeshes != null && renderer.getOverlayItems().isNotEmpty()) {
            // Fetch the lot info again when the mesh has no stored lot or its floors differ from
            // the stored entry.
            renderer.getParkingMeshes()?.forEach { mesh ->
                if (!renderer.getParkingLots().containsKey(mesh.second.meshId) ||
                    renderer.getLabelManager()?.getParkingLotInfo(mesh.second.meshId)?.second != renderer.getParkingLots()[mesh.second.meshId]?.floors
                ) {
                    renderer.getLabelManager()?.getParkingLotInfo(mesh.second.meshId)?.let {
                        renderer.getParkingLots()[mesh.second.meshId] = KNMapParkingLot(
                            it.first,
                            mesh.second.meshId,
                            mesh.first.boundaryPoints,
                            it.second.second
                        )
                    }
                }
                // The "nothings" tag attaches every mesh whatever its area.
                if (mesh.second.areaId == renderer.tag || renderer.tag == "nothings".intern()) {
                    renderer.getLabelManager()?.attachMesh(mesh.second, renderer.maxTileX)
                }
            }

            // A change is found by comparing the map's hash with the stored counter; after a reset
            // to -1 the next pass counts as changed unless the hash is -1.
            hasChanged = renderer.getParkingLots().hashCode() != renderer.getCounter().get()
            val firstKey = renderer.getParkingLots().keys.firstOrNull()
            firstKey?.let { renderer.setPoints(renderer.getLabelManager()?.getMeshPoints(it)) }

            // The new hash is stored before the empty-view check below, which may overwrite it
            // with -1.
            renderer.getCounter().set(renderer.getParkingLots().hashCode())
            if (hasChanged || renderer.getFrameIndex2() != renderer.getSelectedIndex()) {
                renderer.setFrameIndex2(renderer.getSelectedIndex())
                val floors = if (renderer.getVisibleMarkers().get()) {
                    renderer.getParkingLots().values
                } else {
                    renderer.getParkingLots().values
                        .filter { MeshOverlapChecker.overlaps(listOf(renderer.getMainCamera().getBounds()), it.parkingLotBound) }
                }.toList()

                if (renderer.getParkingLots().isNotEmpty() && floors.isEmpty()) {
                    // Lots exist but none are in view: set -1 instead of notifying, so the next
                    // pass counts as changed.
                    renderer.getCounter().set(-1)
                } else if (renderer.getCounter().get() != -1 && hasChanged) {
                    renderer.getParkingReceiver()?.onReceiveFocusedParkingLots(null, floors)
                }

                val parkingLots = renderer.getParkingLots()
                if (renderer.getParkingReceiver() == null || parkingLots.isEmpty()) {
                    renderer.getLogCallback()?.invoke(
                        "[step1] : receiverStatus : ${renderer.getParkingReceiver()}, parkingHasData: ${!parkingLots.isEmpty()}"
                    )
                }
            } else {
                // Same selection, no change and markers hidden: once the saved points leave the
                // camera bounds, clear all state and send an empty list.
                if (renderer.getFrameIndex2() == renderer.getSelectedIndex() && !hasChanged && !renderer.getVisibleMarkers().get()) {
                    val pts = renderer.getPoints()
                    if (pts != null && !MeshOverlapChecker.overlaps(
                            listOf(renderer.getMainCamera().getBounds()),
                            pts
                        )
                    ) {
                        renderer.getParkingReceiver()?.onReceiveFocusedParkingLots(null, emptyList())
                        renderer.getCounter().set(-1)
                        renderer.setFrameIndex2(-1)
                        renderer.getParkingLots().clear()
                        renderer.setPoints(null)
                    }
                }
            }
        } else if (renderer.getParkingLots().isNotEmpty()) {
            // No meshes or overlay items while lots remain: reset the counter and frame index and
            // report an empty list.
            renderer.getCounter().set(-1)
            renderer.setFrameIndex2(-1)
            renderer.getLogCallback()?.invoke(
                "[step3] : meshDataIsNull: ${renderer.getParkingMeshes().isNullOrEmpty()}, polygonIsNull : ${renderer.getOverlayItems()
                    .isNullOrEmpty()}, floorInfo is null: ${renderer.getParkingLots().isEmpty()}"
            )
            renderer.getParkingReceiver()?.onReceiveFocusedParkingLots(null, emptyList())
            renderer.getParkingLots().clear()
            renderer.setPoints(null)
        }
    }
}
