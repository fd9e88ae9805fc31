/*
 * Lists the geometry kinds a map layer object can carry, each with a numeric id grouped by tens:
 * 0–2 lines, 10–15 polygons, 20–25 building polygons, 30–35 multi polygons, 40–45 building multi
 * polygons, 50–53 ground symbols and 60–61 parking areas. fromId turns a stored id into an entry,
 * and getLayerType folds that entry into a GeometryLayerType, so data flows from id to entry to
 * layer kind. Both lookups are written out case by case, so a new entry must be added to each
 * when, or it resolves to Unknown or UNKNOWN.
 */
package com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject

import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.GeometryLayerType

/**
 * Ids are unique across entries, and in each polygon group the last digit runs plain, Prev,
 * Compress, then the Combine forms of those three.
 */
enum class KNMapLayerObjectGeometryType(val id: Int) {
    /**
     * Returned by fromId for any id not listed there; getLayerType sends it through the else
     * branch to GeometryLayerType.UNKNOWN.
     */
    Unknown(-1),

    LineString(0),
    PrevLineString(1),
    CompressLineString(2),

    // Polygon
    Polygon(10),
    PrevPolygon(11),
    CompressPolygon(12),

    CombinePolygon(13),
    CombinePrevPolygon(14),
    CombineCompressPolygon(15),

    // Polygon(Use Building)
    BuildingPolygon(20),
    BuildingPrevPolygon(21),
    BuildingCompressPolygon(22),

    BuildingCombinePolygon(23),
    BuildingCombinePrevPolygon(24),
    BuildingCombineCompressPolygon(25),

    // Multi Polygon
    MultiPolygon(30),
    MultiPrevPolygon(31),
    MultiCompressPolygon(32),

    CombineMultiPolygon(33),
    CombineMultiPrevPolygon(34),
    CombineMultiCompressPolygon(35),

    // Multi Polygon(Use Building)
    BuildingMultiPolygon(40),
    BuildingMultiPrevPolygon(41),
    BuildingMultiCompressPolygon(42),

    BuildingCombineMultiPolygon(43),
    BuildingCombineMultiPrevPolygon(44),
    BuildingCombineMultiCompressPolygon(45),

    // Etc Files
    GroundSymbol(50),
    GroundCenterOfSymbol(51),

    AnchorGroundSymbol(52),
    AnchorGroundCenterOfSymbol(53),

    // Parking Area
    ParkingAreaPolygon(60),
    ParkingAreaBuildingPolygon(61),
    ;

    /**
     * Matches on id rather than on the entry itself, so the result depends only on the listed
     * numbers; for example BuildingMultiCompressPolygon (42) hits the building multi polygon
     * branch and yields BUILDING.
     */
    fun getLayerType(): GeometryLayerType {
        return when (this.id) {
            LineString.id, PrevLineString.id, CompressLineString.id -> GeometryLayerType.LINE
            // Both parking ids, 60 and 61, give PARKING_AREA, including the one named for
            // buildings, so neither reaches the POLYGON or BUILDING branches.
            ParkingAreaPolygon.id, ParkingAreaBuildingPolygon.id -> GeometryLayerType.PARKING_AREA
            Polygon.id, PrevPolygon.id, CompressPolygon.id, CombinePolygon.id, CombinePrevPolygon.id, CombineCompressPolygon.id -> GeometryLayerType.POLYGON
            BuildingPolygon.id, BuildingPrevPolygon.id, BuildingCompressPolygon.id, BuildingCombinePolygon.id, BuildingCombinePrevPolygon.id, BuildingCombineCompressPolygon.id -> GeometryLayerType.BUILDING
            // Multi polygons fall into the same POLYGON kind as single polygons, so the single
            // versus multi distinction does not survive this mapping.
            MultiPolygon.id, MultiPrevPolygon.id, MultiCompressPolygon.id, CombineMultiPolygon.id, CombineMultiPrevPolygon.id, CombineMultiCompressPolygon.id -> GeometryLayerType.POLYGON
            BuildingMultiPolygon.id, BuildingMultiPrevPolygon.id, BuildingMultiCompressPolygon.id, BuildingCombineMultiPolygon.id, BuildingCombineMultiPrevPolygon.id, BuildingCombineMultiCompressPolygon.id -> GeometryLayerType.BUILDING
            GroundSymbol.id, GroundCenterOfSymbol.id, AnchorGroundSymbol.id, AnchorGroundCenterOfSymbol.id -> GeometryLayerType.GROUND_SYMBOL
            else -> GeometryLayerType.UNKNOWN
        }
    }

    companion object {
        /**
         * Looks up an entry by stored id; for example 33 returns CombineMultiPolygon, while an id
         * between groups such as 5 or 16 returns Unknown, as does -1.
         */
        fun fromId(id: Int): KNMapLayerObjectGeometryType {
            return when (id) {
                LineString.id -> LineString
                PrevLineString.id -> PrevLineString
                CompressLineString.id -> CompressLineString
                ParkingAreaPolygon.id -> ParkingAreaPolygon
                ParkingAreaBuildingPolygon.id -> ParkingAreaBuildingPolygon
                Polygon.id -> Polygon
                PrevPolygon.id -> PrevPolygon
                CompressPolygon.id -> CompressPolygon
                CombinePolygon.id -> CombinePolygon
                CombinePrevPolygon.id -> CombinePrevPolygon
                CombineCompressPolygon.id -> CombineCompressPolygon
                BuildingPolygon.id -> BuildingPolygon
                BuildingPrevPolygon.id -> BuildingPrevPolygon
                BuildingCompressPolygon.id -> BuildingCompressPolygon
                BuildingCombinePolygon.id -> BuildingCombinePolygon
                BuildingCombinePrevPolygon.id -> BuildingCombinePrevPolygon
                BuildingCombineCompressPolygon.id -> BuildingCombineCompressPolygon
                MultiPolygon.id -> MultiPolygon
                MultiPrevPolygon.id -> MultiPrevPolygon
                MultiCompressPolygon.id -> MultiCompressPolygon
                CombineMultiPolygon.id -> CombineMultiPolygon
                CombineMultiPrevPolygon.id -> CombineMultiPrevPolygon
                CombineMultiCompressPolygon.id -> CombineMultiCompressPolygon
                BuildingMultiPolygon.id -> BuildingMultiPolygon
                BuildingMultiPrevPolygon.id -> BuildingMultiPrevPolygon
                BuildingMultiCompressPolygon.id -> BuildingMultiCompressPolygon
                BuildingCombineMultiPolygon.id -> BuildingCombineMultiPolygon
                BuildingCombineMultiPrevPolygon.id -> BuildingCombineMultiPrevPolygon
                BuildingCombineMultiCompressPolygon.id -> BuildingCombineMultiCompressPolygon
                GroundSymbol.id -> GroundSymbol
                GroundCenterOfSymbol.id -> GroundCenterOfSymbol
                AnchorGroundSymbol.id -> AnchorGroundSymbol
                AnchorGroundCenterOfSymbol.id -> AnchorGroundCenterOfSymbol
                else -> Unknown
            }
        }
    }
}
