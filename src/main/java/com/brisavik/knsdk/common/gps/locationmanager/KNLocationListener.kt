/*
 * Unlike KNGPSSettingsReceiver, onStatusChanged here takes a non-null Bundle, so a source that has
 * no extras must pass an empty one.
 */
package com.brisavik.knsdk.common.gps.locationmanager

import android.location.Location
import android.os.Bundle
import com.google.android.gms.common.api.Status

/**
 * Fed by the location sources: fixes, raw fixes, settings and status changes.
 */
interface KNLocationListener {
    fun onLocationChanged(location: Location)

    fun onRawDataChanged(location: Location)

    fun onGPSSettingStatus(status: Status)

    fun onStatusChanged(status: Int, extras: Bundle)
}
