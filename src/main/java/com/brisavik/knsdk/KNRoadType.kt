/*
 * Road classes with integer codes: Unknown is -1, the regular classes are 0 to 3, and Indoor is
 * 100.
 */
package com.brisavik.knsdk

enum class KNRoadType(
    val value: Int
) {
    KNRoadType_Unknown(-1),
    KNRoadType_Highway(0),
    KNRoadType_GeneralRoad(1),
    KNRoadType_Ferry(2),
    KNRoadType_NarrowRoad(3),
    KNRoadType_Indoor(100);

    companion object {
    }
}
