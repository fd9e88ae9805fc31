/*
 * Drives route guidance from a simulated position rather than live GPS. Once a trip starts, a
 * repeating 500 ms timer passes simulSpeed to segmentNear on the simulation matcher and hands each
 * resulting segment to the guidance actor as a SimulStepTask. Each jump method pauses that timer,
 * works out a target distance along the route, posts one step with a voice-pending time and
 * resumes only if the simulation was running before. Start, stop and dealloc run through
 * GuidanceActorLauncher and reset shared state such as the route, timers and the stashed voice
 * delegate, while listener callbacks are posted to the main looper. While voice is pending,
 * voiceGuideDelegate is parked in tempVoiceGuideDelegate and handed back whenever a pending timer
 * is cancelled.
 */
package com.brisavik.knsdk.guidance.knguidance

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.download2.GuidanceActorLauncher
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.guidance.knroutecontainer.KNMapMatchingSt
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.mapmatching.RouteMapMatcher2
import com.brisavik.knsdk.mapmatching.RouteTracker
import com.brisavik.knsdk.task.RestoreVoiceDelegateAltTask
import com.brisavik.knsdk.task.RestoreVoiceDelegateTask
import com.brisavik.knsdk.task.SimGuidanceListener
import com.brisavik.knsdk.task.SimulStepTask
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.Calendar
import java.util.Locale
import java.util.TimerTask
import kotlin.random.Random

/**
 * Extends KNGuidance with simulation state. simulSpeed starts at 60, and setSimulationSpeed
 * accepts only positive values.
 */
class KNSimulGuidance(application: Application) : KNGuidance(application) {
    /**
     * Passed to segmentNear on each 500 ms tick and also used to derive the jump look-ahead, where
     * 60 / 3.6 truncates to 16.
     */
    var simulSpeed: Int
        private set
    var simulationDelegate: SimGuidanceListener? = null;
    /**
     * True between resumeSimul and pauseSimul. The jump methods read it to decide whether to
     * restart the timer afterwards.
     */
    var isStartingSimulation: Boolean
        private set
    /**
     * Created lazily by resumeSimul from the guidance data source's route. It is cleared on stop
     * and when a different trip replaces the current one, so the next resume builds a fresh one.
     */
    internal var simulMatching: RouteTracker? = null;
    internal var simulTimer: TimerTask? = null;
    internal var voiceGuidePendingTimer: TimerTask? = null;
    internal var isVoiceGuidePending: Boolean;
    /**
     * Records across inBackground(true) whether the simulation was running, so returning to the
     * foreground resumes only in that case.
     */
    internal var wasStartingSimulation: Boolean;
    /**
     * Holds voiceGuideDelegate while pendingVoiceGuideWithTime has voice muted. dealloc, stop and
     * a trip replacement put it back whenever they cancel a pending timer.
     */
    internal var tempVoiceGuideDelegate: KNGuidance_VoiceGuideDelegate? = null;

    init {
        this.simulSpeed = 60;
        this.isStartingSimulation = false;
        this.isVoiceGuidePending = false;
        this.wasStartingSimulation = false;
    }

    override fun dealloc() {
        // Teardown goes through the same launcher as the simulation steps, start and stop.
        GuidanceActorLauncher.runWithGuidanceActor {
            super.dealloc()
            simulTimer?.cancel()
            simulTimer = null

            // The delegate is handed back only while a pending timer exists, because that is the
            // state in which pendingVoiceGuideWithTime has stashed it.
            if (voiceGuidePendingTimer != null) {
                if (tempVoiceGuideDelegate != null) {
                    voiceGuideDelegate = tempVoiceGuideDelegate
                    tempVoiceGuideDelegate = null
                }
                voiceGuidePendingTimer?.cancel()
                voiceGuidePendingTimer = null
            }
            simulationDelegate = null
            simulTimer = null
            voiceGuidePendingTimer = null
            simulMatching = null
        }
    }

