/*
 * Robolectric tests of the module's native view and of NaviActivity. The view shows a waiting text
 * until TripHolder commits a trip, then changes its text and starts NaviActivity. While the view
 * is attached, NaviBridge callbacks reach the JavaScript side as events through the AppContext
 * listener. NaviActivity reports the end of guidance, location updates and its own destruction
 * back to NaviBridge, and follows the mute setting in the navigation view's volume. Trips are
 * built by invoking TripCreateCallback directly, and the main looper is idled so that posted work
 * has run before each assertion.
 */
package com.zenrebex.kakaonavi

import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.gps.WGS84ToKATEC
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.tripcreate.TripCreateCallback
import com.brisavik.knsdk.ui.view.KNNaviView
import com.zenrebex.driver.MainActivity
import expo.modules.kotlin.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The module's native view and the navigation screen it opens. */
@RunWith(RobolectricTestRunner::class)
class KakaoNaviViewTest {
  /**
   * Every event the AppContext listener receives, as a name and body pair, in arrival order.
   */
  private val events = mutableListOf<Pair<String, Any?>>()

  @Before
  fun setUp() {
    // TripHolder is shared across tests, and a held trip makes an attached view open the screen,
    // so a previous test's trip must not leak in.
    TripHolder.clearAll()
    Certified.enter(RuntimeEnvironment.getApplication())
  }

  private fun trip(): KNTrip {
    var made: KNTrip? = null
    // The callback is invoked directly with a null first argument and a transaction id; the lambda
    // keeps whatever trip it receives, and the !! fails the test if none came.
    TripCreateCallback(KNPOI("from", 300000, 550000), KNPOI("to", 301000, 551000), null, null) { _, t -> made = t }
      .invoke(null, "trans-1")
    return made!!
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  @Test
  fun viewFollowsTheTripOpensTheScreenAndForwardsEvents() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val appContext = AppContext(activity.application, activity) { name, body -> events += name to body }
    // The view is built from the module's own definition, as the host would build it, with
    // appContext set before the definition is read.
    val view = KakaoNaviModule().also { it.appContext = appContext }.definition().view!!.create(activity, appContext)
    activity.setContentView(view)
    idle()
    assertEquals("내비게이션 준비 중…", (view.getChildAt(0) as TextView).text)
    // No trip is held yet, so attaching the view starts nothing.
    assertNull(shadowOf(activity).nextStartedActivity)

    TripHolder.beginRequest("r")
    // The same request id in beginRequest and commitIfCurrent makes this commit current, which the
    // attached view reacts to.
    TripHolder.commitIfCurrent("r", trip()) {}
    idle()
    assertEquals("내비게이션 실행 중…", (view.getChildAt(0) as TextView).text)
    assertEquals(NaviActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

    NaviBridge.onArrival!!()
    NaviBridge.emitEndRequested()
    NaviBridge.onLocationUpdate!!(37.5, 127.0, 12f)
    NaviBridge.onNaviActivityDestroyed!!()
    idle()
    assertEquals(listOf("onArrival", "onEndRequested", "onLocationUpdate", "onNaviActivityDestroyed"), events.map { it.first })
    // The location body keeps speed as the Float that was passed in.
    assertEquals(mapOf("lat" to 37.5, "lng" to 127.0, "speed" to 12f), events[2].second)

    // Attached again while the trip is held: one trip, one screen.
    activity.setContentView(TextView(activity))
    activity.setContentView(view)
    idle()
    assertEquals(NaviActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    assertNull(shadowOf(activity).nextStartedActivity)

    activity.setContentView(TextView(activity))
    // Detaching the view clears the bridge callbacks it had set.
    assertNull(NaviBridge.onArrival)
  }

  @Test
  fun anOlderViewLeavingKeepsTheNewerViewsEvents() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val appContext = AppContext(activity.application, activity) { name, body -> events += name to body }
    val views = KakaoNaviModule().also { it.appContext = appContext }.definition().view!!
    val older = views.create(activity, appContext)
    val screen = FrameLayout(activity).apply { addView(older) }
    activity.setContentView(screen)
    screen.addView(views.create(activity, appContext))
    // Removing the older view must not clear the callbacks that the newer, still-attached view
    // set; with ?.invoke a cleared callback would send nothing and fail the assertion below.
    screen.removeView(older)

    NaviBridge.onArrival?.invoke()
    NaviBridge.onLocationUpdate?.invoke(37.5, 127.0, 12f)
    idle()
    assertEquals(listOf("onArrival", "onLocationUpdate"), events.map { it.first })
  }

  @Test
  fun naviScreenShowsTheNaviViewAndReportsToTheBridge() {
    TripHolder.beginRequest("r")
    TripHolder.commitIfCurrent("r", trip()) {}
    val reported = mutableListOf<String>()
    // The test installs its own bridge callbacks, so NaviActivity's reports land in reported.
    NaviBridge.onEndRequested = { reported += "end" }
    NaviBridge.onNaviActivityDestroyed = { reported += "destroyed" }
    NaviBridge.onLocationUpdate = { lat, lng, _ -> reported += "%.4f,%.4f".format(lat, lng) }
    // Muting before the activity starts shows that it takes the current mute state at creation:
    // volume 0f when muted, 1f after unmuting.
    NaviBridge.setMuted(true)

    val controller = Robolectric.buildActivity(NaviActivity::class.java).setup()
    val naviView = ReflectionHelpers.getField<KNNaviView>(controller.get(), "naviView")
    assertEquals(0f, naviView.sndVolume)
    NaviBridge.setMuted(false)
    assertEquals(1f, naviView.sndVolume)

    // Ending guidance through the view's delegate finishes the activity and sends onEndRequested.
    naviView.guideStateDelegate!!.naviViewGuideEnded(naviView)
    assertTrue(controller.get().isFinishing)
    val guidance = KNSDK.sharedGuidance()!!
    val katec = WGS84ToKATEC(127.0, 37.5)
    // The GPS position is set by reflection to the KATEC point converted from 127.0, 37.5, and the
    // activity reports it back as latitude then longitude, 37.5000,127.0000 at four decimals.
    val gps = KNGPSData().also { ReflectionHelpers.setField(it, "pos", katec) }
    guidance.locationGuideDelegate!!.guidanceDidUpdateLocation(guidance, KNGuide_Location(gps, gps, null, null, null, null))
    // Destruction sends onNaviActivityDestroyed, after the end request and the location.
    controller.destroy()
    assertEquals(listOf("end", "37.5000,127.0000", "destroyed"), reported)
    assertTrue(controller.get().isDestroyed)
  }
}
