/*
 * Describes a highway SA node as a KNHighwayRG with brand codes, yes/no facility flags and
 * optional lists of station ids by fuel kind.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

class KNHighwayRG_SA(aRgIdx: Int, aNodeName: String?, aLocation : KNLocation, val gasBrand : Byte, val lpgBrand : Byte, val repairExist : Boolean, val atmExist : Boolean, val foodExist : Boolean, val elecChargerExist : Boolean, val freightCarRestExist : Boolean,
                       val gasStIds: List<String>?, val lpgStIds : List<String>?, val hydrogenStIds : List<String>?, val elecChargerStIds : List<String>?
) : KNHighwayRG(aRgIdx, aNodeName, aLocation) {
    /**
     * Always reports SA, so callers can tell this subtype apart through highwayRGType.
     */
    override fun highwayRGType(): KNHighwayRGType {
        return KNHighwayRGType.KNHighwayRGType_SA
    }

    /**
     * Null id lists print as "null", and brand bytes print as raw numbers.
     */
    override fun toString(): String {
        return "KNHighwayRG_SA : rgIdx($rgIdx), $nodeName, 속성($gasBrand, $lpgBrand, $repairExist, $atmExist, $foodExist, $elecChargerExist, $freightCarRestExist), 주유소($gasStIds) 가스충전소($lpgStIds), 수소충전소($hydrogenStIds), 전기충전소($elecChargerStIds)"
    }
}
