/*
 * Reports whether fine location permission is granted, checked through the application's base
 * context; stop does nothing unless a subclass overrides it.
 */
package com.brisavik.knsdk.location

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import com.brisavik.knsdk.common.gps.locationmanager.KNLocationListener

open class LocationPermissionChecker(val application: Application, val locationListener: KNLocationListener) {
    open fun stop() {
    }

    internal fun hasFinePermission(): Boolean {
        // Only the fine location permission is checked.
        return application.baseContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
}
