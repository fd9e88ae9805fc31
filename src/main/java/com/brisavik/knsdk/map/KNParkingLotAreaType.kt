/*
 * Lists parking slot types by numeric id. It turns raw ids into types and derives an
 * occupied-state id by adding a fixed offset.
 */
package com.brisavik.knsdk.map

enum class KNParkingLotAreaType(val id: Int) {
    /**
     * 알 수 없음.
     */
    UNKNOWN(-1),

    /**
     * 일반.
     */
    GENERAL(1),

    /**
     * 장애인.
     */
    DISABLED_PERSON(2),

    /**
     * 전기차.
     */
    ELECTRIC_VEHICLE(3),

    /**
     * 임산부.
     */
    PREGNANT_WOMAN(4),

    /**
     * 여성.
     */
    WOMAN(5),

    /**
     * 발레대기.
     */
    VALET(6);

    /**
     * GENERAL (1) gives 10001. UNKNOWN (-1) gives 9999.
     */
    internal fun toOccupied(): Int = id + OCCUPIED_OFFSET

    companion object {
        // 점유 상태 id는 "점유 기본값" + 슬롯 타입의 id 값이다.
        const val OCCUPIED_OFFSET = 10000

        /**
         * Any id without a matching entry returns UNKNOWN, including -1 and occupied ids such as
         * 10001.
         */
        fun fromId(areaTypeId: Int) = when (areaTypeId) {
            GENERAL.id -> GENERAL
            DISABLED_PERSON.id -> DISABLED_PERSON
            ELECTRIC_VEHICLE.id -> ELECTRIC_VEHICLE
            PREGNANT_WOMAN.id -> PREGNANT_WOMAN
            WOMAN.id -> WOMAN
            VALET.id -> VALET
            else -> UNKNOWN
        }
    }

}
