package com.brisavik.knsdk.map.knmapstyler.style.styleattr

/**
 * KNMapStyler Dimension Type
 *
 */
enum class KNDimensionType(val id: Int) {
    UNKNOWN (-1),
    METER (0),
    PIXEL (1);

    companion object {
        fun fromByte(byte: Byte): KNDimensionType {
            // The tens digit is the dimension id, so 12 / 10 gives 1, PIXEL, and 25 gives UNKNOWN.
            return fromId(byte/10)
        }

        // fromByte의 byte에서 id값이 일의 자리가 아닌 십의 자리 임
        // 0: meter, 1: pixel
        fun fromId(id: Int): KNDimensionType {
            return when {
                id == METER.id -> METER
                id == PIXEL.id -> PIXEL
                else -> UNKNOWN
            }
        }
    }
}
