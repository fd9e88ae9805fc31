/*
 * Each GPS or LTE fix is queued onto the guidance actor, where updateWithGpsData matches it on the
 * DualRouteMatcher held in guidanceStatus. It then moves the current link and guide points and
 * refreshes the route, safety, voice, CITS and location guides in a fixed order.
 * initGuideWithRouteContainer installs that shared state, or clears every field and timer when
 * given null, after which fixes run only safety guidance or nothing. Answers to traffic checks,
 * ETA refreshes and reroutes arrive on network threads and are posted back to the actor as task
 * objects, while the delegate calls made here are posted to the main looper. isRouteChecking keeps
 * a second route request from starting while one is pending.
 */
package com.brisavik.knsdk.guidance.knguidance

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNLogToTag
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KN_GW_URL_LOG_ROUTE_CANCEL
import com.brisavik.knsdk.KN_GW_URL_LOG_ROUTE_CHANGE
import com.brisavik.knsdk.KN_GW_URL_LOG_ROUTE_END
import com.brisavik.knsdk.KN_GW_URL_LOG_ROUTE_START
import com.brisavik.knsdk.KN_GW_URL_ROUTE_ETA
import com.brisavik.knsdk.KN_GW_URL_TRAFFIC_CHECK
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.gps.KNGPSReceiver
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.download2.GuidanceActorLauncher
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsManager
import com.brisavik.knsdk.guidance.knlteuploader.KNLTEReceiver
import com.brisavik.knsdk.guidance.knroutecontainer.KNMapMatchingSt
import com.brisavik.knsdk.guidance.knroutecontainer.KNRouteContainerMatchingResult
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.mapmatching.RouteTracker
import com.brisavik.knsdk.netclient.HttpRequests
import com.brisavik.knsdk.task.GuidanceAlertTask
import com.brisavik.knsdk.task.RouteCancelLogCallback
import com.brisavik.knsdk.task.RouteEtaRequestTask
import com.brisavik.knsdk.task.RouteStartLogCallback
import com.brisavik.knsdk.task.TrafficRouteCheckTask
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult
import org.json.JSONObject
import java.util.TimerTask

/**
 * The guidance of real driving: it receives GPS fixes from the GPS manager, matches them on the
 * routes of its trip (or guides safety items without a trip) and drives the route, safety, voice,
 * CITS and location guides. Leaving the route asks for a new route, and reaching the goal ends
 * the guide. Every step runs on the guidance actor.
 */
class KNDriveGuidance(application: Application) : KNGuidance(application), KNGPSReceiver, KNLTEReceiver {
    /**
     * While true, requestOutOfRouteReroute does not tell the delegate about leaving the route
     * again; stop resets it to false.
     */
    var isOutOfRouteNotified = false
    var isGpsConnectedNotified = false
    /**
     * Shared guard of checkTrafficRoute and requestOutOfRouteReroute: while it is true, neither
     * sends a request. stop resets it.
     */
    var isRouteChecking = false
    /**
     * Pending tasks on guideTimer: a one-shot traffic check, a one-shot ETA refresh and the
     * repeating over-speed alert. Each is cancelled before it is replaced and again when guidance
     * is cleared.
     */
    private var dynamicTimerTask: TimerTask? = null
    private var etaTimerTask: TimerTask? = null
    /**
     * Non-null exactly while the over-speed alert repeats; alertOverSpeed reads this as its
     * current state.
     */
    private var alertTask: TimerTask? = null

    /**
     * Fixes arrive on the GPS manager's thread and are queued, so the step runs on the guidance
     * actor along with the other guidance state changes.
     */
    override fun didReceiveGpsData(gpsData: KNGPSData) {
        GuidanceActorLauncher.runWithGuidanceActor { updateWithGpsData(gpsData) }
    }

    /**
     * LTE positions take the same path as GPS fixes.
     */
    override fun didReceiveLteData(aLteData: KNGPSData) = didReceiveGpsData(aLteData)

