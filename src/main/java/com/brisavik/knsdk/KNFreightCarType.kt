/*
 * Freight vehicle categories with integer codes 0 to 4, where 0 is NotFreight.
 */
package com.brisavik.knsdk

enum class KNFreightCarType(
        val value: Int
) {

    KNFreightCarType_NotFreight(0),
    KNFreightCarType_Freight(1),
    KNFreightCarType_Construction(2),
    KNFreightCarType_Specialty(3),
    KNFreightCarType_TankLorry(4);

    companion object {
    }
}
