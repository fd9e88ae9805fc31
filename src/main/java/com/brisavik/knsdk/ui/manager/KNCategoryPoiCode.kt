/*
 * Lists the point-of-interest category codes as enum constants, each carrying its numeric value,
 * and maps a raw number back to its constant.
 */
package com.brisavik.knsdk.ui.manager

enum class KNCategoryPoiCode(val value: Int) {
    KNCategoryPoiCode_Tag(-1),
    KNCategoryPoiCode_None(0),
    KNCategoryPoiCode_OilSt(10),
    KNCategoryPoiCode_GasSt(11),
    KNCategoryPoiCode_PowSt(12),
    KNCategoryPoiCode_Garage(13),
    KNCategoryPoiCode_ChargeSt(15),
    KNCategoryPoiCode_Parking(20),
    KNCategoryPoiCode_Food(30),
    KNCategoryPoiCode_Cafe(31),
    KNCategoryPoiCode_Bar(32),
    KNCategoryPoiCode_Bank(33),
    KNCategoryPoiCode_Mart(34),
    KNCategoryPoiCode_Hotel(40),
    KNCategoryPoiCode_Travel(50),
    KNCategoryPoiCode_Hospital(60),
    KNCategoryPoiCode_Pharmacy(69),
    KNCategoryPoiCode_Convenience(72),
    KNCategoryPoiCode_ETC(99);

    companion object {
        /**
         * Scans values() in declaration order and returns the first match; an unlisted number such
         * as 14 falls back to KNCategoryPoiCode_Tag instead of None or throwing.
         */
        fun findByValue(value: Int): KNCategoryPoiCode {
            for (code in values()) {
                if (code.value == value) return code
            }
            return KNCategoryPoiCode_Tag
        }
    }
}
