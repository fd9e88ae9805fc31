/*
 * Declares five factory methods that each take an Int id and a string and return a nullable
 * geocode mesh, traffic, availability or tile object, so callers must handle null from every one.
 */
package com.brisavik.knsdk.api

import com.brisavik.knsdk.geocode.mesh.AreaAvailability
import com.brisavik.knsdk.geocode.mesh.DefaultGeocodeMesh
import com.brisavik.knsdk.geocode.mesh.GeocodeMeshDetail
import com.brisavik.knsdk.geocode.mesh.TrafficColorUpdater
import com.brisavik.knsdk.mapdata2.TileResult

interface ResourceFactory {
    fun createPrimary(id: Int, label: String): GeocodeMeshDetail?
    fun createSecondary(id: Int, id2: String): DefaultGeocodeMesh?
    fun createTertiary(id: Int, id2: String): TrafficColorUpdater?
    fun createBadge(id: Int, id2: String): AreaAvailability?
    fun createLabel(id: Int, id2: String): TileResult?
}
