/*
 * Keeps a status per integer key for each area. updateAvailability replaces an area's availability
 * JSON, marks each of its layer items excluded unless its entry reads AVAILABLE, and asks the
 * listening ParkingLayers to regroup their areas.
 */
package com.brisavik.knsdk.geocode.mesh

import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.layer2.OrderedLayerItem
import com.brisavik.knsdk.layer2.ParkingLayer
import org.json.JSONObject

class AreaAvailability {
    lateinit var statuses: Map<Int, AreaStatus>

    class AreaStatus {
        var meshId = -1
        var areaId: String = ""
        var sequence = -1
        var listeners: List<ParkingLayer>? = null
        var primaryAreas: List<OrderedLayerItem>? = null
        var secondaryAreas: List<OrderedLayerItem>? = null
        var coverage: MBR? = null
        var cachedJson: JSONObject? = null
        val itemsById = LinkedHashMap<String, ParkingLayer>()
        // Starts as an empty object rather than null, so a first update with null still counts as
        // a change.
        var availability: JSONObject? = JSONObject()
        var firstVersion = -1

        fun updateAvailability(version: Int, json: JSONObject?) {
            // JSONObject does not override equals, so this compares references. Passing the same
            // instance again is ignored, while a new instance with the same content is applied.
            if (availability != json) {
                availability = json
                // Only the version of the first applied update is recorded.
                if (firstVersion == -1) {
                    firstVersion = version
                }
                when (json) {
                    // A null update notifies listeners without touching the exclusion flags.
                    null -> listeners?.forEach { it.groupAreas() }
                    else -> {
                        // When the update has no entry for areaId, the availability has already
                        // been replaced, but no exclusion changes and no listener is notified.
                        val obj = json.optJSONObject(areaId)
                        if (obj != null) {
                            // optString returns an empty string for a missing key, so items absent
                            // from the entry are marked excluded.
                            itemsById.entries.forEach { entry ->
                                entry.value.excludedAreas[entry.key] =
                                    obj.optString(entry.key) != "AVAILABLE"
                            }
                            listeners?.forEach { it.groupAreas() }
                        }
                    }
                }
            }
        }
    }
}
