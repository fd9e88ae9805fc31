package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.guidance.knguidance.GuideTestRoute.await
import com.brisavik.knsdk.guidance.knguidance.GuideTestRoute.fix
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.guidance.knguidance.routeguide.KNGuide_Route
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.guidance.knguidance.safetyguide.KNGuide_Safety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import okhttp3.mockwebserver.MockResponse
import com.brisavik.knsdk.common.util.DoublePoint
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import com.brisavik.knsdk.KNGetRootDir
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicInteger
import com.brisavik.knsdk.common.gps.WGS84ToKATEC
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_IC
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_SA
import com.brisavik.knsdk.trip.highwayByteRoute
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.common.util.IndexedIntPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.safety.SafetySection
import com.brisavik.knsdk.safety.SafetySectionGroup
import com.brisavik.knsdk.safety.SectionCameraObserver
import com.brisavik.knsdk.task.SessionHolder
import java.util.Calendar

/** Drive guidance, and the guidance side of startTrip and stopTrip, behind certification (Certified): the routes come from the gateway's served route-plan reply. */
@RunWith(RobolectricTestRunner::class)
class KNDriveGuidanceTest {
    private val events = mutableListOf<String>()
    private val plans = java.util.concurrent.CopyOnWriteArrayList<JSONObject>()
    /** The GPS manager that initialization made: fixes reach the guidance through it. */
    private val gps get() = KNSDK.gpsManager!!

    private val stateDelegate = object : KNGuidance_GuideStateDelegate {
        override fun guidanceCheckingRouteChange(aGuidance: KNGuidance) {}
        override fun guidanceDidUpdateIndoorRoute(aGuidance: KNGuidance, aRoute: KNRoute) {}
        override fun guidanceDidUpdateRoutes(aGuidance: KNGuidance, aRoutes: List<KNRoute>, aMultiRouteInfo: KNMultiRouteInfo?) { events += "routes" }
        override fun guidanceGuideEnded(aGuidance: KNGuidance) { events += "ended" }
        override fun guidanceGuideStarted(aGuidance: KNGuidance) { events += "started" }
        override fun guidanceOutOfRoute(aGuidance: KNGuidance) { events += "outOfRoute" }
        override fun guidanceRouteChanged(aGuidance: KNGuidance, aFromRoute: KNRoute, aFromLocation: KNLocation, aToRoute: KNRoute, aToLocation: KNLocation, aChangeReason: KNGuideRouteChangeReason) {}
        override fun guidanceRouteUnchanged(aGuidance: KNGuidance) {}
        override fun guidanceRouteUnchangedWithError(aGuidnace: KNGuidance, aError: KNError) {}
    }

    private val routeGuides = java.util.concurrent.CopyOnWriteArrayList<KNGuide_Route>()
    private val voices = java.util.concurrent.CopyOnWriteArrayList<KNVoiceCode>()

    /** Keeps the route guides and the voice guides that the guidance gives (the voices are not played). */
    private fun listen(guidance: KNGuidance) {
        guidance.routeGuideDelegate = object : KNGuidance_RouteGuideDelegate {
            override fun guidanceDidUpdateRouteGuide(aGuidance: KNGuidance, aRouteGuide: KNGuide_Route) { routeGuides += aRouteGuide }
        }
        guidance.voiceGuideDelegate = object : KNGuidance_VoiceGuideDelegate {
            override fun shouldPlayVoiceGuide(aGuidance: KNGuidance, aVoiceGuide: KNGuide_Voice, aNewData: MutableList<ByteArray>): Boolean {
                voices += aVoiceGuide.voiceCode
                return false
            }
            override fun willPlayVoiceGuide(aGuidance: KNGuidance, aVoiceGuide: KNGuide_Voice) {}
            override fun didPlayVoiceGuide(aGuidance: KNGuidance, aVoiceGuide: KNGuide_Voice) {}
            override fun didFinishVoiceGuide(aGuidance: KNGuidance, aVoiceGuide: KNGuide_Voice) {}
        }
    }