    /**
     * Swaps the active route. A non-null matcher whose primary route differs from the current one
     * reinitialises progress, guide points, trip location and CITS data, then restarts the
     * simulation timer. The same route leaves everything after the sub-guide reset untouched. Null
     * clears all guidance state and stops the timers and the CITS manager.
     */
    private fun initGuideWithRouteContainer(routes: DualRouteMatcher?) {
        citsTimerTask?.cancel()
        citsTimerTask = null

        // Sub-guides are dropped on every call, including when the route turns out to be
        // unchanged.
        locationGuide = null
        routeGuide = null
        safetyGuide = null
        citsGuide = null
        this.routes = null

        if (routes != null) {
            this.routes = routes.getRoutes()
            if (route != routes.primaryRoute) {
                route = routes.primaryRoute

                guidanceDataSource = routes.primaryMatcher
                guidanceDataSource!!.segmentNear(0)
                driveProgress = guidanceDataSource!!.lastSegment

                // electRouteDist is used here as an index into the route's links.
                curLink = route!!.links!![driveProgress!!.electRouteDist]

                curGuidePoint = route!!.guideAtDist(driveProgress!!.electDistFromS)
                // goalPoint starts at the current guide and walks forward past direction-12
                // guides. It ends on the first guide with another code, or null if the route runs
                // out.
                goalPoint = curGuidePoint
                var i = route!!.indexOfGuide(curGuidePoint)
                while (goalPoint != null && goalPoint!!.code == KNRGCode.KNRGCode_Direction_12.value.toShort()) {
                    goalPoint = route!!.guideAt(++i);
                }

                trip!!.setCurRoute(routes.primaryRoute)
                val curLoc: KNLocation = KNLocation(driveProgress!!.gpsMatched.pos, route!!, driveProgress!!.electDistFromS, driveProgress!!.electSectionIndex, driveProgress!!.electIdx);

                trip!!.setCurLocation(curLoc, driveProgress!!);
                guidanceStatus = routes;

                citsDataList?.clear()
                reloadCitsData();

                // Pausing and then resuming restarts the repeating timer even if it was stopped.
                // guidanceStatus was just set to non-null, so a new route always leaves the
                // simulation running. simulMatching is not reset here.
                pauseSimul()
                simulTimer = null
                resumeSimul()

            }
        } else {
            // Null input clears everything tied to the route and detaches the trip from this
            // guidance.
            guidanceStatus = null
            gpsData = null
            this.route = null
            guidanceDataSource = null
            curLink = null
            curGuidePoint = null
            goalPoint = null
            safetySection = null
            trip?.setCurRoute(null)
            trip?.setGuidance(null)

            multiRouteInfo = null


            simulTimer?.cancel()
            simulTimer = null

            citsTimerTask?.cancel()
            citsTimerTask = null
            citsManager?.stop()
            citsManager = null

            this.citsDataList = null
        }
    }


