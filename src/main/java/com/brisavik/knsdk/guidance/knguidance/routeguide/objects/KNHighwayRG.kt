/*
 * Base of the highway points; each subclass reports its kind through highwayRGType and adds its
 * own details.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

/**
 * A point ahead on the highway, at guide entry rgIdx of the route.
 */
abstract class KNHighwayRG(val rgIdx: Int, val nodeName: String?, val location: KNLocation) {
    abstract fun highwayRGType(): KNHighwayRGType
}
