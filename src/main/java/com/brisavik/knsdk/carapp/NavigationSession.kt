/*
 * Holds guidance state shared by every car-app session: a listener list, the latest route list, a
 * busy flag and a dispatcher. The dispatcher fans each guidance callback out to all listeners in
 * registration order. Because everything lives in the companion object, every session instance
 * sees the same listeners and routes.
 */
package com.brisavik.knsdk.carapp

import androidx.car.app.Session
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.f2.GuidanceListener
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

abstract class NavigationSession: Session() {
    companion object {
        val listeners = ArrayList<GuidanceListener>()
        var routes = ArrayList<KNRoute>()
        val busy = AtomicBoolean(false)

        // Forwards every guidance event to all registered listeners
        val dispatcher = object: GuidanceListener {
            override fun onLocationUpdate(pos: FloatPoint, aSpeed: Float, anAccuracy: Float, anAngle: Float, dist: Int) {
                if (listeners.isNotEmpty()) {
                    for (listener in listeners) {
                        listener.onLocationUpdate(pos, aSpeed, anAccuracy, anAngle, dist)
                    }
                }
            }

            override fun onRouteError(aErrorType: Int, aSubErrorType: Int, distanceUnitType: String) {
                for (listener in listeners) {
                    listener.onRouteError(aErrorType, aSubErrorType, distanceUnitType)
                }
            }

            override fun onRoutesChanged(routes: ArrayList<KNRoute>) {
                // The routes are stored before any listener is called, so a listener that reads
                // NavigationSession.routes during its callback already sees the new list. The
                // incoming list object is kept as it is rather than copied.
                NavigationSession.routes = routes

                if (listeners.isNotEmpty()) {
                    for (listener in listeners) {
                        listener.onRoutesChanged(NavigationSession.routes)
                    }
                }
            }

            override fun onLocationChanged(aLocation: KNLocation, isRelayed: Boolean) {
                if (listeners.isNotEmpty()) {
                    for (listener in listeners) {
                        listener.onLocationChanged(aLocation, isRelayed)
                    }
                }
            }
        }
    }
}
