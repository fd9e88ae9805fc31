/*
 * Runs the shared route simulation end to end against a mock route-plan reply. A trip is routed,
 * the speed is set, and the simulation is started on the trip, paused, jumped to its middle and
 * stopped. After each call the test polls with await rather than asserting at once, because
 * routing and the guidance actor work asynchronously and the state changes some time after the
 * call returns.
 */
package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.guidance.knguidance.GuideTestRoute.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import okhttp3.mockwebserver.MockResponse

/** Behind certification: the route simulation drives a routed trip at its speed and jumps on request. */
@RunWith(RobolectricTestRunner::class)
class KNSimulGuidanceTest {
    @Test
    fun routeSimulationAdvancesAtItsSpeedAndJumps() {
        val app = RuntimeEnvironment.getApplication()
        Certified.enter(app)
        // The reply is registered before routing starts, so the plan request made by
        // routeWithPriority finds it.
        Certified.replies["/api/v8/route-plan"] = { MockResponse().setBody(GuideTestRoute.planReply()) }
        val trip = GuideTestRoute.trip()
        var route: KNRoute? = null
        // The callback keeps only the first route; the same object is compared by identity at the
        // end.
        trip.routeWithPriority(KNRoutePriority.KNRoutePriority_Recommand, 0) { _, routes -> route = routes!![0] }
        await("routed") { route != null }
        val simulation = KNSDK.sharedSimulGuidance()!!
        simulation.setSimulationSpeed(90)
        // A speed of 0 is not taken: the assertion after it still reads 90.
        simulation.setSimulationSpeed(0)
        assertEquals(90, simulation.simulSpeed)

        simulation.startWithTrip(trip, KNRoutePriority.KNRoutePriority_Recommand, 0)
        // A distance above 0 shows the simulation has really moved along the route, not only
        // entered its starting state.
        await("simulation running") { simulation.isStartingSimulation && (simulation.driveProgress?.electDistFromS ?: 0) > 0 }
        // Pausing first stops the position from moving on after the jump, so the narrow 345..355
        // window can be checked.
        simulation.pauseSimul()
        simulation.jumpSimulWithRate(0.5f)
        await("jump to the middle") { simulation.driveProgress!!.electDistFromS in 345..355 }
        // The jump does not reroute: the trip still holds the very route object from the routing
        // callback.
        assertTrue(trip.curRoute === route)

        simulation.stop()
        // stop() runs on the guidance actor: the state goes back to Init, then the speed is reset.
        await("stopped and reset") { simulation.guideState == KNGuideState.KNGuideState_Init && simulation.simulSpeed == 60 }
    }
}