    /**
     * Behind certification, the gateway serving this route's plan and the location library's recording; [choose] picks
     * a simulation before initialization, as an app does.
     */
    private fun enter(choose: () -> Unit = {}) {
        Certified.enter(RuntimeEnvironment.getApplication()) {
            Certified.replies["/api/v8/route-plan"] = {
                plans += JSONObject(it.body.readUtf8())
                MockResponse().setBody(GuideTestRoute.planReply())
            }
            Certified.replies["/data/simdata/v1"] = { MockResponse().setBody(simReply) }
            Certified.files["mesh/network_000000.mesh"] = GuideTestRoute.networkMesh()
            choose()
            Certified.initialize()
        }
        // The fixes are the test's own: the location library's manager, with no device fix here, would give the GPS
        // manager its placeholder every second, so it is released.
        gps._locationSdkWrapper?.locationManager?.release()
    }

    @Before
    fun setUp() = enter()

    /** Hands the fixes to the GPS manager as a receiver gives them, one at a time: each is guided before the next comes. */
    private fun drive(guidance: KNGuidance, fixes: List<KNGPSData>) {
        val guided = AtomicInteger()
        guidance.locationGuideDelegate = object : KNGuidance_LocationGuideDelegate {
            override fun guidanceDidUpdateLocation(aGuidance: KNGuidance, aLocationGuide: KNGuide_Location) { guided.incrementAndGet() }
        }
        // The guidance asks the GPS manager for fixes after it has its route: a fix given before that reaches no guidance.
        await("guidance registered") { gps.gpsReceivers.any { it === guidance } }
        for (fix in fixes) {
            val before = guided.get()
            gps.onGpsDataUpdated(fix)
            await("fix at ${fix.pos.x}, ${fix.pos.y} guided") { guided.get() > before }
        }
    }

    @After
    fun tearDown() {
        // The simulation switches are the SDK's own state: later tests feed their fixes themselves.
        ReflectionHelpers.setField(KNSDK, "gpsFileSimul", false)
        ReflectionHelpers.setField(KNSDK, "locationSimul", false)
    }

    @Test
    fun withoutTripItGuidesSafetyUntilStopped() {
        val guidance = KNSDK.sharedGuidance()!!
        guidance.startWithTrip(null, KNRoutePriority.KNRoutePriority_Recommand, 0)
        await("safety guide") { guidance.guideState == KNGuideState.KNGuideState_OnSafetyGuide }
        // While the drive guidance runs, no simulation guidance is made.
        assertNull(KNSDK.sharedSimulGuidance())
        guidance.stop()
        await("stopped") { guidance.guideState == KNGuideState.KNGuideState_Init }
    }

    @Test
    fun guidesTheRouteOnLocationUpdatesUntilArrival() {
        val guidance = KNSDK.sharedGuidance()!!
        guidance.guideStateDelegate = stateDelegate
        listen(guidance)
        val trip = GuideTestRoute.trip()
        guidance.startWithTrip(trip, KNRoutePriority.KNRoutePriority_Recommand, 0)
        await("guide started") { events.contains("started") && guidance.route != null }
        await("start voice") { voices.isNotEmpty() }
        assertEquals(KNVoiceCode.KNVoiceCode_StartGuide, voices[0])
        assertEquals(KNGuideState.KNGuideState_OnRouteGuide, guidance.guideState)
        assertEquals("routes", events[events.indexOf("started") + 1])

        drive(guidance, (1000..1600 step 50).map { fix(it) })
        assertTrue(guidance.driveProgress!!.electDistFromS >= 500)
        assertEquals(KNGuideState.KNGuideState_OnRouteGuide, guidance.guideState)
        // Past the turn, which starts the last link, the next direction guided is the goal, named by it.
        assertEquals(2, routeGuides.last().curDirection!!.rgIdx)
        assertEquals("goal", routeGuides.last().curDirection!!.nodeName)
        assertTrue(routeGuides.first().curDirection!!.rgIdx < 2)

        for (y in 1650..1700 step 25) gps.onGpsDataUpdated(fix(y))
        await("arrival") { events.contains("ended") }
        assertTrue(KNVoiceCode.KNVoiceCode_Turn in voices)
        assertEquals(KNGuideState.KNGuideState_Init, guidance.guideState)
        assertEquals(null, guidance.trip)
    }

