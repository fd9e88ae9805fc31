/*
 * Calls the module's functions by name, as the JavaScript side does, and checks their answers, the
 * trip left in TripHolder and the SDK's guidance state. Each test starts from a released SDK and
 * an empty TripHolder. The module gets an AppContext whose event sender adds each event name to
 * events. Certified wraps the calls made around certification, and its replies map serves the
 * route plan that the guidance asks for.
 */
package com.zenrebex.kakaonavi

import android.Manifest
import android.app.Application
import android.os.Looper
import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.gps.WGS84ToKATEC
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.objects.KNPOIDestinationType
import com.brisavik.knsdk.guidance.knguidance.GuideTestRoute
import com.brisavik.knsdk.guidance.knguidance.KNGuideState
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.tripcreate.TripCreateCallback
import com.brisavik.knsdk.ui.view.KNNaviView
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.Promise
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** initialize, startTrip, stopTrip and setKnsdkMuted through the module as the JavaScript side calls it. */
@RunWith(RobolectricTestRunner::class)
class KakaoNaviModuleTest {
  private val app: Application get() = RuntimeEnvironment.getApplication()
  private val events = mutableListOf<String>()
  private lateinit var module: KakaoNaviModule

  @Before
  fun setUp() {
    // Releasing the SDK and clearing TripHolder keep a session or a trip from an earlier test out
    // of this one.
    KNSDK.KNSDKRelease()
    TripHolder.clearAll()
    module = KakaoNaviModule().also { it.appContext = AppContext(app, null) { name, _ -> events += name } }
  }

  /** Calls a function by name and runs the main thread until it answers: "resolved: value" or "CODE: message". */
  private fun call(name: String, vararg args: Any?): Any? {
    var answer: Any? = null
    module.definition().asyncFunctions.getValue(name)(args.toList(), object : Promise {
      // A null value is stored as Unit, so a function that resolves with null still ends the wait.
      // A rejection is stored as code and message in one string.
      override fun resolve(value: Any?) { answer = value ?: Unit }
      override fun reject(code: String, message: String?, cause: Throwable?) { answer = "$code: $message" }
    })
    // Idles the main looper by hand for up to 20 seconds until the promise answers; on a timeout
    // the result is null.
    val until = System.currentTimeMillis() + 20_000
    while (answer == null && System.currentTimeMillis() < until) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
    return answer
  }

  @Test
  fun initializeRejectsWithTheSdkCodeAndStaysNotReady() {
    // Without the location permission the rejection carries C302. After the permission is granted,
    // the second call's rejection carries C101.
    assertTrue((call("initialize", "key", "user") as String).contains("C302"))
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    assertTrue((call("initialize", "", "user") as String).contains("C101"))
    // Neither rejection leaves the module ready.
    assertEquals(false, call("isReady"))
  }

