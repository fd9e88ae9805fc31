/*
 * Mock fixes arrive through their own method and carry only the platform Location, with no
 * KNGPSData.
 */
package com.brisavik.knsdk.common.gps

import android.location.Location

/**
 * Receives each fix with the platform location it came from, and mock locations apart.
 */
interface KNLocationReceiver {
    fun didReceiveLocationData(aGpsData: KNGPSData, aLocation: Location)

    fun didReceiveLocationDataFromMock(aLocation: Location)
}
