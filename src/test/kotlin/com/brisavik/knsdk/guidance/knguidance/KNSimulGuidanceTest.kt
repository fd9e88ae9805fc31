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
import java.util.concurrent.ConcurrentHashMap

/** J15, behind certification: the route simulation drives the route at its speed and jumps on request. */
@RunWith(RobolectricTestRunner::class)
class KNSimulGuidanceTest {
    @Test
    fun routeSimulationAdvancesAtItsSpeedAndJumps() {
        val app = RuntimeEnvironment.getApplication()
        Certified.enter(app)
        val route = GuideTestRoute.route()
        val trip = GuideTestRoute.trip().apply { routes = ConcurrentHashMap(mapOf("p_0_0" to route)) }
        val simulation = KNSDK.sharedSimulGuidance()!!
        simulation.setSimulationSpeed(90)
        simulation.setSimulationSpeed(0)
        assertEquals(90, simulation.simulSpeed)

        simulation.startWithTrip(trip, KNRoutePriority.KNRoutePriority_Recommand, 0)
        await("simulation running") { simulation.isStartingSimulation && (simulation.driveProgress?.electDistFromS ?: 0) > 0 }
        simulation.pauseSimul()
        simulation.jumpSimulWithRate(0.5f)
        await("jump to the middle") { simulation.driveProgress!!.electDistFromS in 345..355 }
        assertTrue(trip.curRoute === route)

        simulation.stop()
        // stop() runs on the guidance actor: the state goes back to Init, then the speed is reset.
        await("stopped and reset") { simulation.guideState == KNGuideState.KNGuideState_Init && simulation.simulSpeed == 60 }
    }
}
