/*
 * Turns a finished route search for a trip into active guidance. A result whose trip no longer
 * equals the guidance's current trip is dropped. A search error is only reported to the state
 * delegate on the main thread. Otherwise the first one or two routes feed a DualRouteMatcher, and
 * timers are set. The start or continuation is then logged, GPS updates are requested, delegates
 * are told on the main thread, and a start voice cue plays.
 */
package com.brisavik.knsdk.guidance.knguidance

import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlin.random.Random

/**
 * @suppress
 */
internal class GuideStartTask(
    private val guidance: KNDriveGuidance,
    private val trip: KNTrip?,
    private val error: KNError?,
    private val routes: List<KNRoute>?
) : () -> Unit {

    override fun invoke() {
        // Results arriving after the trip was cleared or replaced are discarded silently, without
        // any delegate call.
        if (guidance.trip == null || guidance.trip != trip) return

        if (error != null) {
            guidance.guideStateDelegate?.run {
                Handler(Looper.getMainLooper()).post {
                    guidanceRouteUnchangedWithError(guidance, error)
                }
            }

            return
        }

        // With no error but no routes, nothing is started and no delegate is called.
        if (routes.isNullOrEmpty()) return

        val route = routes[0]
        // The first route is primary and the second, if any, is the alternate. With three routes,
        // only the first two are used.
        val guideRoute2 = if (routes.size > 1) routes[1] else null
        guidance.initGuideWithRouteContainer(
            DualRouteMatcher(route, guideRoute2, null),
            true
        )
        guidance.setDynamicTimerWithTimeInterval(300)
        guidance.setEtaRefreshTimeInterval()

        // A deserialized trip is logged as a route change with the GuideContinued reason instead
        // of as a fresh route start.
        if (guidance.trip!!.deSerialized) {
            guidance.logRouteChange(
                null,
                guidance.guidanceDataSource,
                KNGuideRouteChangeReason.KNGuideRouteChangeReason_GuideContinued.value
            )
        } else {
            guidance.logRouteStart()
        }

        KNSDK.sharedGpsManager()?.requestUpdate(guidance)
        guidance.guideStateDelegate?.run {
            // These are read on the calling thread before posting, so the callbacks get the values
            // set by initGuideWithRouteContainer. The !! throws if routesOnGuide was left null.
            val routesOnGuide = guidance.routesOnGuide!!
            val multiRouteInfo = guidance.multiRouteInfo
            Handler(Looper.getMainLooper()).post {
                guidanceGuideStarted(guidance)
                guidanceDidUpdateRoutes(guidance, routesOnGuide, multiRouteInfo)
            }
        }

        if (guidance.voiceGuideDelegate != null) {
            // sound ids: 3, then 900 or 10900 picked at random
            val svList = guidance.sndContainer!!.sndDataWithList(
                mutableListOf(
                    3,
                    Random.nextInt(0, 2) * 10000 + 900
                )
            )
            // If no sound data matches the ids, the start cue is skipped.
            if (svList != null) {
                val guideVoice = KNGuide_Voice(
                    KNVoiceCode.KNVoiceCode_StartGuide,
                    KNVoiceDist.KNVoiceDist_None,
                    null,
                    svList
                )
                guidance.playVoiceGuide(guideVoice, true)
            }
        }
    }
}