    /**
     * Moves the simulated position one guide forward or backward. Next aims a look-ahead margin
     * before the goal guide and does nothing when the goal's code is 101. Previous aims the same
     * kind of margin before the preceding guide that is not direction-12, floored at 0. Either
     * step is posted with a 1000 ms pending time.
     */
    fun jumpSimulWithAction(anAction: KNSimulAction) {
        if (guidanceStatus == null) {
            return;
        }
        val wasSimul: Boolean = isStartingSimulation

        if (isStartingSimulation) {
            pauseSimul();
        }

        synchronized(this) {
            var start:Int = route!!.indexOfGuide(curGuidePoint)
            val goal:Int = route!!.indexOfGuide(goalPoint)
            // Look-ahead margin: simulSpeed/3.6 truncated, plus 250 when the link before the guide
            // has roadType below 2, otherwise plus 150. At speed 60 with roadType 1 this is 16 +
            // 250 = 266.
            var predictDist:Int = (simulSpeed/3.6).toInt();


            if (anAction == KNSimulAction.KNSimulAction_Next) {
                // 101: destination guide
                if (goalPoint!!.code.toInt() != 101) {
                    if (route!!.links!![kotlin.math.max(0, route!!.indexOfLink(goalPoint!!.link) - 1)].roadType < 2) {
                        predictDist += 250;
                    }
                    else {
                        predictDist += 150;
                    }

                    // Starts at the current distance. If the goal is already close and no later
                    // guide exists, the target stays where the vehicle is.
                    var target_dist: Int = driveProgress!!.electDistFromS;
                    val goal_dist: Int = route!!.distanceTo(goalPoint!!) - predictDist;

                    // Already within the look-ahead of the goal, so aim at the next guide instead,
                    // backing off by the polyline gap between the two guides capped at
                    // predictDist. Example: goal at 5000, current 4900 and predict 266 give
                    // goal_dist 4734, which is <= 4900, so the next guide is targeted.
                    if (goal_dist <= target_dist) {
                        var cursor = goal + 1;
                        if (cursor < route!!.guides!!.size) {
                            var nextGuide = route!!.guideAt(cursor);

                            // skip direction-12 guides
                            while(nextGuide != null && nextGuide.code == KNRGCode.KNRGCode_Direction_12.value.toShort()) {
                                nextGuide = route!!.guideAt(++cursor);
                            }

                            val nextDist = route!!.distanceTo(nextGuide!!)
                            var diff = route!!.polyline!!.polylineDist[route!!.guides!![cursor].link.cost] - route!!.polyline!!.polylineDist[route!!.guides!![goal].link.cost];
                            diff = if (diff <= predictDist) diff else predictDist

                            target_dist = nextDist - diff
                        }
                    }
                    else {
                        // Otherwise stop predictDist short of the goal. For example, goal at 5000,
                        // current 3000 and predict 266 give a target of 4734.
                        target_dist = goal_dist
                    }

                    val target_location = simulMatching!!.segmentAt(target_dist)!!
                    GuidanceActorLauncher.runWithGuidanceActor(SimulStepTask(this@KNSimulGuidance, target_location, 1000))
                }
            }
            else if (anAction == KNSimulAction.KNSimulAction_Previous) {
                // start becomes the guide before the current one and steps further back over
                // direction-12 guides, but never below index 0.
                start--;
                var _guide = route!!.guideAt(start);

                while (start > 0 && _guide != null && _guide.code == KNRGCode.KNRGCode_Direction_12.value.toShort()) {
                    start--;
                    _guide = route!!.guideAt(start);
                }

                var next = start - 1;
                var _nextGuide = route!!.guideAt(start);

                while (next > 0 && _nextGuide != null && _nextGuide.code == KNRGCode.KNRGCode_Direction_12.value.toShort()) {
                    next--;
                    _nextGuide = route!!.guideAt(next);
                }

                if (route!!.links!![kotlin.math.max(0, route!!.indexOfLink(_guide!!.link)-1)].roadType < 2) {
                    predictDist += 250;
                }
                else {
                    predictDist += 150;
                }

                var target_dist = route!!.distanceTo(_guide);
                var diff_length: Int;

                // When an earlier guide exists, the margin is capped at the polyline distance
                // between the two guides' link.width entries. At index 0 the cap instead uses the
                // guide's own link.width and link.cost entries.
                if(start > 0 && next >= 0) {
                    diff_length = route!!.polyline!!.polylineDist[route!!.guides!![start].link.width] - route!!.polyline!!.polylineDist[route!!.guides!![next].link.width];
                    if(diff_length <= predictDist) {
                        predictDist = diff_length;
                    }
                    target_dist -= predictDist;
                }
                else if(start >= 0 && next < 0) {
                    diff_length = route!!.polyline!!.polylineDist[route!!.guides!![start].link.width] - route!!.polyline!!.polylineDist[route!!.guides!![start].link.cost];
                    if(diff_length <= predictDist) {
                        predictDist = diff_length;
                    }
                    target_dist -= predictDist;
                }

                // Clamped so that jumping back near the route start never asks segmentAt for a
                // negative distance.
                if( target_dist < 0 ) {
                    target_dist = 0;
                }

                val _segment = simulMatching!!.segmentAt(target_dist)
                GuidanceActorLauncher.runWithGuidanceActor(SimulStepTask(this@KNSimulGuidance, _segment!!, 1000))
            }
        }

        if (wasSimul) {
            resumeSimul();
        }
    }

