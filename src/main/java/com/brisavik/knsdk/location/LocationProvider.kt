/*
 * The library's manager and simulator are both null until they are assigned, and their callbacks
 * reach the GPS manager's listeners through managerListener and simListener. managerListener
 * forwards each library callback one to one, sending motion events to the motion listener and
 * everything else to the location listener. simListener logs every simulator event, starts
 * playback as soon as a recording is ready, and passes simulated fixes on as ordinary location
 * changes. stop halts whichever of the two is present.
 */
package com.brisavik.knsdk.location

import android.app.Application
import android.location.Location
import android.os.Bundle
import com.brisavik.knsdk.KNLogToTag
import com.brisavik.knsdk.common.gps.locationmanager.KNLocationListener
import com.brisavik.knsdk.common.gps.locationmanager.KNMotionListener
import com.brisavik.location.library.api.KMConfig
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMLocationListener
import com.brisavik.location.library.api.KMLocationSimListener
import com.brisavik.location.library.api.KMMotionActivity
import com.brisavik.location.library.api.KMRapidChangedEvent
import com.brisavik.location.library.api.KMSimStatus
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.api.impl.KMLocationSimManager
import com.google.android.gms.common.api.Status

/**
 * Holds the location library's manager (or its simulator) for the GPS manager and hands the
 * library's fixes, statuses and motion events on to the GPS manager's listeners.
 */
class LocationProvider(
    val application: Application,
    private val locationListener: KNLocationListener,
    private val motionListener: KNMotionListener
) {
    var config: KMConfig? = null
    var locationManager: KMLocationManager? = null
    /**
     * A read-only alias of locationManager.
     */
    val kmLocationManager get() = locationManager
    var simManager: KMLocationSimManager? = null

    val managerListener: KMLocationListener = object : KMLocationListener {
        override fun onLocationChanged(location: KMLocation) = locationListener.onLocationChanged(location)
        override fun onRawDataChanged(location: Location) = locationListener.onRawDataChanged(location)
        override fun onStatusChanged(status: Int, extras: Bundle) = locationListener.onStatusChanged(status, extras)
        // The overload that takes a Play services Status reports the GPS setting state, not a
        // provider status.
        override fun onStatusChanged(status: Status) = locationListener.onGPSSettingStatus(status)
        override fun onMotionActivityDetected(motionActivity: KMMotionActivity) = motionListener.onMotionActivityDetected(motionActivity)
        override fun onRapidSensorChanged(rapidChangedEvent: KMRapidChangedEvent) = motionListener.onRapidSensorChanged(rapidChangedEvent)
    }

    val simListener: KMLocationSimListener = object : KMLocationSimListener {
        override fun onKMLocationSimEvent(status: KMSimStatus, msg: String) {
            KNLogToTag("gpsSimulation", "$status : $msg")
            // A loaded recording is played at once.
            if (status == KMSimStatus.READY_DATA) simManager?.play()
        }
        // Simulated fixes reach the location listener in the same way as real ones.
        override fun onKMLocationSimChanged(location: KMLocation) = locationListener.onLocationChanged(location)
    }

    fun stop() {
        // Either may be null, and only the ones present are stopped.
        locationManager?.stopLocationManager()
        simManager?.stop()
    }
}
