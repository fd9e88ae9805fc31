/*
 * One callback set for everything KMLocationManager produces: processed KMLocation fixes, raw
 * platform Locations, status as an int with extras or as a Play services Status, plus motion
 * activity and rapid-movement events.
 */
package com.brisavik.location.library.api

import android.location.Location
import android.os.Bundle
import com.google.android.gms.common.api.Status

/**
 * Receives what KMLocationManager produces: filtered fixes, raw fixes, statuses and features.
 */
interface KMLocationListener {
    fun onLocationChanged(location: KMLocation)
    fun onRawDataChanged(location: Location)
    fun onStatusChanged(status: Int, extras: Bundle)
    fun onStatusChanged(status: Status)
    fun onMotionActivityDetected(motionActivity: KMMotionActivity)
    fun onRapidSensorChanged(rapidChangedEvent: KMRapidChangedEvent)
}