    /**
     * Jumps to a given distance along the route. Distances outside 0..totalDist are ignored, and a
     * negative pending time is passed on as 0.
     */
    fun jumpSimulWithLocation(aLocation: KNLocation, aPendingVoiceTime: Long ) {
        if (guidanceStatus == null) {
            return
        }
        val wasSimul: Boolean = isStartingSimulation

        if (isStartingSimulation) {
            pauseSimul()
        }

        synchronized(this) {
            if (aLocation.distFromS < 0 || aLocation.distFromS > route!!.totalDist) {
                return
            }

            val pendingTime = if (aPendingVoiceTime < 0) 0L else aPendingVoiceTime
            val segment = simulMatching!!.segmentAt(aLocation.distFromS)

            GuidanceActorLauncher.runWithGuidanceActor(SimulStepTask(this@KNSimulGuidance, segment!!, pendingTime))
        }

        if (wasSimul) {
            resumeSimul()
        }
    }

    /**
     * Jumps to a fraction of the total distance; for example, rate 0.25 on a 12000 route targets
     * segmentAt(3000). Rates outside 0..1 are ignored.
     */
    fun jumpSimulWithRate(aRate: Float) {
        if (guidanceStatus == null) {
            return
        }
        val wasSimul:Boolean = isStartingSimulation;

        if( isStartingSimulation ) {
            pauseSimul();
        }
        synchronized(this) {
            if (aRate < 0 || aRate > 1.0) {
                return
            }
            val segment = simulMatching!!.segmentAt((route!!.totalDist * aRate).toInt())

            GuidanceActorLauncher.runWithGuidanceActor(SimulStepTask(this@KNSimulGuidance, segment!!, 1000))
        }

        if( wasSimul ) {
            resumeSimul();
        }
    }

    /**
     * Cancels the repeating step timer but keeps simulMatching, so a later resume reuses it.
     */
    fun pauseSimul() {
        isStartingSimulation = false

        simulTimer?.cancel()
        simulTimer = null
    }

    /**
     * Does nothing without an active route. The timer null check stops a second resume from
     * scheduling a duplicate task.
     */
    fun resumeSimul() {
		if(guidanceStatus == null) return;

        isStartingSimulation = true
        if (simulTimer == null) {
            if (simulMatching == null) {
                simulMatching = RouteMapMatcher2(guidanceDataSource!!.route, null)
				simulMatching!!.segmentNear(0);
            }

            // Before the first tick, the last segment's matched GPS data is stamped with the
            // current time.
            val curVCoord: KNGPSData = simulMatching!!.segments.last().gpsMatched

            curVCoord.timestamp = Calendar.getInstance(Locale.getDefault())

            val stepTask = object : TimerTask() {
                override fun run() {
                    val segment = simulMatching!!.segmentNear(simulSpeed)

                    GuidanceActorLauncher.runWithGuidanceActor(SimulStepTask(this@KNSimulGuidance, segment!!, 0))
                }
            }
            simulTimer = stepTask
            // The first tick runs immediately and the rest follow every 500 ms. Each tick posts
            // its segment with a pending time of 0.
            guideTimer.schedule(stepTask, 0, 500)
        }
    }

    /**
     * Zero or negative speeds are ignored and the previous value is kept.
     */
    fun setSimulationSpeed(aSimulSpeed: Int) {
        if (aSimulSpeed > 0) {
            simulSpeed = aSimulSpeed
        }
    }

