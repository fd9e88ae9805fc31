/*
 * Holds a gas station's brand code, four fuel prices that default to 0, and car-wash and
 * self-service flags. It also maps the brand code to a number.
 */
package com.brisavik.knsdk.api.objects

import com.brisavik.knsdk.download2.readBoolean
import com.brisavik.knsdk.download2.readString

import org.json.JSONObject

class KNPoiAroundDataOilPrice(dic: JSONObject) {
    /**
     * 주유소 코드 타입
     */
    enum class PoleId {
        NONE,
        SKE,
        GSC,
        HDO,
        SOL,
        NCO,
        ODC,
        RTO,
        SKG,
        E1G,
        NHO,
        ETC,
    }
    val poleId = dic.readString(key = "pole_id")
    // 휘발유
    val priceP = dic.optInt("price_p", 0)
    // 고급유
    val priceG = dic.optInt("price_g", 0)
    // 경유
    val priceD = dic.optInt("price_d", 0)
    // LPG
    val priceL = dic.optInt("price_l", 0)
    // 세차장 유무 (accept : {true, false})
    val carWash = dic.readBoolean(key = "carwash")
    // Self 주유소 유무 (accept : {true, false})
    val self = dic.readBoolean(key = "self")

    /**
     * Compares the raw poleId string, not the PoleId enum. For example, "RTO" gives 7, while SKG,
     * NCO, ODC, NHO, ETC and any other unlisted code give 0.
     */
    fun fromPoleIdToInt(): Int {
        return when (poleId) {
            "SKE" -> 1
            "GSC" -> 2
            "HDO" -> 3
            "SOL" -> 4
            "E1G" -> 5
            "RTO" -> 7
            else -> 0
        }
    }
}
