/*
 * Safety zone kinds with codes 1, 2 and 4, each a distinct single-bit value.
 */
package com.brisavik.knsdk

enum class KNSafetyZoneType(
        val value: Int
) {

    KNSafetyZoneType_SchoolZone(1),
    KNSafetyZoneType_SilverZone(2),
    KNSafetyZoneType_HandicappedZone(4)
}
