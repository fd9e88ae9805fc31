/*
 * Connects the SDK's drive guidance to NaviBridge. A singleton guide-state delegate logs every
 * guidance callback and turns the end of guidance into an arrival notice. Two top-level functions
 * tear down a trip and forward mute changes. Teardown detaches the delegate before it disables
 * guidance, and it clears TripHolder last.
 */
package com.zenrebex.kakaonavi

import android.util.Log
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.guidance.knguidance.KNGuidance
import com.brisavik.knsdk.guidance.knguidance.KNGuidance_GuideStateDelegate
import com.brisavik.knsdk.guidance.knguidance.KNGuideRouteChangeReason
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

private const val TAG = "KnsdkProcess"

/**
 * The guide-state delegate startTrip gives the drive guidance: it logs each state, and reports the
 * guidance's end (arrival) to NaviBridge.
 */
object GuideStateDelegator : KNGuidance_GuideStateDelegate {
  /**
   * Route checks and route updates are logged at debug level; start, end, out-of-route and route
   * changes at info; an unchanged route that came with an error at warning.
   */
  override fun guidanceCheckingRouteChange(aGuidance: KNGuidance) {
    Log.d(TAG, "checking route change")
  }

  override fun guidanceDidUpdateIndoorRoute(aGuidance: KNGuidance, aRoute: KNRoute) {
    Log.d(TAG, "indoor route")
  }

  override fun guidanceDidUpdateRoutes(aGuidance: KNGuidance, aRoutes: List<KNRoute>, aMultiRouteInfo: KNMultiRouteInfo?) {
    Log.d(TAG, "routes updated: ${aRoutes.size}")
  }

  override fun guidanceGuideEnded(aGuidance: KNGuidance) {
    Log.i(TAG, "guide ended")
    // onArrival is optional, so when NaviBridge has none set the end is only logged.
    NaviBridge.onArrival?.invoke()
  }

  override fun guidanceGuideStarted(aGuidance: KNGuidance) {
    Log.i(TAG, "guide started")
  }

  override fun guidanceOutOfRoute(aGuidance: KNGuidance) {
    Log.i(TAG, "out of route")
  }

  override fun guidanceRouteChanged(
    aGuidance: KNGuidance,
    aFromRoute: KNRoute,
    aFromLocation: KNLocation,
    aToRoute: KNRoute,
    aToLocation: KNLocation,
    aChangeReason: KNGuideRouteChangeReason,
  ) {
    Log.i(TAG, "route changed: $aChangeReason")
  }

  override fun guidanceRouteUnchanged(aGuidance: KNGuidance) {
    Log.d(TAG, "route unchanged")
  }

  override fun guidanceRouteUnchangedWithError(aGuidnace: KNGuidance, aError: KNError) {
    Log.w(TAG, "route unchanged: $aError")
  }
}

/**
 * Ends the SDK's part of a trip: the drive guidance loses its delegate and is disabled, and the
 * trip is cleared, which tells the native view.
 */
fun stopAndClearKnsdkProcess() {
  // When the SDK has no shared guidance, only TripHolder is cleared.
  KNSDK.sharedGuidance()?.apply {
    // The delegate is removed first, so that any end callback the disable step might trigger
    // cannot reach GuideStateDelegator and fire onArrival.
    guideStateDelegate = null
    guideEnabled = false
  }
  TripHolder.clearAll()
}

/** Mutes or unmutes the guidance voice; NaviBridge tells the navigation screen once per change. */
fun applyKnsdkMuted(muted: Boolean) = NaviBridge.setMuted(muted)
