/*
 * Base of the CITS items shown to the app; location and state change only inside the module, and
 * state stays Unknown until it is set.
 */
package com.brisavik.knsdk.guidance.knguidance.citsguide.objects

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

/**
 * A CITS item on the guided route, keyed by the hashKey of the data it was built from.
 */
abstract class KNCits(aLocation: KNLocation, val hashKey: Long) {
    var location: KNLocation = aLocation
        internal set
    var state: KNCitsState = KNCitsState.KNCitsState_Unknown
        internal set

    abstract fun citsType(): KNCitsType
}
