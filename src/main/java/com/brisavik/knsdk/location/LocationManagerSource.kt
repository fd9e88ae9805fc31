/*
 * Base for the LocationManager sources. It owns the platform listener that forwards each fix to
 * the KN location listener, and the locationManager that subclasses assign in their start.
 */
package com.brisavik.knsdk.location

import android.app.Application
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.common.gps.locationmanager.KNGnssStatusListener
import com.brisavik.knsdk.common.gps.locationmanager.KNLocationListener

open class LocationManagerSource(
    application: Application,
    listener: KNLocationListener,
    val knGnssStatusListener: KNGnssStatusListener
) : LocationPermissionChecker(application, listener) {

    /**
     * Only location changes reach the KN listener; status and provider changes are just logged.
     */
    val androidLocationListener: LocationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            locationListener.onLocationChanged(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            KNLog("==> onStatusChanged : $provider, $status, $extras")
        }

        override fun onProviderEnabled(provider: String) {
            KNLog("==> onProvider Enabled : $provider")
        }

        override fun onProviderDisabled(provider: String) {
            KNLog("==> onProvider Disabled : $provider")
        }
    }
    /**
     * Must be assigned before stop reads it, or Kotlin throws for an uninitialized lateinit
     * property.
     */
    lateinit var locationManager: LocationManager
}
