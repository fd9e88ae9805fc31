/*
 * One constant per place category the around menu offers, fuel split into two kinds.
 */
package com.brisavik.knsdk.ui.data

/** Categories of the around menu: fuel (gas or LPG), electric charging, food, convenience stores, parking. */
enum class KNAroundMenuType {
    GAS_STATION,
    OIL_STATION,
    ELECTRIC,
    RESTAURANT,
    CONVENIENT_STORE,
    PARKING_LOT
}
