package com.brisavik.knsdk.map.knmapstyler.style.styleattr

/**
 * KNMapStyler Polyline Dash Type
 */
enum class KNDashType(val id: Int) {
    UNKNOWN (-1),

    /**
     * 실선
     */
    SOLID (0),

    /**
     * 이어지는 네모
     */
    BROKEN (1),

    /**
     * 점선
     */
    DOTTED (2),

    /**
     * 하나의 점으로 구성되고 체인으로 이어지는 선
     */
    ONE_DOT_CHAIN (3),

    /**
     * 두개의 점으로 구성되고 체인으로 이어지는 선
     */
    TWO_DOT_CHAIN (4),

    /**
     * 도로 시설 타입
     */
    ROAD_FACILITY (5);

    companion object {
        // byte의 일의 자리가 dash type id 임
        fun fromByte(byte: Byte): KNDashType {
            // Only the ones digit picks the dash type; the tens digit carries the dimension type.
            // For example, byte 12 gives 2, DOTTED.
            val idx = byte % 10

            // Any other remainder, including a negative one, falls back to UNKNOWN.
            return when {
                idx == SOLID.id -> SOLID
                idx == BROKEN.id -> BROKEN
                idx == DOTTED.id -> DOTTED
                idx == ONE_DOT_CHAIN.id -> ONE_DOT_CHAIN
                idx == TWO_DOT_CHAIN.id -> TWO_DOT_CHAIN
                idx == ROAD_FACILITY.id -> ROAD_FACILITY
                else -> UNKNOWN
            }
        }
    }
}
