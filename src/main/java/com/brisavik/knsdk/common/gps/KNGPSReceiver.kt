/*
 * A one-method callback that a GPS source calls once for each KNGPSData.
 */
package com.brisavik.knsdk.common.gps

/**
 * Receives each GPS fix the SDK has taken in.
 */
interface KNGPSReceiver {
    fun didReceiveGpsData(aGpsData: KNGPSData)
}
