/*
 * Fuel kinds of a vehicle, each paired with the number saved for it.
 */
package com.brisavik.knsdk

/**
 * Written to a trip file as one byte, so the values stay below 128.
 */
enum class KNCarFuel(
    val value: Int
) {
    KNCarFuel_Gasoline(0),
    KNCarFuel_Premium_Gasoline(1),
    KNCarFuel_Diesel(2),
    KNCarFuel_LPG(3),
    KNCarFuel_Electric(4);
}