    /**
     * One guidance step for one fix. Nothing is guided while guideEnabled is false.
     */
    internal fun updateWithGpsData(aGpsData: KNGPSData) {
        // The fix is stored even while guidance is disabled, so the latest position stays
        // available.
        gpsData = aGpsData
        if (!guideEnabled) return
        val status = guidanceStatus
        // With no route container only a safety guide runs, without any matching; in any other
        // state the fix does nothing more.
        if (status == null) {
            if (guideState == KNGuideState.KNGuideState_OnSafetyGuide) {
                updateSafeties(false) { alertOverSpeed(it) }
                processVoiceQueue()
                refreshLocationGuide()
            }
            return
        }
        // When match drops or swaps the secondary route, the guides are rebuilt on the container's
        // new primary route without dropping the guides shown so far.
        val matchResult = status.match(aGpsData)
        if (matchResult == KNRouteContainerMatchingResult.KNRouteContainerMatchingResult_RouteChanged ||
            matchResult == KNRouteContainerMatchingResult.KNRouteContainerMatchingResult_RouteSelected) {
            initGuideWithRouteContainer(status, false)
            // routesOnGuide is read on the actor and captured before posting, so the main thread
            // receives this step's value; it must be non-null at this point.
            guideStateDelegate?.let { delegate ->
                val routesOnGuide = routesOnGuide!!
                Handler(Looper.getMainLooper()).post { delegate.guidanceDidUpdateRoutes(this, routesOnGuide, multiRouteInfo) }
            }
        }
        // The previous progress is kept to detect a move backwards along the route.
        val oldPos = driveProgress
        // With no match yet on the primary matcher, the step ends here and the guides stay as they
        // were.
        moveTo(status.primaryMatcher.lastSegment ?: return)
        val progress = driveProgress!!
        when (progress.matchingSt) {
            // Leaving the route asks for a new route, but the guides below are still updated for
            // this fix.
            KNMapMatchingSt.KNMapMatchingSt_OutOfRoute -> requestOutOfRouteReroute()
            KNMapMatchingSt.KNMapMatchingSt_Arrived -> {
                // Arrival ends the guide and clears the guidance state inside arrive, so nothing
                // more runs for this fix.
                arrive()
                return
            }
            else -> {}
        }
        // Moving back on the route rebuilds the voice guides ahead.
        if (oldPos != null && oldPos.electDistFromS > progress.electDistFromS) {
            // For example, 1200 on the last step and 1150 now rebuilds them, while an equal or
            // larger distance keeps the current voice guides.
            buildVoiceGuides()
        }
        updateGuide(false)
        updateSafeties(false) { alertOverSpeed(it) }
        processVoiceQueue()
        // CITS items are matched against the primary matcher before the CITS guide is refreshed
        // from them.
        citsManager?.update(status.primaryMatcher)
        updateCitsGuide(false)
        refreshLocationGuide()
    }

    /**
     * The over-speed alert sound repeats every second while a speed camera or section judges a
     * violation, and stops when it no longer does.
     */
    private fun alertOverSpeed(aViolation: Boolean) {
        // Nothing happens when the wanted state equals the running one, so repeated true calls
        // keep a single alert task.
        if (aViolation == (alertTask != null)) return
        alertTask?.cancel()
        // The new task starts at once and repeats every 1000 ms until it is cancelled.
        alertTask = if (aViolation) GuidanceAlertTask(this).also { guideTimer.schedule(it, 0, 1000) } else null
    }

    /**
     * Takes a matching result as the current position: link, guide point and the next guide
     * point that is not a Direction_12 entry.
     */
    private fun moveTo(aProgress: com.brisavik.knsdk.mapmatching.MatchingResult) {
        // route must already be set: its links are indexed by electRouteDist and its guides by
        // electSectionIndex.
        driveProgress = aProgress
        curLink = route!!.links!![aProgress.electRouteDist]
        curGuidePoint = route!!.guides!![aProgress.electSectionIndex]
        // goalPoint starts at the current guide point and skips past consecutive Direction_12
        // entries. For example, if entries 4 and 5 are Direction_12 and entry 6 is not, goalPoint
        // becomes entry 6. The loop stops when guideAt returns null.
        goalPoint = curGuidePoint
        var goalIndex = route!!.indexOfGuide(goalPoint)
        while (goalPoint != null && goalPoint!!.code == KNRGCode.KNRGCode_Direction_12.value.toShort()) {
            goalPoint = route!!.guideAt(++goalIndex)
        }
    }