    /**
     * Mutes voice guidance for time ms: it stops current sound, parks the delegate and schedules a
     * task on guideTimer. A call while a pending timer exists cancels that timer and schedules
     * RestoreVoiceDelegateAltTask instead, so only the latest delay applies. Non-positive times do
     * nothing.
     */
    internal fun pendingVoiceGuideWithTime(time: Long) {
        if (time > 0) {
            try {
                KNSoundPlayer.stopAllSound()
            } catch (e: Exception) {
            }

            // The delegate is stashed only when non-null, so a repeat call while already muted
            // keeps the earlier stash instead of overwriting it with null.
            if (voiceGuideDelegate != null) {
                tempVoiceGuideDelegate = voiceGuideDelegate
                voiceGuideDelegate = null
            }

            if (voiceGuidePendingTimer == null) {
                val pendingTask = RestoreVoiceDelegateTask(this)
                voiceGuidePendingTimer = pendingTask
                guideTimer.schedule(pendingTask, time)
            } else {
                voiceGuidePendingTimer?.cancel()
                voiceGuidePendingTimer = null

                val pendingTask = RestoreVoiceDelegateAltTask(this)
                voiceGuidePendingTimer = pendingTask
                guideTimer.schedule(pendingTask, time)
            }
        }
    }


    /**
     * Builds the current location guide and hands it to the location delegate.
     * @param aRecalc marks the guide as a simulation jump
     */
    fun updateLocationGuide(aRecalc: Boolean) {
        if ( locationGuideDelegate != null && guidanceStatus != null) {
            // While matching is still in the Init state, the location carries no route. The same
            // location is passed to the guide twice, and the guide is delivered on the main
            // looper, where notifyLocationGuide rechecks the delegate.
            val curLoc: KNLocation = KNLocation(driveProgress!!.gpsMatched.pos, if (driveProgress!!.matchingSt == KNMapMatchingSt.KNMapMatchingSt_Init) (null) else (route), driveProgress!!.electDistFromS, driveProgress!!.electSectionIndex, driveProgress!!.electIdx);

            val locationGuide = KNGuide_Location(driveProgress!!.gpsOrigin, driveProgress!!.gpsMatched, curLoc, curLoc, null, null);
            locationGuide.isSimulationJump = aRecalc

            trip!!.setCurLocation(curLoc, driveProgress!!)

            //main thread send event
            Handler(Looper.getMainLooper()).post() { notifyLocationGuide(this@KNSimulGuidance, locationGuide) }
        }
    }

    /**
     * Start sequence written as a () -> Unit so startWithTrip can hand it to the guidance actor.
     * Starting the trip that is already attached does nothing.
     */
    class StartSimulTask(
        private val trip: KNTrip?,
        private val guidance: KNSimulGuidance,
        private val priority: KNRoutePriority,
        private val avoidOptions: Int
        ) : () -> Unit {

        override fun invoke() {
            startSimulation()
        }

        private fun startSimulation() {
            if (trip == null || guidance.trip != trip) {
                guidance.configManager.initialize(guidance.application, null)

                if (guidance.sndContainer == null) {
                    guidance.sndContainer = null
                }

                // The previous trip is torn down before the new one is attached: route state is
                // cleared, sound and GPS sources stop, the simulation matcher and timer are
                // dropped, and any stashed voice delegate is handed back.
                if (guidance.trip != null) {
                    guidance.initGuideWithRouteContainer(null)
                    guidance.trip = null

                    try {
                        KNSoundPlayer.stopAllSound()
                    } catch (e: Exception) {
                    }

                    KNSDK.sharedGpsManager()?.clearLocationSources()

                    guidance.simulMatching = null

                    guidance.pauseSimul()
                    guidance.simulTimer = null

                    if (guidance.voiceGuidePendingTimer != null) {
                        if (guidance.tempVoiceGuideDelegate != null) {
                            guidance.voiceGuideDelegate = guidance.tempVoiceGuideDelegate
                            guidance.tempVoiceGuideDelegate = null
                        }

                        guidance.voiceGuidePendingTimer?.cancel()
                    }
                    guidance.voiceGuidePendingTimer = null
                }

                if (trip != null) {
                    guidance.trip = trip
                    guidance.trip!!.setGuidance(guidance)
                    guidance.setGuideState(KNGuideState.KNGuideState_OnRouteGuide)

                    val routeMap = guidance.trip?.routes
                    if (routeMap != null && routeMap.isNotEmpty()) {
                        // Routes are keyed as p_<priority value>_<avoidOptions>; for example,
                        // priority value 1 with avoid options 4 gives p_1_4. If that route is
                        // missing or has no soundNames, the trip stays attached but no route is
                        // initialised.
                        val route: KNRoute? = guidance.trip!!.routes?.get("p_" + priority.value + "_" + avoidOptions);
                        if(route != null && !route.soundNames.isNullOrEmpty()) {
                            if (guidance.voiceGuideDelegate != null) {
                                // Random.nextInt(0, 2) yields 0 or 1, so the second id is either
                                // 900 or 10900. sndContainer is dereferenced with !! here.
                                val sndData = guidance.sndContainer!!.sndDataWithList(mutableListOf(3, 900 + Random.nextInt(0, 2) * 10000));
                                if (sndData != null) {
                                    val voiceGuide: KNGuide_Voice = KNGuide_Voice(KNVoiceCode.KNVoiceCode_StartGuide, KNVoiceDist.KNVoiceDist_None, null, sndData);
                                    guidance.playVoiceGuide(voiceGuide, true)
                                }
                            }

                            // Locks on the guidance, the same monitor the jump methods hold while
                            // computing their targets.
                            synchronized(guidance) {
                                guidance.initGuideWithRouteContainer(DualRouteMatcher(route, null, null))
                            }

                            if (guidance.guideStateDelegate != null) {
                                Handler(Looper.getMainLooper()).post() { notifyGuideStarted(guidance) }
                            }
                        }
                    }
                }
            }
        }

        companion object {
            private fun notifyGuideStarted(guidance: KNSimulGuidance) {
                // The delegate is checked again before the second callback because the first
                // callback may clear it.
                if (guidance.guideStateDelegate != null) {
                    guidance.guideStateDelegate!!.guidanceGuideStarted(guidance)
                }

                if (guidance.guideStateDelegate != null) {
                    guidance.guideStateDelegate!!.guidanceDidUpdateRoutes(guidance, guidance.routesOnGuide!!, guidance.multiRouteInfo)
                }
            }
        }
    }

