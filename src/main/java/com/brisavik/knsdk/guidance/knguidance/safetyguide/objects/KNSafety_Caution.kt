/*
 * A caution point whose limit is kept as given, sign included, unlike KNSafety_Camera. Its
 * toString shows only the code and position.
 */
package com.brisavik.knsdk.guidance.knguidance.safetyguide.objects

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

class KNSafety_Caution constructor(
    aLocation: KNLocation,
    aCode: KNSafetyCode,
    aSafetyId: Int,
    aLimit: Int
) : KNSafety(aLocation, aCode, aSafetyId) {

    var limit: Int = aLimit

    override fun safetyType(): KNSafetyType {
        return KNSafetyType.KNSafetyType_Caution
    }

    override fun toString(): String {
        return "Caution(" + this.code + ") : pos(" + location.pos.x + ", " + location.pos.y + ")"
    }
}
