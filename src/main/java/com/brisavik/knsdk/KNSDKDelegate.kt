/*
 * Callbacks asking the host for location permission and reporting an unfinished trip.
 */
package com.brisavik.knsdk

import com.brisavik.knsdk.trip.kntrip.KNTrip

interface KNSDKDelegate {
    fun knsdkNeedsLocationAuthorization()

    fun knsdkFoundUnfinishedTrip(aTrip: KNTrip, aPriority: KNRoutePriority, aAvoidOptions: Int)
}