    /**
     * Hands the whole start sequence to the guidance actor through StartSimulTask.
     */
    override fun startWithTrip(aTrip: KNTrip?, aPriority: KNRoutePriority, aAvoidOptions: Int) {
        GuidanceActorLauncher.runWithGuidanceActor(StartSimulTask(aTrip, this@KNSimulGuidance, aPriority, aAvoidOptions))
    }


    /**
     * Going to the background pauses a running simulation and records that it was running. Coming
     * back resumes only in that case.
     */
    override fun inBackground(aInBackground: Boolean) {
        if (aInBackground) {
            if (isStartingSimulation) {
                wasStartingSimulation = true
                pauseSimul()
            } else {
                wasStartingSimulation = false
            }
        } else {
            if (wasStartingSimulation) {
                resumeSimul()
            }
        }

    }

    override fun stop() {
        GuidanceActorLauncher.runWithGuidanceActor {
            // Guidance that is already in the Init state is left untouched. Otherwise route state,
            // sound, the matcher and the timers are cleared, any stashed voice delegate is handed
            // back, and speed returns to 60.
            if (guideState != KNGuideState.KNGuideState_Init) {
                setGuideState(KNGuideState.KNGuideState_Init)
                initGuideWithRouteContainer(null)
                trip = null

                try {
                    KNSoundPlayer.stopAllSound()
                } catch (e: Exception) {
                }
                simulMatching = null
                pauseSimul()

                if (voiceGuidePendingTimer != null) {
                    if (tempVoiceGuideDelegate != null) {
                        voiceGuideDelegate = tempVoiceGuideDelegate
                        tempVoiceGuideDelegate = null
                    }
                    voiceGuidePendingTimer?.cancel()
                }
                voiceGuidePendingTimer = null
                simulSpeed = 60
            }
        }
    }

    companion object {
        private fun notifyLocationGuide(guidance: KNSimulGuidance, locationGuide: KNGuide_Location) {
            if (guidance.locationGuideDelegate != null) {
                guidance.locationGuideDelegate!!.guidanceDidUpdateLocation(guidance, locationGuide)
            }
        }
    }
}
