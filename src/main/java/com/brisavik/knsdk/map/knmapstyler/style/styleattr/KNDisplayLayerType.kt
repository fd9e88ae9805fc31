/*
 * Maps integer ids to display layers and decides which layers apply to a given display type.
 */
package com.brisavik.knsdk.map.knmapstyler.style.styleattr

import com.brisavik.knsdk.KNDisplayType

/**
 * KNMapStyler Display Layer Type
 */
enum class KNDisplayLayerType(val id: Int) {
    UNKNOWN(-1),

    /**
     * 공통
     */
    COMMON(0),

    /**
     * 맵
     */
    SEARCH(1),

    /**
     * 네비게이션
     */
    DRIVE(2),

    /**
     * 배송
     */
    DELIVERY(3);

    companion object {
        /**
         * Only ids 0 to 3 resolve to a named layer; anything else, including -1, gives UNKNOWN.
         * For example, fromId(5) returns UNKNOWN.
         */
        fun fromId(id: Int): KNDisplayLayerType {
            return when {
                id == COMMON.id -> COMMON
                id == SEARCH.id -> SEARCH
                id == DRIVE.id -> DRIVE
                id == DELIVERY.id -> DELIVERY
                else -> UNKNOWN
            }
        }
    }

    /**
     * COMMON matches every display type. SEARCH and DRIVE match only their own type, and DELIVERY
     * and UNKNOWN never match.
     */
    fun isMatchedWith(displayType: KNDisplayType): Boolean {
        return when (this) {
            COMMON -> true
            SEARCH -> if (displayType == KNDisplayType.KNDisplayType_SEARCH) true else false
            DRIVE -> if (displayType == KNDisplayType.KNDisplayType_DRIVE) true else false
            else -> false
        }
    }
}