    @Test
    fun aHighWayRouteGuidesItsLanesPlacesRoadEventAndCamera() {
        Certified.replies["/api/v8/route-plan"] = { MockResponse().setBody(GuideTestRoute.planReply(highwayByteRoute())) }
        val guidance = KNSDK.sharedGuidance()!!
        listen(guidance)
        val cameras = java.util.concurrent.CopyOnWriteArrayList<String>()
        guidance.safetyGuideDelegate = object : KNGuidance_SafetyGuideDelegate {
            override fun guidanceDidUpdateSafetyGuide(aGuidance: KNGuidance, aSafetyGuide: KNGuide_Safety) {
                aSafetyGuide.safetiesOnGuide?.forEach { cameras += "${it.code.value}@${it.location.distFromS} passed=${it.passed}" }
            }
            override fun guidanceDidUpdateAroundSafeties(aGuidance: KNGuidance, aSafeties: List<KNSafety>?) {}
        }
        var trip: KNTrip? = null
        KNSDK.makeTripWithStart(KNPOI("start", 1000, 1000), KNPOI("goal", 1000, 3000), null) { _, t -> trip = t }
        await("trip made") { trip != null }
        guidance.startWithTrip(trip, KNRoutePriority.KNRoutePriority_Recommand, 0)
        await("guide started") { guidance.route != null }
        drive(guidance, (1000..2900 step 50).map { fix(it) })

        // Ahead on the high way from the start: the service area, then the exit, each named by the node it stands at.
        val places = routeGuides.first().hwInfo!!
        assertEquals(listOf("Rest@1000", "Exit@1500"), places.nearRgs!!.map { "${it.nodeName}@${it.location.distFromS}" })
        val exit = routeGuides.firstNotNullOf { it.curDirection?.takeIf { d -> d.rgCode == KNRGCode.KNRGCode_OutHighway } }
        assertEquals("Exit@1500", "${exit.nodeName}@${exit.location.distFromS}")
        assertEquals("goal@2000", routeGuides.last().curDirection!!.let { "${it.nodeName}@${it.location.distFromS}" })
        assertTrue(places.nearRgs!![0] is KNHighwayRG_SA && places.nearRgs!![1] is KNHighwayRG_IC)
        assertEquals(listOf("gas-1"), places.nearSas!!.single().gasStIds)
        assertEquals(listOf("Works"), routeGuides.first().roadEvents!!.map { it.title })
        // The exit's link has two lanes, guided within a kilometre of its end.
        val lane = routeGuides.firstNotNullOf { it.lane }
        assertEquals(2, lane.laneInfos!!.size)
        assertEquals(1500, lane.location.distFromS)
        // The camera's spoken guides (its speed limit and kind) reach the voice delegate.
        assertTrue(KNVoiceCode.KNVoiceCode_Safety in voices)
        // The camera is guided in its window (1700 m to 1800 m), at its place and not yet passed there.
        assertEquals(listOf("81@1800 passed=false"), cameras.distinct())
        guidance.stop()
    }

    @Test
    fun leavingTheRouteAsksForANewRouteFromHere() {
        val guidance = KNSDK.sharedGuidance()!!
        guidance.guideStateDelegate = stateDelegate
        guidance.startWithTrip(GuideTestRoute.trip(), KNRoutePriority.KNRoutePriority_Recommand, 0)
        await("guide started") { events.contains("started") }
        // Up to the turn, then east on the road there until the guidance finds the car off the route.
        drive(guidance, (1000..1300 step 50).map { fix(it) })
        for (x in 1100..1700 step 100) {
            if ("outOfRoute" in events) break
            drive(guidance, listOf(fix(1300).apply { pos = DoublePoint(x.toDouble(), 1300.0); angle = 90 }))
        }
        await("out of route") { events.contains("outOfRoute") }
        await("new route") { events.count { it == "routes" } >= 2 }
        assertTrue(plans.last().getBoolean("outOfRoute"))
        assertEquals("DEVIATION", plans.last().getString("reason"))
        // The served route is the same one north, so the car may leave it again: each deviation is counted.
        assertTrue(guidance.trip!!.outOfRouteCnt >= 1)
    }

    @Test
    fun routeSimulationWithMaxSpeedDrivesTheGuidanceAlongTheRoute() {
        KNSDK.useRouteSimulWithMaxSpeed(60)
        try {
            val guidance = KNSDK.sharedGuidance()!!
            guidance.startWithTrip(GuideTestRoute.trip(), KNRoutePriority.KNRoutePriority_Recommand, 0)
            await("simulated fixes guided") { (guidance.driveProgress?.electDistFromS ?: 0) >= 10 }
            guidance.stop()
            await("stopped") { guidance.guideState == KNGuideState.KNGuideState_Init }
        } finally {
            ReflectionHelpers.setField(KNSDK, "routeSimul", false)
        }
    }

