/*
 * Dist_ and Spd_ constants reuse the values 0 to 5, so MapScale_Dist_100 and MapScale_Spd_0 share
 * 0; value alone cannot tell the two sets apart, only the constant can.
 */
package com.brisavik.knsdk.ui.component

/**
 * Map scale steps of the navigation view. value is the column in a scale table row (0..6): by
 * distance to the next turn (Dist_*) or by speed (Spd_*).
 */
enum class MapViewScale(val value: Int) {
    MapScale_Dist_100(0),
    MapScale_Dist_150(1),
    MapScale_Dist_250(2),
    MapScale_Dist_350(3),
    MapScale_Dist_450(4),
    MapScale_Dist_550(5),
    MapScale_Dist_650(6),
    MapScale_Spd_0(0),
    MapScale_Spd_20(1),
    MapScale_Spd_40(2),
    MapScale_Spd_60(3),
    MapScale_Spd_80(4),
    MapScale_Spd_100(5)
}
