package com.brisavik.knsdk.f2

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

import java.util.ArrayList

/**
 * Receives route, location, position and error events; onError carries both an error code and an
 * HTTP code.
 */
interface GuidanceListener {
    fun onRoutes(routes: ArrayList<KNRoute>)
    fun onLocation(location: KNLocation, fromSimulator: Boolean)
    fun onPosition(point: FloatPoint, speed: Float, accuracy: Float, angle: Float, accuracyType: Int)
    fun onError(errorCode: Int, httpCode: Int, message: String)
}
