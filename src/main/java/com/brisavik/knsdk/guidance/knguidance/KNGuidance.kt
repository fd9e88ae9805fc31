package com.brisavik.knsdk.guidance.knguidance

import android.app.Application
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsDataListener
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsManager
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData
import com.brisavik.knsdk.guidance.knguidance.citsguide.KNGuide_Cits
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.guidance.knguidance.routeguide.KNGuide_Route
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.guidance.knguidance.safetyguide.KNGuide_Safety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety_Section
import com.brisavik.knsdk.guidance.knsoundcontainer.KNSoundContainer
import com.brisavik.knsdk.resource.ResourceCache
import com.brisavik.knsdk.safety.SectionCameraObserver
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.mapmatching.RouteTracker
import com.brisavik.knsdk.mapmatching.SingleRouteMatcher
import com.brisavik.knsdk.route.GuideEntry
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.task.SessionHolder
import com.brisavik.knsdk.task.VoiceGuideItem
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.functions.Function3

open class KNGuidance(val application: Application) : KNCitsDataListener {

    var curGuidePoint: GuideEntry? = null
    var goalPoint: GuideEntry? = null
    /**
     * A TimerTask can be scheduled only once, so rescheduling location, route or CITS work needs a
     * new task in these fields.
     */
    var locationTimerTask: TimerTask? = null
    var routeTimerTask: TimerTask? = null
    var citsTimerTask: TimerTask? = null

    /**
     * Set membership uses equals, so a boxed Int 5 does not match a Long 5L.
     */
    var excludedSafeties: Set<Number>? = null
    var routeSections: List<VoiceGuideItem>? = null
    var citsManager: KNCitsManager? = null
    var networkLinkItems: ArrayList<Any?>? = null
    var linkKeyMap: Map<String, String>? = null

    var trip: KNTrip? = null
    var guidanceStatus: DualRouteMatcher? = null
    var guideOptions: SingleRouteMatcher? = null
    var soundContainer: KNSoundContainer? = null
    var guideStateDelegate: KNGuidance_GuideStateDelegate? = null
    var locationGuideDelegate: KNGuidance_LocationGuideDelegate? = null
    var routeGuideDelegate: KNGuidance_RouteGuideDelegate? = null
    var safetyGuideDelegate: KNGuidance_SafetyGuideDelegate? = null
    var citsGuideDelegate: KNGuidance_CitsGuideDelegate? = null
    var voiceGuideDelegate: KNGuidance_VoiceGuideDelegate? = null

    var safetySection: KNSafety_Section? = null
    var locationGuide: KNGuide_Location? = null
    var routeGuide: KNGuide_Route? = null
    var safetyGuide: KNGuide_Safety? = null
    var citsGuide: KNGuide_Cits? = null

    var routes: List<KNRoute>? = null
    var multiRouteInfo: KNMultiRouteInfo? = null

    var safeties: List<KNSafety>? = null
    var citsDataList: List<KNCitsData>? = null

    var gpsData: KNGPSData? = null
    var route: KNRoute? = null
    var guidanceDataSource: RouteTracker? = null
    var driveProgress: MatchingResult? = null
    var curLink: RouteLink? = null

    /**
     * Built with KNSDK.appContext at construction time, not with the application passed to this
     * class.
     */
    val resourceLoader = ResourceCache().apply {
        initialize(KNSDK.appContext, null)
    }

    var guideState: KNGuideState = KNGuideState.KNGuideState_Init
    var guideEnabled: Boolean = true
    var guideImgEnabled: Boolean = true
    var guideImgType: KNGuideImgType = KNGuideImgType.KNGuideImgType_DayLarge
    /**
     * Timer() starts its background thread as soon as this object is built, and it is not a daemon
     * thread, so it keeps running until guideTimer.cancel() is called.
     */
    val guideTimer = Timer()

    val pendingEvents = ArrayList<Any?>()

    // 가이드 빈도
    var directionFreqModeNormalWay = KNGuideFrequencyMode.KNGuideFrequencyMode_Always
    /**
     * Every mode starts at Always, and normal-road and highway modes are set separately.
     */
    var directionFreqModeHighWay = KNGuideFrequencyMode.KNGuideFrequencyMode_Always
    var safetyFreqModeNormalWay = KNGuideFrequencyMode.KNGuideFrequencyMode_Always
    var safetyFreqModeHighWay = KNGuideFrequencyMode.KNGuideFrequencyMode_Always

    /**
     * Returns false for every input until replaced, so no over-speed violation is reported by
     * default.
     */
    var judgeOverSpeedViolation: Function3<KNSafetyCode, Int, Int, Boolean> = { _, _, _ -> false }
    /**
     * Also false by default, so no over-speed alert fires until a caller supplies a rule.
     */
    var judgeOverSpeedAlert: (
        KNSafetyCode,
        Int,
        Int,
        Int,
        Boolean
    ) -> Boolean = { _, _, _, _, _ -> false }

    var guidanceDriveData : SessionHolder = SessionHolder()
    /**
     * Property initializers run top to bottom, so guidanceDriveData already exists here; replacing
     * guidanceDriveData later does not rebuild cacheWrapper.
     */
    var cacheWrapper : SectionCameraObserver = SectionCameraObserver(guidanceDriveData)

}
