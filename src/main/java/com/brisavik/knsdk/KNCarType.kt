/*
 * Vehicle kinds with their saved numbers, which run 1 then 7.
 */
package com.brisavik.knsdk

/**
 * Written to a trip file as one byte.
 */
enum class KNCarType(
    val value: Int
) {
    KNCarType_1(1),
    KNCarType_Bike(7);
}
