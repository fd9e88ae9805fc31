/*
 * Stops GPS-provider updates and legacy GpsStatus events, turning those events into
 * KNGnssStatusListener calls; it declares no start of its own.
 */
package com.brisavik.knsdk.location

import android.app.Application
import android.location.GpsStatus
import com.brisavik.knsdk.common.gps.locationmanager.KNGnssStatusListener
import com.brisavik.knsdk.common.gps.locationmanager.KNLocationListener

class GpsLocationSource(
    application: Application,
    locationListener: KNLocationListener,
    gnssStatusListener: KNGnssStatusListener
) : LocationManagerSource(application, locationListener, gnssStatusListener) {

    override fun stop() {
        locationManager.removeUpdates(androidLocationListener)
        locationManager.removeGpsStatusListener(gpsStatusListener)
    }

    /**
     * Legacy events carry no time to first fix, so onFirstFix receives 0; other event types are
     * ignored.
     */
    private val gpsStatusListener: GpsStatus.Listener = GpsStatus.Listener { event ->
        when (event) {
            GpsStatus.GPS_EVENT_STARTED -> knGnssStatusListener.onStarted()
            GpsStatus.GPS_EVENT_STOPPED -> knGnssStatusListener.onStopped()
            GpsStatus.GPS_EVENT_FIRST_FIX -> knGnssStatusListener.onFirstFix(0)
        }
    }
}
