/*
 * Three constants match the reported charger states; UNKNOWN is a fourth that matches none of
 * them.
 */
package com.brisavik.knsdk.ui.data

/** State of an electric charger as the POI data gives it ("unused", "used", "canNot"). */
enum class KNElectricChargerStatus {
    UNUSED,
    USED,
    CAN_NOT,
    UNKNOWN
}
