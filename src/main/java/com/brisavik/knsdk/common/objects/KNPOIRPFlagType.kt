/*
 * Each value is a distinct power of two, so flags combine with OR; for example Facility with
 * ExpWay gives 5.
 */
package com.brisavik.knsdk.common.objects

/**
 * Bits of a POI's RP flag code; KNPOI maps each combination to its one-letter code.
 */
enum class KNPOIRPFlagType(
    val value: Byte
) {
    KNPOIRPFlagType_Facility(1),
    KNPOIRPFlagType_MP(2),
    KNPOIRPFlagType_ExpWay(4),
    KNPOIRPFlagType_Right(8);
}
