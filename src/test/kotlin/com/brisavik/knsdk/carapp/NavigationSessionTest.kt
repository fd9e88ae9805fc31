/*
 * Checks that NavigationSession passes guidance events to every registered listener, both through
 * its dispatcher directly and through a real guidance started by a navigation view behind
 * certification. Each test registers two listeners that append tagged strings to got, so the
 * list's order shows which listener heard an event and in what order. NavigationSession.listeners
 * outlives a test instance, so it is emptied after each test, while got is a fresh list for each
 * instance.
 */
package com.brisavik.knsdk.carapp

import androidx.appcompat.app.AppCompatActivity
import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.f2.GuidanceListener
import com.brisavik.knsdk.guidance.knguidance.GuideTestRoute
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.ui.view.KNNaviView
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The car screen's NavigationSession forwards each guidance event to every listener. */
@RunWith(RobolectricTestRunner::class)
class NavigationSessionTest {
    /**
     * Each entry starts with the listener's index (0 or 1) and the event's kind, e.g. "1 error 1 2
     * km"; the assertions filter or compare on these strings.
     */
    private val got = ArrayList<String>()

    @After
    fun clear() = NavigationSession.listeners.clear()

    /**
     * n is captured per listener, so the first listener added tags its entries with 0 and the
     * second with 1.
     */
    private fun listenTwice() = repeat(2) { n ->
        NavigationSession.listeners.add(object : GuidanceListener {
            override fun onLocationUpdate(pos: FloatPoint, aSpeed: Float, anAccuracy: Float, anAngle: Float, dist: Int) {
                // pos.x is a Float, so 309840f prints as "309840.0".
                got.add("$n pos ${pos.x} $aSpeed $dist")
            }

            override fun onRouteError(aErrorType: Int, aSubErrorType: Int, distanceUnitType: String) {
                got.add("$n error $aErrorType $aSubErrorType $distanceUnitType")
            }

            override fun onRoutesChanged(routes: ArrayList<KNRoute>) {
                got.add("$n routes ${routes.map { it.drkey }}")
            }

            override fun onLocationChanged(aLocation: KNLocation, isRelayed: Boolean) {
                got.add("$n location ${aLocation.distFromS} $isRelayed")
            }
        })
    }

    /** Behind certification: the navigation screen opened for a trip hands the guidance's routes to every listener. */
    @Test
    fun routesOfTheTripOnTheNavigationScreenReachEveryListener() {
        Certified.enter(RuntimeEnvironment.getApplication())
        Certified.replies["/api/v8/route-plan"] = { MockResponse().setBody(GuideTestRoute.planReply()) }
        listenTwice()
        // The view needs a live activity to attach to, so a Robolectric activity is taken through
        // setup before the view is built.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val guidance = KNSDK.sharedGuidance()!!
        val view = KNNaviView(activity).also { activity.setContentView(it) }
        view.initWithGuidance(guidance, GuideTestRoute.trip(), KNRoutePriority.KNRoutePriority_Recommand, 0)
        // The routes arrive asynchronously, so the test polls until both listeners have heard
        // them.
        Certified.until("routes heard") { got.count { "routes" in it } >= 2 }

        assertEquals(listOf("0 routes [dk-1]", "1 routes [dk-1]"), got.filter { "routes" in it })
        // The routes are kept for screens that open later.
        assertEquals(guidance.routesOnGuide, NavigationSession.routes)
        guidance.stop()
    }

    @Test
    fun dispatcherForwardsGuidanceEventsToEveryListener() {
        listenTwice()
        NavigationSession.dispatcher.onLocationUpdate(FloatPoint(309840f, 552483f), 12f, 5f, 90f, 40)
        NavigationSession.dispatcher.onLocationChanged(KNLocation(DoublePoint(309840.0, 552483.0), null, 120, 0, 0), true)
        NavigationSession.dispatcher.onRouteError(1, 2, "km")

        // Nothing is awaited before these checks, so dispatch must run synchronously, each event
        // reaching listener 0 and then listener 1 before the next event is sent.
        assertEquals(
            listOf(
                "0 pos 309840.0 12.0 40", "1 pos 309840.0 12.0 40",
                "0 location 120 true", "1 location 120 true",
                "0 error 1 2 km", "1 error 1 2 km"
            ), got
        )
    }
}
