/*
 * Facility kinds with integer codes: outdoor kinds use -1 to 4, and indoor kinds start at 100.
 */
package com.brisavik.knsdk

enum class KNFacilityType(
    val value: Int
) {

    KNFacilityType_Unknown(-1),
    KNFacilityType_Road(0),
    KNFacilityType_Bridge(1),
    KNFacilityType_Tunnel(2),
    KNFacilityType_OverPath(3),
    KNFacilityType_UnderPath(4),

    KNFacilityType_IndoorRoad(100),
    KNFacilityType_IndoorEnterance(101),
    KNFacilityType_IndoorExit(102),
    KNFacilityType_IndoorToUpFloor(103),
    KNFacilityType_IndoorToDownFloor(104)
}