    /**
     * Sets up guidance on the routes of aRoutes, or clears it when aRoutes is null. aResetGuides
     * drops the route, safety and CITS guides shown so far, so they are published anew.
     */
    fun initGuideWithRouteContainer(aRoutes: DualRouteMatcher?, aResetGuides: Boolean) {
        // The guides are dropped on a reset or a teardown, so the next update publishes them
        // afresh.
        if (aResetGuides || aRoutes == null) {
            routeGuide = null
            safetyGuide = null
            citsGuide = null
            locationGuide = null
        }
        // Teardown stops the alert and every timer, stops and drops the CITS manager, and clears
        // every route and position field, so later fixes find no container.
        if (aRoutes == null) {
            alertOverSpeed(false)
            dynamicTimerTask?.cancel()
            dynamicTimerTask = null
            etaTimerTask?.cancel()
            etaTimerTask = null
            citsTimerTask?.cancel()
            citsTimerTask = null
            citsManager?.stop()
            citsManager = null
            citsDataList = null
            guidanceStatus = null
            guidanceDataSource = null
            route = null
            routes = null
            routeSections = null
            multiRouteInfo = null
            driveProgress = null
            curLink = null
            curGuidePoint = null
            goalPoint = null
            safetySection = null
            // The trip loses its current route, and route simulation, when it is on, is given no
            // matcher.
            trip?.setCurRoute(null)
            if (KNSDK.routeSimul) KNSDK.sharedGpsManager()?.startRouteSimulation(null)
            return
        }
        // Order matters here: route and guidanceDataSource must be set before moveTo, because
        // moveTo indexes route's links and guides.
        guidanceStatus = aRoutes
        routes = aRoutes.getRoutes()
        route = aRoutes.primaryRoute
        guidanceDataSource = aRoutes.primaryMatcher
        trip?.setCurRoute(aRoutes.primaryRoute)
        // With route simulation on, the GPS manager drives simulated fixes along the new route.
        if (KNSDK.routeSimul) KNSDK.sharedGpsManager()?.startRouteSimulation(aRoutes.primaryMatcher)
        // The primary matcher must already hold a match; otherwise this throws.
        moveTo(aRoutes.primaryMatcher.lastSegment!!)
        buildVoiceGuides()
        // The CITS manager is created once and kept across route changes, and only the teardown
        // above stops it; its data is reloaded for each new route.
        if (citsManager == null) {
            citsManager = KNCitsManager().also { it.startWithListener(this) }
            citsDataList = ArrayList()
        }
        reloadCitsData()
        // Passes true here, while the per-fix steps pass false.
        updateGuide(true)
    }

    fun setGuideStateWithRemoveSimulGuidance(aState: KNGuideState) {
        // Any shared simulated guidance is removed before the state changes.
        KNSDK.removeSharedSimulGuidance()
        setGuideState(aState)
    }

    /**
     * Safety guidance has no trip: safety items come from the network link manager.
     */
    fun initSafetyMode() {
        // Clears route guidance first, then drops the safety data, so nothing from the route is
        // kept.
        initGuideWithRouteContainer(null, true)
        safeties = null
        networkLinkItems = null
    }

    fun setDynamicTimerWithTimeInterval(aSeconds: Int) {
        dynamicTimerTask?.cancel()
        // One-shot: the check fires once, aSeconds later, and calling again restarts the wait; for
        // example, 60 schedules it 60000 ms ahead.
        dynamicTimerTask = TrafficRouteCheckTask(this).also { guideTimer.schedule(it, aSeconds * 1000L) }
    }

    fun setEtaRefreshTimeInterval() {
        etaTimerTask?.cancel()
        // Falls back to 300 seconds when there is no configuration, which gives a 300000 ms delay;
        // the refresh fires once.
        val seconds = KNSDK.configuration?.etaIntervalSec ?: 300
        etaTimerTask = RouteEtaRequestTask(this).also { guideTimer.schedule(it, seconds * 1000L) }
    }

    /**
     * Asks the gateway whether traffic calls for a new route; RerouteRetryAction takes the answer.
     */
    fun checkTrafficRoute() {
        val curTrip = trip ?: return
        val curRoute = route ?: return
        // Does nothing while a route request is still pending.
        if (isRouteChecking) return
        isRouteChecking = true
        guideStateDelegate?.let { delegate -> Handler(Looper.getMainLooper()).post { delegate.guidanceCheckingRouteChange(this) } }
        // The answer arrives on the network client's thread and is handed back to the guidance
        // actor.
        postToGateway(KN_GW_URL_TRAFFIC_CHECK, routeBody(curRoute)) { body, error ->
            GuidanceActorLauncher.runWithGuidanceActor(RerouteRetryAction(error, body, this, curRoute, curTrip))
        }
    }

    /**
     * Asks the gateway for fresh route links of the routes on guide; RouteLinkApplier merges them.
     */
    fun requestRouteEta() {
        val curRoute = route ?: return
        postToGateway(KN_GW_URL_ROUTE_ETA, routeBody(curRoute)) { body, error ->
            GuidanceActorLauncher.runWithGuidanceActor(RouteLinkApplier(error, body, this))
        }
    }

    /**
     * Leaving the route is told to the delegate once, and a new route is asked for from here.
     */
    private fun requestOutOfRouteReroute() {
        // Without a trip or a route on guide, no new route is asked for.
        val curTrip = trip ?: return
        val curRoute = route ?: return
        if (isRouteChecking) return
        isRouteChecking = true
        if (!isOutOfRouteNotified) {
            guideStateDelegate?.let { delegate -> Handler(Looper.getMainLooper()).post { delegate.guidanceOutOfRoute(this) } }
        }
        // Asks for a new route with the current priority, which must be non-null, and the current
        // avoid options, tagged DEVIATION; OutOfRouteTask handles the result on the actor.
        curTrip.routeWithPriority(curRoute.priority!!, curRoute.avoidOptions, true, "DEVIATION", false) { error: KNError?, newRoutes: List<KNRoute>?, joinResult: KNRouteJoinResult ->
            GuidanceActorLauncher.runWithGuidanceActor(OutOfRouteTask(this, curTrip, error, newRoutes, joinResult))
        }
    }