  @Test
  fun startTripChecksItsArgumentsThenMakesTheTripAndGuidesTheServedRoute() {
    // Before any initialize, startTrip is rejected as not ready, even with no arguments.
    assertTrue((call("startTrip", mapOf<String, Any?>()) as String).startsWith("ENotReady"))
    // The module's initialize is refused at certification; the SDK's steps after it then complete that same call.
    Certified.enter(app) {
      val refused = call("initialize", "key", "user") as String
      assertTrue(refused, refused.startsWith("EKnsdkInitFailed") && refused.contains("C103"))
      assertEquals(false, call("isReady"))
    }
    // Once enter returns, the same module reports ready without a second initialize.
    assertEquals(true, call("isReady"))
    // The route plan request is answered with the test route; its drkey is checked at the end.
    Certified.replies["/api/v8/route-plan"] = { MockResponse().setBody(GuideTestRoute.planReply()) }
    val from = mapOf("lat" to 37.5665, "lng" to 126.9780, "name" to "from")
    val to = mapOf("lat" to 37.5547, "lng" to 126.9707, "name" to "to")
    // A missing or incomplete to or from is rejected with a message naming that field; to is
    // checked first, since this call has from but no to.
    assertEquals("EInvalidArgs: to 필수", call("startTrip", mapOf("from" to from)))
    assertEquals("EInvalidArgs: to.lat/lng 필수", call("startTrip", mapOf("from" to from, "to" to mapOf("lat" to 1))))
    assertTrue((call("startTrip", mapOf("to" to to)) as String).startsWith("EInvalidArgs: from 필수"))
    assertEquals("EInvalidArgs: from.lat/lng 필수", call("startTrip", mapOf("to" to to, "from" to mapOf("lng" to 1))))

    val via = mapOf("lat" to 37.56, "lng" to 126.975)
    @Suppress("UNCHECKED_CAST")
    val started = call("startTrip", mapOf("from" to from, "to" to to, "viaPoints" to listOf(via, mapOf("lat" to 1)))) as Map<String, Any?>
    assertEquals(true, started["started"])
    assertEquals(200, started["apiCode"])
    assertEquals(1, started["viaPointCount"])
    val trip: KNTrip = TripHolder.trip!!
    // The start is stored in KATEC coordinates, truncated to integers from the converted WGS84
    // point.
    val katec = WGS84ToKATEC(126.9780, 37.5665)
    assertEquals(katec.x.toInt(), trip.start.pos.x)
    assertEquals(katec.y.toInt(), trip.start.pos.y)
    // The single via point is taken as a pick-up.
    assertEquals(KNPOIDestinationType.KNPOIDestinationType_PickUp, trip.vias.single().destinationType)
    val guidance = KNSDK.sharedGuidance()!!
    // The guidance asks the gateway for the trip's routes and guides the served one.
    Certified.until("route guided") { guidance.route != null }
    assertEquals(KNGuideState.KNGuideState_OnRouteGuide, guidance.guideState)
    // The module set GuideStateDelegator as the guidance's delegate, enabled guidance and gave it
    // this trip.
    assertSame(GuideStateDelegator, guidance.guideStateDelegate)
    assertTrue(guidance.guideEnabled)
    assertSame(trip, guidance.trip)
    assertEquals("dk-1", guidance.route!!.drkey)
  }

  @Test
  fun stopTripClearsTheTripAndMuteTellsOncePerChange() {
    Certified.enter(app)
    val guidance = KNSDK.sharedGuidance()!!
    guidance.guideStateDelegate = GuideStateDelegator
    // Request r is begun and committed with a null trip, so stopTrip has a committed request to
    // clear.
    TripHolder.beginRequest("r")
    TripHolder.commitIfCurrent("r", null) {}
    // stopTrip resolves with null, which call turns into Unit.
    assertEquals(Unit, call("stopTrip", null))
    assertNull(TripHolder.trip)
    assertNull(guidance.guideStateDelegate)
    // Stopping also detaches the delegate and disables guidance.
    assertFalse(guidance.guideEnabled)

    val told = mutableListOf<Boolean>()
    NaviBridge.onMuteChanged = { told += it }
    val mute = module.definition().functions.getValue("setKnsdkMuted")
    // A repeated true tells nothing: only a change reaches onMuteChanged.
    mute(listOf(true))
    mute(listOf(true))
    mute(listOf(false))
    assertEquals(listOf(true, false), told)
  }

  @Test
  fun muteReachesTheOpenScreenAfterAnEarlierOneCloses() {
    Certified.enter(app)
    TripHolder.beginRequest("r")
    // The creation callback is invoked directly with trans-1, and its trip is committed for
    // request r, so that the screens below have a trip.
    TripCreateCallback(KNPOI("from", 300000, 550000), KNPOI("to", 301000, 551000), null, null) { _, trip ->
      TripHolder.commitIfCurrent("r", trip) {}
    }.invoke(null, "trans-1")
    val first = Robolectric.buildActivity(NaviActivity::class.java).setup()
    val second = Robolectric.buildActivity(NaviActivity::class.java).setup()
    // The first screen closes while the second stays open, and the mute must then reach the second
    // screen's view.
    first.destroy()
    module.definition().functions.getValue("setKnsdkMuted")(listOf(true))
    // The mute shows on the open screen's view as a sound volume of 0.
    assertEquals(0f, ReflectionHelpers.getField<KNNaviView>(second.get(), "naviView").sndVolume)
  }
}
