/*
 * Two callbacks: a Play services Status for settings checks, and an int status with extras that
 * may be null.
 */
package com.brisavik.knsdk.common.gps

import android.os.Bundle
import com.google.android.gms.common.api.Status

/**
 * Receives changes of the location settings and of the location source's status.
 */
interface KNGPSSettingsReceiver {
    fun onGPSSettingStatus(status: Status)

    fun onStatusChanged(status: Int, extras: Bundle?)
}
