/*
 * Delivers device locations to a KNLocationListener through the Google Play services fused
 * provider. start sends the last known location, builds a one-second high-accuracy request, and
 * checks the device location settings. Continuous updates are registered on FusedLocationCallback
 * only when that check succeeds. Each settings check, successful or not, becomes a Status for the
 * listener's onGPSSettingStatus, and a failed check restarts the whole sequence up to three times.
 * stop and checkLocationSettings depend on fields that start fills in, so start must first have
 * run with Play services available.
 */
package com.brisavik.knsdk.location

import android.annotation.SuppressLint
import android.app.Application
import android.location.Location
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.Task
import com.brisavik.knsdk.common.gps.locationmanager.KNLocationListener

class FusedLocationSource(
    application: Application,
    listener: KNLocationListener
) : LocationPermissionChecker(application, listener) {

    /**
     * The same callback instance is used to register and to remove updates, so the removal in stop
     * matches the registration.
     */
    private val locationCallback = FusedLocationCallback(listener)
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationSettingsRequset: LocationSettingsRequest
    /**
     * Counts settings-check failures since the last success and is reset to 0 when a check
     * succeeds.
     */
    private var retryCount = 0


    @SuppressLint("MissingPermission")
    fun start() {
        val apiAvailability = GoogleApiAvailability.getInstance()

        // Without Play services nothing is set up and no status is reported.
        if (apiAvailability.isGooglePlayServicesAvailable(application) == ConnectionResult.SUCCESS) {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(application)

            if (hasFinePermission()) {
                // The cached last location is reported only with fine permission, and only if the
                // task succeeds with a non-null location.
                val task = fusedLocationClient.lastLocation
                task.addOnCompleteListener {
                    onLastLocationResult(it)
                }
            }

            this.fusedLocationClient = fusedLocationClient

            locationRequest = LocationRequest.create()
            // With these values, updates arrive about once a second but are accepted as often as
            // every 500 ms.
            locationRequest.interval = 1000
            locationRequest.fastestInterval = 500
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

            requestLocationSettings()
        }
    }

    override fun stop() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    /**
     * Rechecks settings with the request saved by requestLocationSettings; it only reports the
     * status and never registers updates.
     */
    fun checkLocationSettings() {
        val client = LocationServices.getSettingsClient(application)
        val task = client.checkLocationSettings(locationSettingsRequset)
        task.addOnCompleteListener(this::onSettingsResult)
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationSettings() {
        val client = LocationServices.getSettingsClient(application)

        val builder = LocationSettingsRequest.Builder()
        // The built request is kept in a field so checkLocationSettings can reuse it later.
        locationSettingsRequset = builder.addLocationRequest(locationRequest).setAlwaysShow(true).build()

        val task = client.checkLocationSettings(locationSettingsRequset)

        // On failure both the retry and the status report run; the status report also runs after
        // success.
        task.addOnSuccessListener {
            retryCount = 0
            // Looper.myLooper() is read on the thread running this success listener, so updates
            // are delivered on that thread's looper.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
        }.addOnFailureListener {
            onSettingsFailure(it)
        }.addOnCompleteListener {
            onSettingsStatusCallback(it)
        }
    }

    private fun onSettingsResult(result: Task<LocationSettingsResponse>) {
        // getResult(ApiException::class.java) rethrows a failed check as ApiException, so reaching
        // the next line means success.
        val status = try {
            result.getResult(ApiException::class.java)
            Status(LocationSettingsStatusCodes.SUCCESS)
        } catch (e: ApiException) {
            when (e.statusCode) {
                // For RESOLUTION_REQUIRED the status carries the resolution, so the listener can
                // prompt the user to change settings; a non-resolvable exception falls back to a
                // plain status with the code.
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    try {
                        val resolvable = e as ResolvableApiException
                        Status(resolvable.statusCode, "", resolvable.resolution)
                    } catch (se: ClassCastException) {
                        Status(e.statusCode)
                    }
                }

                else -> Status(e.statusCode)
            }
        }

        locationListener.onGPSSettingStatus(status)
    }

    /**
     * Same mapping as onSettingsResult, but typed for the completion listener in
     * requestLocationSettings.
     */
    private fun onSettingsStatusCallback(result: Task<*>) {
        val status = try {
            result.getResult(ApiException::class.java)
            Status(LocationSettingsStatusCodes.SUCCESS)
        } catch (e: ApiException) {
            when (e.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    try {
                        val resolvable = e as ResolvableApiException
                        Status(resolvable.statusCode, "", resolvable.resolution)
                    } catch (se: ClassCastException) {
                        Status(e.statusCode)
                    }
                }
                else -> Status(e.statusCode)
            }
        }

        locationListener.onGPSSettingStatus(status)
    }

    private fun onSettingsFailure(e: Exception) {
        // retry at most three times
        if (retryCount < 3) {
            // Each failure calls start again, which requests a new last location and a new
            // settings check; once retryCount reaches 3, later failures are only reported. A
            // SecurityException from start is ignored but still counts as an attempt.
            try {
                start()
            } catch (e: SecurityException) {
            }
            retryCount++
        }
    }

    @SuppressLint("MissingPermission")
    private fun onLastLocationResult(task: Task<Location>) {
        if (task.isSuccessful && task.result != null) {
            locationListener.onLocationChanged(task.result)
        }
    }

    /**
     * Forwards only the most recent location of each result and drops results without one;
     * availability changes are not passed on.
     */
    class FusedLocationCallback(private val listener: KNLocationListener) : LocationCallback() {
        override fun onLocationAvailability(result: LocationAvailability) {
            super.onLocationAvailability(result)
        }

        override fun onLocationResult(result: LocationResult) {
            super.onLocationResult(result)
            val location = result.lastLocation
            if (location != null) {
                listener.onLocationChanged(location)
            }
        }
    }
}
