/*
 * Keeps the renderer's parking-lot map in step with its parking meshes and reports the lots in
 * view to the parking receiver. Each call rebuilds the layer lists first, then refreshes lot
 * entries from the label manager. The renderer's counter holds the map hash from the last call,
 * and -1 marks a reset. floorIndex records the last handled selectedIndex. With no meshes or no
 * overlay items, any stored lots are cleared and an empty list is reported.
 */
package com.brisavik.knsdk.mapview

import com.brisavik.knsdk.animation2.MbrCorners
import com.brisavik.knsdk.camera2.MeshOverlapChecker
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLot

// Refreshes the parking lot floor data for the visible meshes and notifies the receiver of changes.
internal class ParkingFloorUpdate(private val renderer: AbstractMapRenderer) {
    suspend operator fun invoke() {
        renderer.rebuildLayerLists()
        var hasChanged = false

        val parkingMeshes = renderer.parkingMeshes
        if (parkingMeshes != null && renderer.overlayItems.isNotEmpty()) {
            // An entry is rebuilt when its mesh id is missing or the label manager's floors differ
            // from the stored ones. It stays as it is when the label manager returns no info.
            renderer.parkingMeshes?.forEach { mesh ->
                if (!renderer.parkingLots.containsKey(mesh.second.meshId) ||
                    renderer.labelManager?.getParkingLotInfo(mesh.second.meshId)?.second != renderer.parkingLots[mesh.second.meshId]?.floors
                ) {
                    renderer.labelManager?.getParkingLotInfo(mesh.second.meshId)?.let {
                        renderer.parkingLots[mesh.second.meshId] = KNMapParkingLot(
                            it.first,
                            mesh.second.meshId,
                            mesh.first.boundaryPoints,
                            it.second.second
                        )
                    }
                }
                // A mesh is attached only when its area id equals the tag, or when the tag is
                // "nothings", which attaches every mesh.
                if (mesh.second.areaId == renderer.tag || renderer.tag == "nothings".intern()) {
                    renderer.labelManager?.attachMesh(mesh.second, renderer.maxTileX)
                }
            }

            // Changes are found by comparing the current map hash with the one saved in counter on
            // the last call.
            hasChanged = renderer.parkingLots.hashCode() != renderer.counter.get()
            val firstKey = renderer.parkingLots.keys.firstOrNull()
            // Only the first key's mesh points are kept for the out-of-view check below.
            firstKey?.let { renderer.points = renderer.labelManager?.getMeshPoints(it) }

            // The new hash is saved before the empty-view check, so the -1 set there replaces it.
            renderer.counter.set(renderer.parkingLots.hashCode())
            if (hasChanged || renderer.floorIndex != renderer.selectedIndex) {
                renderer.floorIndex = renderer.selectedIndex
                // With visibleMarkers set, every lot is reported. Otherwise only lots whose bound
                // meets the view corners are reported.
                val floors = if (renderer.visibleMarkers.get()) {
                    renderer.parkingLots.values
                } else {
                    renderer.parkingLots.values
                        .filter { MeshOverlapChecker.intersects(MbrCorners.toCornerPoints(renderer.viewBounds), it.parkingLotBound) }
                }.toList()

                if (renderer.parkingLots.isNotEmpty() && floors.isEmpty()) {
                    // Lots exist but none is in view, so counter becomes -1 and the next call's
                    // hash comparison reports a change.
                    renderer.counter.set(-1)
                } else if (renderer.counter.get() != -1 && hasChanged) {
                    renderer.parkingReceiver?.onReceiveFocusedParkingLots(null, floors)
                }

                val parkingLots = renderer.parkingLots
                if (renderer.parkingReceiver == null || parkingLots.isEmpty()) {
                    renderer.logCallback?.invoke(
                        "[step1] : receiverStatus : ${renderer.parkingReceiver}, parkingHasData: ${!parkingLots.isEmpty()}"
                    )
                }
            } else {
                // State is unchanged and markers are hidden. Once the first lot's points leave the
                // view, the receiver gets an empty list and all lot state is reset.
                if (renderer.floorIndex == renderer.selectedIndex && !hasChanged && !renderer.visibleMarkers.get()) {
                    val pts = renderer.points
                    if (pts != null && !MeshOverlapChecker.intersects(
                            MbrCorners.toCornerPoints(renderer.viewBounds),
                            pts
                        )
                    ) {
                        renderer.parkingReceiver?.onReceiveFocusedParkingLots(null, emptyList())
                        renderer.counter.set(-1)
                        renderer.floorIndex = -1
                        renderer.parkingLots.clear()
                        renderer.points = null
                    }
                }
            }
        } else if (renderer.parkingLots.isNotEmpty()) {
            // Meshes or overlays are gone while lots remain, so the floor state is reset and the
            // stale lots are dropped after notifying.
            renderer.counter.set(-1)
            renderer.floorIndex = -1
            renderer.logCallback?.invoke(
                "[step3] : meshDataIsNull: ${renderer.parkingMeshes.isNullOrEmpty()}, polygonIsNull : ${renderer.overlayItems
                    .isNullOrEmpty()}, floorInfo is null: ${renderer.parkingLots.isEmpty()}"
            )
            renderer.parkingReceiver?.onReceiveFocusedParkingLots(null, emptyList())
            renderer.parkingLots.clear()
            renderer.points = null
        }
    }
}
