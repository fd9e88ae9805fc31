/*
 * Shows the SDK's navigation view for the current trip and adds NaviBridge reporting on top of the
 * shared guidance. onCreate wraps the guidance's existing state and location delegates so they
 * keep receiving every callback. It also subscribes to mute changes. onDestroy removes only the
 * hooks this screen installed, so hooks owned by a newer screen stay in place.
 */
package com.zenrebex.kakaonavi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.gps.KATECToWGS84
import com.brisavik.knsdk.guidance.knguidance.KNGuidance
import com.brisavik.knsdk.guidance.knguidance.KNGuidance_GuideStateDelegate
import com.brisavik.knsdk.guidance.knguidance.KNGuidance_LocationGuideDelegate
import com.brisavik.knsdk.guidance.knguidance.KNGuideState
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.ui.view.KNNaviView
import com.brisavik.knsdk.ui.view.KNNaviView_GuideStateDelegate

/**
 * The navigation screen: the SDK's navigation view for the trip in TripHolder, driven by the
 * shared drive guidance. It reports arrival, the view's end request (then closes), location updates
 * (WGS84) and its own end to NaviBridge, and applies NaviBridge's mute to the guidance voice.
 */
class NaviActivity : AppCompatActivity() {
  /**
   * This stays null when onCreate closes early, and onDestroy uses that to skip its cleanup.
   */
  private var naviView: KNNaviView? = null
  /**
   * The reference is held once so onDestroy can compare it by identity with
   * NaviBridge.onMuteChanged; a fresh ::applyMuted would be a new object and would never match.
   */
  private val muteHook: (Boolean) -> Unit = ::applyMuted
  /**
   * Kept for the same identity check against the guidance's location delegate.
   */
  private var locationHook: KNGuidance_LocationGuideDelegate? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val guidance = KNSDK.sharedGuidance()
    val trip = TripHolder.trip
    // Without guidance or a trip there is nothing to show, so the screen closes at once and
    // registers no hooks.
    if (guidance == null || trip == null) {
      Log.e(TAG, "no guidance or trip")
      finish()
      return
    }
    val view = KNNaviView(this)
    naviView = view
    setContentView(view)
    // The route priority is always the recommended one; the avoid options come from NaviBridge.
    view.initWithGuidance(guidance, trip, KNRoutePriority.KNRoutePriority_Recommand, NaviBridge.avoidBits)
    view.guideStateDelegate = object : KNNaviView_GuideStateDelegate {
      override fun naviViewGuideState(aGuideState: KNGuideState) = Unit

      // When the view's own guidance ends, NaviBridge first hears the end request and then the
      // screen closes.
      override fun naviViewGuideEnded(aNaviView: KNNaviView) {
        NaviBridge.emitEndRequested()
        finish()
      }
    }
    // The view is the guidance's delegate; arrival and locations are reported on top of it.
    val stateDelegate = guidance.guideStateDelegate ?: GuideStateDelegator
    // Delegating by stateDelegate forwards every callback unchanged except guide end. If the
    // guidance had no delegate, GuideStateDelegator fills that role.
    guidance.guideStateDelegate = object : KNGuidance_GuideStateDelegate by stateDelegate {
      override fun guidanceGuideEnded(aGuidance: KNGuidance) {
        stateDelegate.guidanceGuideEnded(aGuidance)
        // GuideStateDelegator already invokes onArrival, so calling it again here would report
        // arrival twice; any other delegate does not, so arrival is reported here instead.
        if (stateDelegate !== GuideStateDelegator) NaviBridge.onArrival?.invoke()
      }
    }
    // The previous location delegate is captured once, and it receives each update before
    // NaviBridge does.
    val locationDelegate = guidance.locationGuideDelegate
    val hook = object : KNGuidance_LocationGuideDelegate {
      override fun guidanceDidUpdateLocation(aGuidance: KNGuidance, aLocationGuide: KNGuide_Location) {
        locationDelegate?.guidanceDidUpdateLocation(aGuidance, aLocationGuide)
        val gps = aLocationGuide.gpsMatched
        // The matched position is in KATEC and is truncated to ints for the conversion. The
        // result's y goes out as latitude and its x as longitude, together with the speed as a
        // Float.
        val wgs = KATECToWGS84(gps.pos.x.toInt(), gps.pos.y.toInt())
        NaviBridge.onLocationUpdate?.invoke(wgs.y, wgs.x, gps.speed.toFloat())
      }
    }
    locationHook = hook
    guidance.locationGuideDelegate = hook
    // The current mute state is applied before subscribing, so the screen starts correct even if
    // no change event ever arrives.
    applyMuted(NaviBridge.ttsMuted)
    NaviBridge.onMuteChanged = muteHook
  }

  private fun applyMuted(muted: Boolean) {
    // Muted sets the view volume to 0 and unmuted sets it to 1; nothing happens before the view
    // exists.
    naviView?.sndVolume = if (muted) 0f else 1f
  }

  override fun onDestroy() {
    // Only a screen that passed onCreate's checks registered hooks, so only that screen clears
    // them and reports its destruction.
    if (naviView != null) {
      // A later screen may own the slot by now; only this screen's own hook is cleared.
      if (NaviBridge.onMuteChanged === muteHook) NaviBridge.onMuteChanged = null
      val guidance = KNSDK.sharedGuidance()
      // The location delegate is cleared only if it is still this screen's hook.
      if (guidance != null && guidance.locationGuideDelegate === locationHook) guidance.locationGuideDelegate = null
      NaviBridge.onNaviActivityDestroyed?.invoke()
    }
    super.onDestroy()
  }

  companion object {
    private const val TAG = "NaviActivity"

    /**
     * The trip must already be in TripHolder; otherwise onCreate closes the screen right away.
     */
    fun launch(activity: AppCompatActivity) {
      activity.startActivity(Intent(activity, NaviActivity::class.java))
    }
  }
}
