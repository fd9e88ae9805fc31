/*
 * Maps integer ids to coarse geometry layer kinds; fromId returns the entry whose id matches, and
 * any other value, including -1, gives UNKNOWN.
 */
package com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer

enum class GeometryLayerType(val id: Int) {
    UNKNOWN(-1),
    GROUND_SYMBOL(0),
    LINE(1),
    POLYGON(2),
    BUILDING(3),
    PARKING_AREA(4);

    companion object {
        fun fromId(id: Int): GeometryLayerType {
            return when (id) {
                GROUND_SYMBOL.id -> GROUND_SYMBOL
                LINE.id -> LINE
                POLYGON.id -> POLYGON
                BUILDING.id -> BUILDING
                PARKING_AREA.id -> PARKING_AREA
                else -> UNKNOWN
            }
        }
    }
}
