/*
 * Receives the location library's detected motion activities and rapid sensor change events, with
 * one callback per event.
 */
package com.brisavik.knsdk.common.gps.locationmanager

import com.brisavik.location.library.api.KMMotionActivity
import com.brisavik.location.library.api.KMRapidChangedEvent

interface KNMotionListener {
    fun onMotionActivityDetected(motionActivity: KMMotionActivity)

    fun onRapidSensorChanged(rapidChangedEvent: KMRapidChangedEvent)
}
