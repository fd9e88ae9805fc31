/*
 * A GeocodeMesh variant that also carries a list of sub-area layer items, which stays empty until
 * assigned.
 */
package com.brisavik.knsdk.geocode.mesh

import com.brisavik.knsdk.layer2.LayerItem

class GeocodeMeshDetail : GeocodeMesh() {
    var subAreas: List<LayerItem> = emptyList()
}
