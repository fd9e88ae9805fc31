/*
 * Callback contract for guidance events: implementers receive route list changes, location changes
 * flagged as relayed or not, raw position updates with speed, accuracy, angle and distance, and
 * route errors.
 */
package com.brisavik.knsdk.f2

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

import java.util.ArrayList

interface GuidanceListener {
    fun onRoutesChanged(routes: ArrayList<KNRoute>)
    fun onLocationChanged(aLocation: KNLocation, isRelayed: Boolean)
    fun onLocationUpdate(pos: FloatPoint, aSpeed: Float, anAccuracy: Float, anAngle: Float, dist: Int)
    fun onRouteError(aErrorType: Int, aSubErrorType: Int, distanceUnitType: String)
}
