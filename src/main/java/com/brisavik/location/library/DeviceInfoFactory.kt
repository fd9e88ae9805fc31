/*
 * Builds the DeviceInfo record that LocationSDK reads lazily, combining LocationSDK's static SDK,
 * OS and model fields and its app id with a small telecom code. The telecom code comes from
 * scanning the visible LTE cells for an operator number, which is mapped to 11, 12 or 13 for three
 * listed codes, to 10 for anything else, and to 99 when fine location permission is not granted.
 */
package com.brisavik.location.library

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.CellInfoLte
import android.telephony.TelephonyManager
import androidx.core.app.ActivityCompat
import com.brisavik.location.library.api.DeviceInfo

object DeviceInfoFactory : () -> DeviceInfo {
    override fun invoke(): DeviceInfo {
        return DeviceInfo(
            LocationSDK.sdkVersion,
            LocationSDK.getAppId(),
            LocationSDK.osType,
            LocationSDK.osVersion,
            LocationSDK.model,
            getTelecomCode()
        )
    }

    private fun getTelecomCode(): Int {
        val telephony =
            LocationSDK.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

        return if (ActivityCompat.checkSelfPermission(
                LocationSDK.applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            var networkCode = 0
            val cellInfoList = telephony?.allCellInfo

            cellInfoList?.filterIsInstance<CellInfoLte>()?.let {
                for (cellInfoLte in it) {
                    // On API 28 and above the operator string (MCC followed by MNC) is preferred.
                    // The MNC alone is the fallback; it parses to a small number that matches none
                    // of the listed codes, so it ends in 10.
                    val operator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        cellInfoLte.cellIdentity.mobileNetworkOperator
                            ?: cellInfoLte.cellIdentity.mnc.toString()
                    } else {
                        cellInfoLte.cellIdentity.mnc.toString()
                    }
                    // Values of 100000 or more are skipped. Otherwise each later LTE cell
                    // overwrites networkCode, so the last qualifying cell in the list decides the
                    // result.
                    if (operator.toInt() < 100000) {
                        networkCode = operator.toInt()
                    }
                }
            }

            // MCC+MNC of the Korean carriers
            when (networkCode) {
                // For example, an operator string "45008" parses to 45008 and yields 12. An empty
                // or null cell list leaves networkCode at 0, which yields 10.
                45005 -> 11
                45008 -> 12
                45006 -> 13
                else -> 10
            }
        } else {
            // location permission not granted
            99
        }
    }
}
