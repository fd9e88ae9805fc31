/*
 * Pairs a POI with a location that stays null until internal SDK code sets it.
 */
package com.brisavik.knsdk.trip.kntrip

import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

class KNLocationPOI(val poi: KNPOI) {
    var location: KNLocation? = null
        internal set

    override fun toString(): String {
        return "KNLocationPOI - poi : $poi, location : $location \n"
    }

}
