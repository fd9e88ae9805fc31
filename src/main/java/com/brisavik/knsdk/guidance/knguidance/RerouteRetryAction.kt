/*
 * Decides, from the server's answer to a reroute check, whether to request a new route. An error,
 * or a JSON body with "reroute" true, starts routeWithPriority on the current trip. The result of
 * that request goes through RouteRequestCallback to RerouteCompletion on the guidance actor.
 * Otherwise it ends the check itself: it reports "unchanged", plays a voice prompt, restarts the
 * dynamic timer and requests an ETA. An IntRef carries the retry interval from this response to
 * whichever path restarts the timer.
 */
package com.brisavik.knsdk.guidance.knguidance

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.codec.JsonUtils2
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.download2.GuidanceActorLauncher
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteJoinResult
import kotlin.jvm.internal.Ref
import kotlin.random.Random

/**
 * Holds one reroute-check response together with the route and trip it was made for.
 */
internal class RerouteRetryAction(
    private val error: KNError?,
    private val body: ByteArray?,
    private val guidance: KNDriveGuidance,
    private val route: KNRoute,
    private val trip: KNTrip
) : Function0<Unit> {
    override fun invoke() {
        handleRerouteResponse()
    }

    private fun handleRerouteResponse() {
        // A mutable IntRef lets the interval parsed here reach RerouteCompletion through the
        // callback; it defaults to 300.
        val timeIntervalRef = Ref.IntRef()
        timeIntervalRef.element = 300
        val shouldReroute = when {
            // A failed check still triggers a reroute, using the default interval of 300.
            this.error != null -> {
                timeIntervalRef.element = 300
                true
            }

            this.body != null -> {
                val data = this.body
                val json = JsonUtils2.bytesToJSONObject(
                    data
                )
                when {
                    json != null -> {
                        // optInt gives 0 when "retry_time" is absent, and optBoolean gives false
                        // when "reroute" is absent. For example, {"reroute":true,"retry_time":120}
                        // reroutes and later restarts the timer with 120.
                        timeIntervalRef.element = json.optInt("retry_time")
                        json.optBoolean("reroute")
                    }

                    else -> false
                }
            }

            else -> false
        }
        if (shouldReroute) {
            val guidanceController = this.guidance
            // If guidance has no current trip, no request is made and nothing else runs.
            val currentTrip = guidanceController.trip ?: return
            // The new request reuses the checked route's priority, which must be non-null, and its
            // avoid options.
            val routePriority = route.priority!!
            currentTrip.routeWithPriority(
                routePriority,
                route.avoidOptions,
                false,
                "TRAFFIC",
                false,
                RouteRequestCallback(
                    guidance = guidanceController,
                    trip = this@RerouteRetryAction.trip,
                    timeIntervalRef = timeIntervalRef
                )
            )
        } else {
            // This branch is reached when there is no error and either no body, an unparsable
            // body, or "reroute" false or absent.
            val driveGuidance = this.guidance
            driveGuidance.isRouteChecking = false
            driveGuidance.guideStateDelegate
                ?.let { delegate ->
                    Handler(Looper.getMainLooper())
                        .post {
                            notifyRouteUnchanged(
                                delegate = delegate,
                                guidance = driveGuidance
                            )
                        }
                }
            if (driveGuidance.voiceGuideDelegate != null) {
                val sndContainer = driveGuidance.sndContainer!!
                // Each sound code has two variants 10000 apart; one is picked at random.
                val index = Random.nextInt(from = 0, until = 2)
                // Gives 905 or 10905. A missing sound is skipped here, and the timer and ETA steps
                // still run.
                val sndDataWithCode = sndContainer.sndDataWithCode(index * 10000 + 905)
                if (sndDataWithCode != null) {
                    driveGuidance.playVoiceGuide(
                        KNGuide_Voice(
                            KNVoiceCode.KNVoiceCode_RouteUnchanged,
                            KNVoiceDist.KNVoiceDist_None,
                            "TRAFFIC",
                            sndDataWithCode
                        ),
                        true
                    )
                }
            }
            // Gets 300 if the body was missing or not JSON, and otherwise the parsed retry_time,
            // which is 0 when absent.
            driveGuidance.setDynamicTimerWithTimeInterval(timeIntervalRef.element)
            driveGuidance.requestRouteEta()
        }
    }

    private companion object {
        private fun notifyRouteUnchanged(
            delegate: KNGuidance_GuideStateDelegate,
            guidance: KNDriveGuidance
        ) {
            delegate.guidanceRouteUnchanged(
                guidance
            )
        }
    }

    /**
     * Adapts the three-argument route request callback to a RerouteCompletion, carrying over the
     * guidance, the requesting trip and the shared interval.
     */
    private class RouteRequestCallback(
        private val guidance: KNDriveGuidance,
        private val trip: KNTrip,
        private val timeIntervalRef: Ref.IntRef
    ) : Function3<KNError?, List<KNRoute>?, KNRouteJoinResult, Unit> {
        override fun invoke(
            error: KNError?,
            routes: List<KNRoute>?,
            joinResult: KNRouteJoinResult
        ) {
            // The route result is not applied here; it is handed to the guidance actor runner as a
            // RerouteCompletion.
            GuidanceActorLauncher.runWithGuidanceActor(
                RerouteCompletion(
                    guidance = this@RouteRequestCallback.guidance,
                    trip = this@RouteRequestCallback.trip,
                    error = error,
                    routes = routes,
                    joinResult = joinResult,
                    timeIntervalRef = this@RouteRequestCallback.timeIntervalRef
                )
            )
        }
    }
}
