/*
 * Builds KNGPSData values, either a default at fixed coordinates or one parsed from a simulation
 * JSON object, where WGS84 longitude and latitude go through WGS84ToKATEC before the motion fields
 * are copied and chkTrust(true) is run.
 */
package com.brisavik.knsdk.common.gps

import com.brisavik.knsdk.KNGPSProvider
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

fun createDefault(): KNGPSData {
	val _gpsData = KNGPSData()
	_gpsData.pos.x = KN_DEFAULT_POS_X.toDouble()
	_gpsData.pos.y = KN_DEFAULT_POS_Y.toDouble()
	return _gpsData
}

fun fromSimulationJson(aJsonSimulationJsonDic: JSONObject): KNGPSData {
	val _gpsData = KNGPSData()

	_gpsData.provider = KNGPSProvider.KNGPSProvider_GPS
	_gpsData.valid = aJsonSimulationJsonDic.optBoolean("isValid")

	// Longitude is passed first, so the result's x and y come from longitude and latitude
	// respectively.
	WGS84ToKATEC(
		aJsonSimulationJsonDic.optDouble("longitude"),
		aJsonSimulationJsonDic.optDouble("latitude")
	).also {
		_gpsData.pos.x = it.x
		_gpsData.pos.y = it.y
	}

	_gpsData.apply {
		// A missing key gives NaN from optDouble, and NaN.toInt() yields 0.
		speed = aJsonSimulationJsonDic.optDouble("speed").toInt()
		angle = aJsonSimulationJsonDic.optDouble("bearing").toInt()
		altitude = aJsonSimulationJsonDic.optDouble("altitude").toInt()
		hdop = aJsonSimulationJsonDic.optDouble("accuracy").toInt()
		vdop = aJsonSimulationJsonDic.optDouble("verticalAccuracy").toInt()
		// Scaled by 100 before truncation, so 0.756 becomes 75.
		openSkyAccuracy = (aJsonSimulationJsonDic.optDouble("openSkyAccuracy") * 100).toInt()

		Calendar.getInstance(Locale.getDefault()).let {
			// optLong returns 0 when gpsTime is absent, giving the epoch.
			it.timeInMillis = aJsonSimulationJsonDic.optLong("gpsTime")
			timestamp = it
		}

		isOrigin =
			aJsonSimulationJsonDic.optDouble("estimatedTimeLag") / 1000 < 500 // GPS delay가 500ms 미만이면 Origin GPS
	}
	_gpsData.chkTrust(true)

	return _gpsData
}

const val KN_DEFAULT_POS_X = (309840)
const val KN_DEFAULT_POS_Y = (552483)
