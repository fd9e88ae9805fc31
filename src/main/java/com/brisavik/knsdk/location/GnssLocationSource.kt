/*
 * Reads GPS-provider fixes and GNSS engine status through the platform LocationManager. start
 * registers the GNSS status callback and, when the GPS provider is enabled, requests updates every
 * second and reports the last known GPS location. stop removes both registrations. Every
 * registration in start requires fine permission.
 */
package com.brisavik.knsdk.location

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.location.GnssStatus
import android.location.Location
import android.location.LocationManager
import com.brisavik.knsdk.common.gps.locationmanager.KNGnssStatusListener
import com.brisavik.knsdk.common.gps.locationmanager.KNLocationListener

class GnssLocationSource(
    application: Application,
    locationListener: KNLocationListener,
    gnssStatusListener: KNGnssStatusListener
) : LocationManagerSource(application, locationListener, gnssStatusListener) {

    @SuppressLint("MissingPermission")
    fun start() {
        val locationManager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var location: Location? = null

        if (hasFinePermission()) {
            locationManager.registerGnssStatusCallback(gnssCallback)
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                val result = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                if (result != null) {
                    location = result
                }
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0f, androidLocationListener) // 1 sec, 0m
            }
            // The last known location is sent after updates are requested, and only if one exists.
            if (location != null) {
                locationListener.onLocationChanged(location);
            }
        }
        // Assigned even without permission, so stop can always run after start.
        this.locationManager = locationManager
    }

    /**
     * Forwards GNSS start, stop and time to first fix in milliseconds to knGnssStatusListener;
     * satellite status updates are not forwarded.
     */
    private val gnssCallback: GnssStatus.Callback = object: GnssStatus.Callback() {
        override fun onFirstFix(ttffMillis: Int) {
            super.onFirstFix(ttffMillis)
            knGnssStatusListener.onFirstFix(ttffMillis);
        }

        override fun onStarted() {
            super.onStarted()
            knGnssStatusListener.onStarted();
        }

        override fun onStopped() {
            super.onStopped()
            knGnssStatusListener.onStopped();
        }
    }

    override fun stop() {
        locationManager.removeUpdates(androidLocationListener)
        locationManager.unregisterGnssStatusCallback(gnssCallback)
    }
}
