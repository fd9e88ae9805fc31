/*
 * Base of the named road and facility stretches; subclasses say which they are through
 * roadInfoType, and name may be null.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

/**
 * A named stretch of road or facility from fromLocation to toLocation.
 */
abstract class KNRoadInfo(val name: String?, val fromLocation: KNLocation, val toLocation: KNLocation) {
    abstract fun roadInfoType(): KNRoadInfoType
}