    @Test
    fun gpsFileSimulationReplaysTheRecordedFixesIntoTheGuidance() {
        // 44-byte big-endian records as the GPS log writes them, a second and 100 m apart like a receiver's (360 km/h):
        // valid, x, y, speed, angle, altitude, hdop, vdop, open-sky accuracy, time, 3 trust flags.
        val t0 = System.currentTimeMillis()
        enter {
            File(KNGetRootDir(), "drive.log").writeBytes((0..6).fold(ByteArray(0)) { all, i ->
                all + ByteBuffer.allocate(44).put(1).putInt(1000).putInt(1000 + i * 100).putInt(360).putInt(0).putInt(0).putInt(5).putInt(5).putInt(90)
                    .putLong(t0 + i * 1000L).put(1).put(1).put(1).array()
            })
            KNSDK.useGpsFileSimul("drive.log")
        }
        val guidance = KNSDK.sharedGuidance()!!
        guidance.startWithTrip(GuideTestRoute.trip(), KNRoutePriority.KNRoutePriority_Recommand, 0)
        await("guide started") { guidance.route != null }
        await("replayed fixes guided") { (guidance.driveProgress?.electDistFromS ?: 0) >= 250 }
        await("replayed to the last record, file closed") { gps._simulDataFile == null && gps.recentGpsData.pos.y == 1600.0 }
        guidance.stop()
        gps.timer.cancel()
    }

    @Test
    fun gpsFileSimulationReplaysFixesLoggedWithTheSameTime() {
        // Two fixes a second, logged with their second's time: each one is replayed, the last one too.
        val t0 = System.currentTimeMillis()
        enter {
            File(KNGetRootDir(), "drive.log").writeBytes((0..3).fold(ByteArray(0)) { all, i ->
                all + ByteBuffer.allocate(44).put(1).putInt(1000).putInt(1000 + i * 50).putInt(180).putInt(0).putInt(0).putInt(5).putInt(5).putInt(90)
                    .putLong(t0 + i / 2 * 1000L).put(1).put(1).put(1).array()
            })
            KNSDK.useGpsFileSimul("drive.log")
        }
        await("replayed to the last record, file closed") { gps._simulDataFile == null && gps.recentGpsData.pos.y == 1150.0 }
        gps.timer.cancel()
    }

    /** A connection's recording just taken, as the location library's server gives it: fixes in Seoul a second apart for six seconds. */
    private val simReply = System.currentTimeMillis().let { now ->
        (0..6000 step 1000).joinToString(",", """{"gpsEntityList":[""", "]}") {
            """{"msTime":${now + it},"gpsTime":${now + it},"latitude":37.5665,"longitude":126.978,"speed":36,"accuracy":5,"provider":"GPS"}"""
        }
    }

    @Test
    fun locationSimulationDrivesTheGuidanceWithTheRecordedFixes() {
        // The default source, a connection's recording, is played as soon as it is loaded, at its own pace.
        enter { KNSDK.useLocationSimul("T1", "2026/12/15", 10) }
        val guidance = KNSDK.sharedGuidance()!!
        guidance.startWithTrip(null, KNRoutePriority.KNRoutePriority_Recommand, 0)
        await("safety guide") { guidance.guideState == KNGuideState.KNGuideState_OnSafetyGuide }
        val seoul = WGS84ToKATEC(126.978, 37.5665)
        await("simulated fix guided") { guidance.gpsData?.pos?.let { Math.hypot(it.x - seoul.x, it.y - seoul.y) < 50 } == true }
        guidance.stop()
    }

    @Test
    fun aCaughtSectionStartIsReadBackByTheNextObserver() {
        // The guidance's observer saves the section start it caught; a new one, as after a restart, reads it back.
        val start = SafetySectionGroup().apply { location = IndexedIntPoint(3, IntPoint(1000, 1300)); code = 96 }
        KNSDK.sharedGuidance()!!.cacheWrapper!!.apply { currentSection = SafetySection(start, Calendar.getInstance(), null, 42) }.save()
        val restored = SectionCameraObserver(SessionHolder()).currentSection!!
        assertEquals(listOf(3, 1000, 1300, 96, 42), with(restored.sectionSafety) { listOf(location.idx, location.pos.x, location.pos.y, code, restored.safetyId) })
    }
}
