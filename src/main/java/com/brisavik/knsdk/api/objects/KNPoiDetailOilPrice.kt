package com.brisavik.knsdk.api.objects

import com.brisavik.knsdk.download2.readString

import org.json.JSONObject

/**
 * Prices default to 0 and the flags to false when missing. Unlike KNPoiAroundDataOilPrice, there
 * is no pole-code mapping.
 */
class KNPoiDetailOilPrice(dic: JSONObject) {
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
    val priceP = dic.optInt("price_p")
    // 고급유
    val priceG = dic.optInt("price_g")
    // 경유
    val priceD = dic.optInt("price_d")
    // LPG
    val priceL = dic.optInt("price_l")
    // 세차장 유무 (accept : {true, false})
    val carWash = dic.optBoolean("carwash", false)
    // Self 주유소 유무 (accept : {true, false})
    val self = dic.optBoolean("self", false)
}
