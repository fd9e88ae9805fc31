/*
 * Map source modes, each keyed by the number saved as its state.
 */
package com.brisavik.knsdk

/**
 * type is the value stored under "dw_map_mode_state": 0 cloud, 1 local.
 */
enum class KNMapMode(
    val type: Int
) {
    KNCloude_Map(0),
    KNLocal_Map(1),
    KNETC_Map(2);
}