    private fun arrive() {
        // A final update shows the arrival before everything is cleared.
        updateGuide(false)
        processVoiceQueue()
        refreshLocationGuide()
        // Logging must come before the teardown and trip = null, because the log body reads
        // guidanceDataSource and the trip's transId.
        logRoute(KN_GW_URL_LOG_ROUTE_END, guidanceDataSource, 0, LogRouteEnd)
        setGuideState(KNGuideState.KNGuideState_Init)
        initGuideWithRouteContainer(null, false)
        trip = null
        // GPS updates stop for this guidance, and the delegate hears of the end on the main
        // looper.
        KNSDK.sharedGpsManager()?.stopUpdate(this)
        guideStateDelegate?.let { delegate -> Handler(Looper.getMainLooper()).post { delegate.guidanceGuideEnded(this) } }
    }

    fun logRouteStart() = logRoute(KN_GW_URL_LOG_ROUTE_START, guidanceDataSource, 0, RouteStartLogCallback)

    fun logRouteCancel() = logRoute(KN_GW_URL_LOG_ROUTE_CANCEL, guidanceDataSource, 0, RouteCancelLogCallback)

    fun logRouteChange(aFrom: RouteTracker?, aTo: RouteTracker?, aReason: Int) {
        logRoute(KN_GW_URL_LOG_ROUTE_CHANGE, aTo, aReason, LogRouteChange, aFrom)
    }

    fun sendRouteDeviationAnalytixLogData(aFrom: RouteTracker?, aTo: RouteTracker?) {
        // Only writes a local log line under the checkin tag; nothing is sent.
        KNLogToTag("checkin", "===> deviation : ${aFrom?.route?.drkey}(${aFrom?.lastSegment?.electDistFromS}) -> ${aTo?.route?.drkey}(${aTo?.lastSegment?.electDistFromS})")
    }

    private fun logRoute(aPath: String, aTracker: RouteTracker?, aReason: Int, aCallback: (ByteArray?, KNError?) -> Unit, aFrom: RouteTracker? = null) {
        // dist is the tracker's last electDistFromS, or 0 without a match. JSONObject.put removes
        // a key whose value is null, so an absent tracker or trip leaves those keys out.
        val body = JSONObject().put("trans_id", trip?.transId).put("reason", aReason)
            .put("drkey", aTracker?.route?.drkey).put("dist", aTracker?.lastSegment?.electDistFromS ?: 0)
            .put("from_drkey", aFrom?.route?.drkey)
        postToGateway(aPath, body, aCallback)
    }

    private fun routeBody(aRoute: KNRoute): JSONObject = JSONObject().put("trans_id", trip?.transId)
        .put("drkey", aRoute.drkey).put("dist", driveProgress?.electDistFromS ?: 0)

    private fun postToGateway(aPath: String, aBody: JSONObject, aCallback: (ByteArray?, KNError?) -> Unit) {
        // The gateway URL is built from aPath, and aCallback receives either the response bytes or
        // an error.
        KNAbsRetrofitClient.startPost(HttpRequests.createPacketRequestWithCallback(KNGetUrlForGWServer(aPath), aBody, aCallback))
    }

    override fun startWithTrip(aTrip: KNTrip?, aPriority: KNRoutePriority, aAvoidOptions: Int) {
        // Starting is queued on the actor like every other step; StartGuideTask does the work.
        GuidanceActorLauncher.runWithGuidanceActor(StartGuideTask(aTrip, this, aPriority, aAvoidOptions))
    }

    override fun stop() {
        GuidanceActorLauncher.runWithGuidanceActor {
            // A stop while already in Init does nothing, so a second stop has no effect.
            if (guideState != KNGuideState.KNGuideState_Init) {
                // A cancel is logged only when a route container is on guide, and before it is
                // cleared.
                if (guidanceStatus != null) logRouteCancel()
                setGuideState(KNGuideState.KNGuideState_Init)
                initGuideWithRouteContainer(null, true)
                trip = null
                isOutOfRouteNotified = false
                isRouteChecking = false
                KNSDK.sharedGpsManager()?.stopUpdate(this)
                try {
                    KNSoundPlayer.stopAllSound()
                } catch (e: Exception) {
                }
            }
        }
    }
}
