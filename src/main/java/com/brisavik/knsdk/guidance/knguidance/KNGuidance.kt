/*
 * Turns a guided route and its map-matching state into the guide objects and voice prompts of a
 * navigation session. It then hands them to the location, route, safety, CITS and voice delegates.
 * Several methods run in one of two modes. When guidanceStatus is set, they work from the route:
 * buildVoiceGuides fills the routeSections queue, processVoiceQueue plays from it, and updateGuide
 * and updateSafeties read route links and entries at positions taken from driveProgress. When it
 * is null, they work from the shared network link manager and the safety voice trackers that
 * updateSafeties keeps in networkLinkItems. Voice output is built as lists of integer sound codes
 * and loaded sound data, turned into audio by the sound container and played on the main looper,
 * where all delegate callbacks are also posted. CITS data is shared between threads by
 * synchronizing on citsDataList, and dealloc releases all state and stops guideTimer.
 */
package com.brisavik.knsdk.guidance.knguidance

import android.app.Application
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.KNCarType
import com.brisavik.knsdk.KNDirNameType
import com.brisavik.knsdk.KNLocationType
import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNRoadType
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KNSafetyZoneType
import com.brisavik.knsdk.R
import com.brisavik.knsdk.checkStraightnessWithRGCode
import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.category.toInt
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.knnetworklinkmanager.objects.KNNLSafetyVoiceStatus
import com.brisavik.knsdk.common.knnetworklinkmanager.objects.KNNLSafeyStatus
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsDataListener
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsManager
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsDataState
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsDataType
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_Accident
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_Emergency
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_TrafSignal
import com.brisavik.knsdk.guidance.knguidance.citsguide.KNGuide_Cits
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCitsType
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_Accident
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_Emergency
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_TrafSignal
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.guidance.knguidance.routeguide.KNGuide_Route
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNBusLane
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNDirection
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_IC
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_JC
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_RA
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_SA
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHighwayRG_TG
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHipassInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNImageDirection
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNLane
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNRoadEvent
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNSafetyZone
import com.brisavik.knsdk.guidance.knguidance.safetyguide.KNGuide_Safety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyType
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety_Camera
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety_Section
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.safetyWithNetworkLinkSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.safetyWithRouteSafety
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.guidance.knresourceloader.KNResourceType
import com.brisavik.knsdk.guidance.knroutecontainer.KNMapMatchingSt
import com.brisavik.knsdk.guidance.knsoundcontainer.KNSoundContainer
import com.brisavik.knsdk.guidance.knsoundcontainer.KNVoiceGenderType
import com.brisavik.knsdk.guidance.knsoundcontainer.KNVoiceLangType
import com.brisavik.knsdk.link.SafetyRouteLink
import com.brisavik.knsdk.link.SafetySectionUpdate
import com.brisavik.knsdk.link.SafetyVoiceTracker
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.mapmatching.RouteTracker
import com.brisavik.knsdk.mapmatching.SingleRouteMatcher
import com.brisavik.knsdk.resource.ResourceCache
import com.brisavik.knsdk.route.GuideEntry
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.route.RouteNotice
import com.brisavik.knsdk.route.SafetyZoneSection
import com.brisavik.knsdk.route.SectionTimes
import com.brisavik.knsdk.safety.SectionCameraObserver
import com.brisavik.knsdk.task.IntListUtil
import com.brisavik.knsdk.task.SafetyVoiceGuideItem
import com.brisavik.knsdk.task.SessionHolder
import com.brisavik.knsdk.task.SoundInfoVoiceGuideItem
import com.brisavik.knsdk.task.TurnVoiceGuideItem
import com.brisavik.knsdk.task.VoiceGuideItem
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteSource
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.concurrent.withLock
import kotlin.math.abs
import kotlin.math.max
import kotlin.random.Random

/**
 * Declared open so a subclass can supply startWithTrip, stop, inBackground and a reacting
 * setGuideState, which are empty or only store a value here. As a KNCitsDataListener it receives
 * CITS updates through citsDataUpdated, which feeds the list that updateCitsGuide later reads.
 */
open class KNGuidance(val application: Application) : KNCitsDataListener {

    /**
     * Guide entry treated as the next one to reach. buildVoiceGuides, playGuidanceAlerts and the
     * image and lane searches in updateGuide start scanning at its index, and processVoiceQueue
     * drops turn prompts whose entry lies before it. getPrimaryRouteState returns it.
     */
    var curGuidePoint: GuideEntry? = null
    /**
     * Guide entry whose index becomes curDirGuidePoint in updateGuide and from which curDirection
     * is built. It is written only through setSecondaryRouteState and read by
     * getSecondaryRouteState, and updateGuide dereferences it with !!, so it must be set before
     * that call.
     */
    var goalPoint: GuideEntry? = null
    /**
     * Tasks scheduled on guideTimer. dealloc cancels all three before dropping them, while
     * clearRouteTimer and clearEventTimer only drop the references to locationTimerTask and
     * routeTimerTask, leaving any scheduled run in place.
     */
    var locationTimerTask: TimerTask? = null
    var routeTimerTask: TimerTask? = null
    var citsTimerTask: TimerTask? = null

    /**
     * Safety type codes to leave out of the safety guide. The setter converts every element to
     * Short because updateSafeties tests Short codes with contains. A boxed Integer never equals a
     * boxed Short, so a set of Ints stored as given would match nothing. Assigning null keeps
     * null, which disables the filter.
     */
    var excludedSafeties: Set<Number>? = null
        set(value) {
            field = value?.map { it.toShort() }?.toSet()
        }
    /**
     * Queue of pending voice prompts, sorted by distFromStart. buildVoiceGuides replaces it as a
     * whole, and processVoiceQueue removes entries from the head as they are played or discarded,
     * so its head is the next prompt to consider.
     */
    var routeSections: MutableList<VoiceGuideItem>? = null
    /**
     * Source of CITS data for this guidance; reloadCitsData passes it the current route and
     * currentCitsManager returns it.
     */
    internal var citsManager: KNCitsManager? = null
    /**
     * Network-link safety trackers from the last pass of updateSafeties without route guidance,
     * refilled in place there and read by processVoiceQueue in the same mode to decide which
     * safety voices to play.
     */
    internal var networkLinkItems: ArrayList<SafetyVoiceTracker>? = null
    /**
     * Maps a tracker's safetyData.timestamp, formatted with %d, to the hash code of the player
     * started for it, also as text. processVoiceQueue writes it, and updateSafeties compares its
     * keys with the current trackers to fill pendingEvents.
     */
    var linkKeyMap: MutableMap<String, String>? = null

    /**
     * Trip that receives the current route location in refreshLocationGuide and supplies the car
     * type that decides whether buildVoiceGuides adds Hipass prompts at tollgates.
     */
    var trip: KNTrip? = null
    /**
     * A non-null value switches refreshLocationGuide, processVoiceQueue, buildVoiceGuides,
     * playGuidanceAlerts, updateGuide and updateSafeties into route mode. It also provides the
     * primary and secondary matchers and primaryRange, the branch used for multi-route prompts.
     */
    var guidanceStatus: DualRouteMatcher? = null
    /**
     * Single-route matcher whose last matched segment yields locationOnOriginRoute in
     * refreshLocationGuide, the location used for indoor positions; getSecondaryLocationState
     * returns it.
     */
    var guideOptions: SingleRouteMatcher? = null
    /**
     * Backing field of sndContainer. Much of the voice code reads it with !!, so it must be
     * assigned through sndContainer before voice prompts are built or played.
     */
    internal var soundContainer: KNSoundContainer? = null
    /**
     * The location, route, safety, CITS and voice update methods skip their work when their
     * delegate is null, and dealloc clears every delegate.
     */
    var guideStateDelegate: KNGuidance_GuideStateDelegate? = null
    var locationGuideDelegate: KNGuidance_LocationGuideDelegate? = null
    var routeGuideDelegate: KNGuidance_RouteGuideDelegate? = null
    var safetyGuideDelegate: KNGuidance_SafetyGuideDelegate? = null
    var citsGuideDelegate: KNGuidance_CitsGuideDelegate? = null
    var voiceGuideDelegate: KNGuidance_VoiceGuideDelegate? = null

    /** 현재 구간단속 정보. */
    var safetySection: KNSafety_Section? = null
    /**
     * Latest location guide built by refreshLocationGuide and passed to locationGuideDelegate;
     * clearLocationGuide drops it.
     */
    var locationGuide: KNGuide_Location? = null
    /**
     * Last published route guide. updateGuide compares each of its parts with the newly found
     * point and reuses an unchanged part's object, publishing a new KNGuide_Route only when some
     * part appeared, changed or went away.
     */
    var routeGuide: KNGuide_Route? = null
    /** 현재 안내 중인 안전운전 정보. */
    var safetyGuide: KNGuide_Safety? = null
    /**
     * Last published CITS guide. updateCitsGuide reuses its KNCits objects whose hashKey matches
     * incoming data and compares its size to decide whether to publish again.
     */
    var citsGuide: KNGuide_Cits? = null

    var routes: List<KNRoute>? = null   // 현재 가이드되고 있는 경로의 배열.
    /**
     * When non-null, updateGuide publishes it as the multi-route guide while the branch link at
     * primaryRange.from is close enough ahead.
     */
    var multiRouteInfo: KNMultiRouteInfo? = null

    var safeties: List<KNSafety>? = null            // 주변 안전운전 '섹션'들
    /**
     * Shared by citsDataUpdated and updateCitsGuide, which both synchronize on this list. While it
     * is null, incoming CITS data is ignored and no CITS guide is built.
     */
    var citsDataList: MutableList<KNCitsData>? = null

    /** 가이드를 수행하는 데 필요한 정보를 갖고 있는 GPS 데이터 레퍼런스. */
    var gpsData: KNGPSData? = null
    /**
     * Route being guided. buildVoiceGuides, processVoiceQueue, playGuidanceAlerts, updateGuide and
     * updateSafeties index its links and guide entries with positions from driveProgress and read
     * it with !!, so it must be set in route mode.
     */
    var route: KNRoute? = null
    var guidanceDataSource: RouteTracker? = null
    /**
     * Latest matching result on route. electDistFromS is compared with distances from the route
     * start, while electRouteDist serves as an index into links and guide entries and
     * electSectionIndex as a link index in updateSafeties.
     */
    var driveProgress: MatchingResult? = null
    /**
     * Link the vehicle is currently on. updateGuide takes its index as curDirectionIdx and reads
     * its roadType for the highway info, multi-route and road event distances.
     */
    var curLink: RouteLink? = null

    /**
     * Created together with the instance, so KNSDK.appContext must be available before
     * construction. Every image, direction-name sound, road event icon and sound info file below
     * is loaded through this object.
     */
    internal val resourceLoader = ResourceCache().apply {
        initialize(KNSDK.appContext, null)
    }
    /**
     * Another name for resourceLoader, not a separate instance.
     */
    internal val configManager: ResourceCache get() = resourceLoader

    /**
     * Writable only inside this class, so outside code changes it through setGuideState, which
     * subclasses can override.
     */
    var guideState: KNGuideState = KNGuideState.KNGuideState_Init
        private set
    var guideEnabled: Boolean = true
    var guideImgEnabled: Boolean = true
    /**
     * Selects the day or night rg image resource type when playGuidanceAlerts and updateGuide load
     * junction images.
     */
    var guideImgType: KNGuideImgType = KNGuideImgType.KNGuideImgType_DayLarge
    var useDirSound = false                 // 방향명 사운드 사용 여부
    var useBackgroundUpdate = false          // 백그라운드 업데이트 사용 여부
    /**
     * Single timer shared by locationTimerTask, routeTimerTask and citsTimerTask.
     */
    val guideTimer = Timer()

    /** 현재 안전운전 항목에서 찾지 못한 링크 키 목록. */
    val pendingEvents = ArrayList<String>()

    // 가이드 빈도
    var directionFreqModeNormalWay = KNGuideFrequencyMode.KNGuideFrequencyMode_Always
    /**
     * Every mode starts at Always, and normal-road and highway modes are set separately. Frequency
     * modes are chosen per road class: roadType below 2 reads the HighWay fields, and anything
     * else reads the NormalWay fields.
     */
    var directionFreqModeHighWay = KNGuideFrequencyMode.KNGuideFrequencyMode_Always
    /**
     * Safety frequency modes drive shouldPlayGuide and the safety filters in processVoiceQueue,
     * while the direction modes only filter turn prompts there.
     */
    var safetyFreqModeNormalWay = KNGuideFrequencyMode.KNGuideFrequencyMode_Always
    var safetyFreqModeHighWay = KNGuideFrequencyMode.KNGuideFrequencyMode_Always

    /**
     * 단속 제한 속도 초과 여부 판단. Returns false for every input until replaced, so no over-speed
     * violation is reported by default.
     */
    var judgeOverSpeedViolation: Function3<KNSafetyCode, Int, Int, Boolean> = { _, _, _ -> false }
    /**
     * 과속 경고 여부 판단. Also false by default, so no over-speed alert fires until a caller
     * supplies a rule.
     */
    var judgeOverSpeedAlert: (
        KNSafetyCode,
        Int,
        Int,
        Int,
        Boolean
    ) -> Boolean = { _, _, _, _, _ -> false }

    /**
     * Session holder handed to cacheWrapper at construction; dealloc sets both to null.
     */
    internal var guidanceDriveData : SessionHolder? = SessionHolder()
    /**
     * 구간단속 정보 관리. Property initializers run top to bottom, so guidanceDriveData already
     * exists here; replacing guidanceDriveData later does not rebuild cacheWrapper.
     */
    internal var cacheWrapper : SectionCameraObserver? = SectionCameraObserver(guidanceDriveData!!)

    // 음성 안내에 사용할 사운드 컨테이너 - null이면 기본 사운드(여성, 한국어)로 대체
    internal var sndContainer: KNSoundContainer?
        get() = soundContainer
        set(value) {
            // Each null assignment reads the whole raw default sound resource into a new container
            // with a female Korean voice.
            soundContainer = value?: KNSoundContainer(KNSDK.appContext.resources.openRawResource(R.raw.default_snd).readBytes(), KNVoiceGenderType.KNVoiceGenderType_Woman, KNVoiceLangType.KNVoiceLangType_Korean)
        }

    /**
     * Only stores the state in this class; subclasses override it to react to a change.
     */
    open fun setGuideState(aState: KNGuideState) {
        guideState = aState
    }

    companion object {
        // Adds the speed limit sound (if any) first, then the sound codes for the guide code.
        fun addGuideCodes(
            soundCodes: ArrayList<Any>,
            guideCode: Int,
            speedLimit: Int,
            distance: Int,
            addExtraCode: Boolean = false
        ) {
            // Only these camera codes get a speed-limit code in front. abs lets a negative limit,
            // whose sign also selects the alternate branches below, still pick its code. A limit
            // outside 20 to 150 in steps of 10, such as 25, adds no limit code.
            if (guideCode == 81 || guideCode == 82 || guideCode == 86 || guideCode == 89 || guideCode == 100 || guideCode == 92 || guideCode == 93 || guideCode == 102 || guideCode == 103
                || guideCode == 105 || guideCode == 106 || guideCode == 692 || guideCode == 693 || guideCode == 705 || guideCode == 706) {
                when (abs(speedLimit)) {
                    20 -> soundCodes.add(613)
                    30 -> soundCodes.add(600)
                    40 -> soundCodes.add(601)
                    50 -> soundCodes.add(602)
                    60 -> soundCodes.add(603)
                    70 -> soundCodes.add(604)
                    80 -> soundCodes.add(605)
                    90 -> soundCodes.add(606)
                    100 -> soundCodes.add(607)
                    110 -> soundCodes.add(608)
                    120 -> soundCodes.add(609)
                    130 -> soundCodes.add(610)
                    140 -> soundCodes.add(611)
                    150 -> soundCodes.add(612)
                }
            }
            // Most codes hand the distance argument and a base code to IntListUtil.addSumTo; code
            // 11 uses the same base as 25. Callers put a 0 or 10000 variant offset into distance,
            // such as processVoiceQueue's flag*10000. Codes not listed, for example 7, add nothing
            // here, so only a limit code can reach the list for them.
            when (guideCode) {
                0 -> IntListUtil.addSumTo(distance, 1000, soundCodes)
                1 -> IntListUtil.addSumTo(distance, 1001, soundCodes)
                2 -> IntListUtil.addSumTo(distance, 1002, soundCodes)
                3 -> IntListUtil.addSumTo(distance, 1003, soundCodes)
                4 -> IntListUtil.addSumTo(distance, 1004, soundCodes)
                5 -> IntListUtil.addSumTo(distance, 1005, soundCodes)
                6 -> IntListUtil.addSumTo(distance, 1006, soundCodes)
                10 -> IntListUtil.addSumTo(distance, 1010, soundCodes)
                11 -> IntListUtil.addSumTo(distance, 1025, soundCodes)
                12 -> IntListUtil.addSumTo(distance, 1012, soundCodes)
                13 -> IntListUtil.addSumTo(distance, 1013, soundCodes)
                14 -> IntListUtil.addSumTo(distance, 1014, soundCodes)
                15 -> IntListUtil.addSumTo(distance, 1015, soundCodes)
                20 -> IntListUtil.addSumTo(distance, 1020, soundCodes)
                21 -> IntListUtil.addSumTo(distance, 1021, soundCodes)
                22 -> IntListUtil.addSumTo(distance, 1022, soundCodes)
                23 -> IntListUtil.addSumTo(distance, 1023, soundCodes)
                24 -> IntListUtil.addSumTo(distance, 1024, soundCodes)
                25 -> IntListUtil.addSumTo(distance, 1025, soundCodes)
                26 -> IntListUtil.addSumTo(distance, 1026, soundCodes)
                28 -> IntListUtil.addSumTo(distance, 1028, soundCodes)
                29 -> IntListUtil.addSumTo(distance, 1029, soundCodes)
                31 -> IntListUtil.addSumTo(distance, 1031, soundCodes)
                32 -> IntListUtil.addSumTo(distance, 1032, soundCodes)
                40 -> IntListUtil.addSumTo(distance, 1040, soundCodes)
                81 -> IntListUtil.addSumTo(distance, 1081, soundCodes)
                82 -> IntListUtil.addSumTo(distance, 1082, soundCodes)
                83 -> IntListUtil.addSumTo(distance, 1083, soundCodes)
                84 -> IntListUtil.addSumTo(distance, 1084, soundCodes)
                85 -> IntListUtil.addSumTo(distance, 1085, soundCodes)
                86 -> IntListUtil.addSumTo(distance, 1086, soundCodes)
                87 -> IntListUtil.addSumTo(distance, 1087, soundCodes)
                88 -> IntListUtil.addSumTo(distance, 1088, soundCodes)
                89 -> IntListUtil.addSumTo(distance, 1089, soundCodes)
                90 -> IntListUtil.addSumTo(distance, 1090, soundCodes)
                94 -> IntListUtil.addSumTo(distance, 1094, soundCodes)
                95 -> IntListUtil.addSumTo(distance, 1095, soundCodes)
                98 -> IntListUtil.addSumTo(distance, 1098, soundCodes)
                99 -> IntListUtil.addSumTo(distance, 1099, soundCodes)
                100 -> IntListUtil.addSumTo(distance, 1100, soundCodes)
                101 -> IntListUtil.addSumTo(distance, 1101, soundCodes)
                102 -> IntListUtil.addSumTo(distance, 1102, soundCodes)
                103 -> IntListUtil.addSumTo(distance, 1103, soundCodes)
                104 -> IntListUtil.addSumTo(distance, 1104, soundCodes)
                // A negative speedLimit takes the first branch. For code 92 with speedLimit -60,
                // distance 10000 and addExtraCode false, the list gets 603, then addSumTo(10000,
                // 1592) and addSumTo(10000, 907). With a non-negative limit and addExtraCode true,
                // the 1692 entry follows the 1092 one.
                692, 92 -> if (speedLimit < 0) {
                    IntListUtil.addSumTo(distance, 1592, soundCodes)
                    if (addExtraCode) {
                        IntListUtil.addSumTo(distance, 1692, soundCodes)
                    } else {
                        IntListUtil.addSumTo(distance, 907, soundCodes)
                    }
                } else {
                    IntListUtil.addSumTo(distance, 1092, soundCodes)
                    if (addExtraCode) {
                        IntListUtil.addSumTo(distance, 1692, soundCodes)
                    }
                }

                // In this branch the sums are added as plain Ints without addSumTo, so a distance
                // of 0 adds 1593 and then 907.
                693, 93 -> if (speedLimit < 0) {
                    soundCodes.add((distance + 1593))
                    soundCodes.add((distance + 907))
                } else {
                    IntListUtil.addSumTo(distance, 1093, soundCodes)
                }

                // Same shape as the 692 and 92 case, with 1705 as the extra entry and 1105 as the
                // code for a non-negative limit.
                705, 105 -> if (speedLimit < 0) {
                    IntListUtil.addSumTo(distance, 1592, soundCodes)
                    if (addExtraCode) {
                        IntListUtil.addSumTo(distance, 1705, soundCodes)
                    } else {
                        IntListUtil.addSumTo(distance, 907, soundCodes)
                    }
                } else {
                    IntListUtil.addSumTo(distance, 1105, soundCodes)
                    if (addExtraCode) {
                        IntListUtil.addSumTo(distance, 1705, soundCodes)
                    }
                }

                // Same shape as the 693 and 93 case, with 1106 for a non-negative limit.
                706, 106 -> if (speedLimit < 0) {
                    soundCodes.add((distance + 1593))
                    soundCodes.add((distance + 907))
                } else {
                    IntListUtil.addSumTo(distance, 1106, soundCodes)
                }
            }
        }

        /**
         * Calls the delegate directly on the current thread; updateGuide posts this call to the
         * main looper first.
         */
        private fun notifyRouteGuideUpdated(knguidance: KNGuidance, knguide_route: KNGuide_Route) {
            knguidance.routeGuideDelegate?.guidanceDidUpdateRouteGuide(knguidance, knguide_route)
        }

        /**
         * Called from a main-looper post at the end of refreshLocationGuide.
         */
        private fun notifyLocationGuideUpdated(
            knguidance: KNGuidance,
            knguide_location: KNGuide_Location
        ) {
            knguidance.locationGuideDelegate?.guidanceDidUpdateLocation(knguidance, knguide_location)
        }

        @JvmStatic
        fun forEachCompactDeduplFromTop(list: ArrayList<Any>, aFromDistance: Int, aToDistance: Int, aValue: Int) {
            addGuideCodes(list, aFromDistance, aToDistance, aValue, false)
        }
    }


    /**
     * Appends the spoken parts of one guide entry to result in play order. First comes a prefix
     * for rotary, roundabout and highway-change codes, then direction names for Korean, then the
     * maneuver code, then the names for other languages as one nested list. leftSndCode and
     * rightSndCode are offsets added to the side and maneuver codes, such as the 0, 10000, 20000
     * or 30000 that processVoiceQueue passes. soundContainer must be non-null.
     */
    fun collectGuidanceSounds(result: ArrayList<Any>, guide: GuideEntry, leftSndCode: Int, rightSndCode: Int, playNameSound: Boolean) {
        val code = guide.code.toInt()
        if (code == KNRGCode.KNRGCode_RotaryDirection_1.value
            || code == KNRGCode.KNRGCode_RotaryDirection_2.value
            || code == KNRGCode.KNRGCode_RotaryDirection_3.value
            || code == KNRGCode.KNRGCode_RotaryDirection_4.value
            || code == KNRGCode.KNRGCode_RotaryDirection_5.value
            || code == KNRGCode.KNRGCode_RotaryDirection_6.value
            || code == KNRGCode.KNRGCode_RotaryDirection_7.value
            || code == KNRGCode.KNRGCode_RotaryDirection_8.value
            || code == KNRGCode.KNRGCode_RotaryDirection_9.value
            || code == KNRGCode.KNRGCode_RotaryDirection_10.value
            || code == KNRGCode.KNRGCode_RotaryDirection_11.value
            || code == KNRGCode.KNRGCode_RotaryDirection_12.value) {
            // Random.nextInt(0, 2) is 0 or 1, so the prefix is 204 or 10204. The same pattern
            // gives 205 or 10205 for roundabouts and 203 or 10203 for highway changes. These
            // checks use the raw code, before codes of 1000 and above are treated as via points.
            result.add(Random.nextInt(0, 2) * 10000 + 204)
        }
        else if (code == KNRGCode.KNRGCode_RoundaboutDirection_1.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_2.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_3.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_4.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_5.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_6.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_7.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_8.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_9.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_10.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_11.value
            || code == KNRGCode.KNRGCode_RoundaboutDirection_12.value) {
            result.add(Random.nextInt(0, 2) * 10000 + 205)
        }
        else if (code == KNRGCode.KNRGCode_ChangeLeftHighway.value || code == KNRGCode.KNRGCode_ChangeRightHighway.value) {
            result.add(Random.nextInt(0, 2) * 10000 + 203)
        }

        // Korean output speaks the names before the maneuver. playNameSound is false when
        // processVoiceQueue handles a tollgate or join-after-branch entry, when useDirSound is
        // off, and for the chained entry after a 101 or 111 distance code.
        if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean && playNameSound && guide.link.nodes != null) {
            val dirNameType = guide.dirNameType
            if ((dirNameType == KNDirNameType.KNDirNameType_DirName) || (dirNameType == KNDirNameType.KNDirNameType_RoadName) || (dirNameType == KNDirNameType.KNDirNameType_NodeName)) {

                // Male voices look node sounds up by node.sequence and female voices by node.type,
                // which is the third argument of loadImageResource below.
                val resourceType = when (soundContainer!!.genderType) {
                    KNVoiceGenderType.KNVoiceGenderType_Man -> KNResourceType.KNResourceType_RGSoundMan
                    KNVoiceGenderType.KNVoiceGenderType_Woman -> KNResourceType.KNResourceType_RGSoundWoman
                }

                var hasAny = false
                var idx = 0
                // At most the first two nodes are tried. A node whose sound does not load is
                // skipped, and only data that loaded is appended.
                while (idx < guide.link.nodes!!.size && idx < 2) {
                    val node = guide.link.nodes!![idx]
                    val data = resourceLoader.loadImageResource(
                        resourceType, node.name, if (resourceType == KNResourceType.KNResourceType_RGSoundMan) node.sequence else node.type
                    )
                    if (data != null) {
                        result.add(data)
                        hasAny = true
                    }
                    ++idx
                }

                // The connector after the names is 502 for straight, left, right, U-turn and
                // unprotected left-turn codes and 501 for all others. Nothing is added when no
                // name sound loaded.
                if (hasAny) {
                    val code2 = guide.code.toInt()
                    if ((code2 == KNRGCode.KNRGCode_Straight.value) || (code2 == KNRGCode.KNRGCode_LeftTurn.value) || (code2 == KNRGCode.KNRGCode_RightTurn.value) || (code2 == KNRGCode.KNRGCode_UTurn.value) || (code2 == KNRGCode.KNRGCode_UnprotectedLeftTurn.value)) {
                        result.add(502)
                    } else {
                        result.add(501)
                    }
                }

            }
        }

        var guidanceCode = guide.code.toInt()

        // Codes of 1000 and above are guided as a via point.
        if (guidanceCode >= 1000) {
            guidanceCode = KNRGCode.KNRGCode_Via.value
        }

        // Single-part maneuvers pass rightSndCode and a base code to addSumTo; a left turn with
        // rightSndCode 20000 passes (20000, 300).
        if (guidanceCode == KNRGCode.KNRGCode_Straight.value) {
            IntListUtil.addSumTo(rightSndCode, 338, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftTurn.value) {
            IntListUtil.addSumTo(rightSndCode, 300, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightTurn.value) {
            IntListUtil.addSumTo(rightSndCode, 301, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_UTurn.value) {
            IntListUtil.addSumTo(rightSndCode, 302, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftDirection.value) {
            IntListUtil.addSumTo(rightSndCode, 303, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightDirection.value) {
            IntListUtil.addSumTo(rightSndCode, 304, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_OutHighway.value) {
            IntListUtil.addSumTo(rightSndCode, 306, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftOutHighway.value) {
            // Two-part maneuvers add plain sums in an order that depends on the language. With
            // leftSndCode 10000 and rightSndCode 20000, Korean gets 10201 then 20306, and other
            // languages get 20306 then 10201.
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 201)
                result.add(rightSndCode + 306)
            } else {
                result.add(rightSndCode + 306)
                result.add(leftSndCode + 201)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_RightOutHighway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 202)
                result.add(rightSndCode + 306)
            } else {
                result.add(rightSndCode + 306)
                result.add(leftSndCode + 202)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_InHighway.value) {
            IntListUtil.addSumTo(rightSndCode, 305, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftInHighway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 201)
                result.add(rightSndCode + 305)
            } else {
                result.add(rightSndCode + 305)
                result.add(leftSndCode + 201)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_RightInHighway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 202)
                result.add(rightSndCode + 305)
            } else {
                result.add(rightSndCode + 305)
                result.add(leftSndCode + 202)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_OverPath.value) {
            IntListUtil.addSumTo(rightSndCode, 310, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_UnderPath.value) {
            IntListUtil.addSumTo(rightSndCode, 312, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_OverPathSide.value) {
            IntListUtil.addSumTo(rightSndCode, 309, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_UnderPathSide.value) {
            IntListUtil.addSumTo(rightSndCode, 311, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_1.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_1.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_1.value) {
            // The plain, rotary and roundabout variants with the same number share one code, from
            // 321 for number 1 up to 332 for number 12.
            IntListUtil.addSumTo(rightSndCode, 321, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_2.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_2.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_2.value) {
            IntListUtil.addSumTo(rightSndCode, 322, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_3.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_3.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_3.value) {
            IntListUtil.addSumTo(rightSndCode, 323, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_4.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_4.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_4.value) {
            IntListUtil.addSumTo(rightSndCode, 324, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_5.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_5.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_5.value) {
            IntListUtil.addSumTo(rightSndCode, 325, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_6.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_6.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_6.value) {
            IntListUtil.addSumTo(rightSndCode, 326, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_7.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_7.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_7.value) {
            IntListUtil.addSumTo(rightSndCode, 327, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_8.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_8.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_8.value) {
            IntListUtil.addSumTo(rightSndCode, 328, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_9.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_9.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_9.value) {
            IntListUtil.addSumTo(rightSndCode, 329, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_10.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_10.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_10.value) {
            IntListUtil.addSumTo(rightSndCode, 330, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_11.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_11.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_11.value) {
            IntListUtil.addSumTo(rightSndCode, 331, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Direction_12.value
                || guidanceCode == KNRGCode.KNRGCode_RotaryDirection_12.value
                || guidanceCode == KNRGCode.KNRGCode_RoundaboutDirection_12.value) {
            IntListUtil.addSumTo(rightSndCode, 332, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_OutCityway.value) {
            IntListUtil.addSumTo(rightSndCode, 308, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftOutCityway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 201)
                result.add(rightSndCode + 308)
            } else {
                result.add(rightSndCode + 308)
                result.add(leftSndCode + 201)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_RightOutCityway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 202)
                result.add(rightSndCode + 308)
            } else {
                result.add(rightSndCode + 308)
                result.add(leftSndCode + 202)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_InCityway.value) {
            IntListUtil.addSumTo(rightSndCode, 307, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftInCityway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 201)
                result.add(rightSndCode + 307)
            } else {
                result.add(rightSndCode + 307)
                result.add(leftSndCode + 201)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_RightInCityway.value) {
            if (soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                result.add(leftSndCode + 202)
                result.add(rightSndCode + 307)
            } else {
                result.add(rightSndCode + 307)
                result.add(leftSndCode + 202)
            }
        } else if (guidanceCode == KNRGCode.KNRGCode_ChangeLeftHighway.value) {
            // Highway changes reuse the left and right direction codes 303 and 304, after the 203
            // prefix added at the top.
            IntListUtil.addSumTo(rightSndCode, 303, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_ChangeRightHighway.value) {
            IntListUtil.addSumTo(rightSndCode, 304, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Tollgate.value) {
            IntListUtil.addSumTo(rightSndCode, 400, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_InFerry.value) {
            IntListUtil.addSumTo(rightSndCode, 335, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_OutFerry.value) {
            IntListUtil.addSumTo(rightSndCode, 336, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_JoinAfterBranch.value) {
            IntListUtil.addSumTo(rightSndCode, 337, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftStraight.value) {
            IntListUtil.addSumTo(rightSndCode, 333, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightStraight.value) {
            IntListUtil.addSumTo(rightSndCode, 334, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Goal.value) {
            // Goal maps to 314 and via points to 316, and the via case covers every code of 1000
            // and above because of the remapping above.
            IntListUtil.addSumTo(rightSndCode, 314, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Via.value) {
            IntListUtil.addSumTo(rightSndCode, 316, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_UnprotectedLeftTurn.value) {
            IntListUtil.addSumTo(rightSndCode, 339, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_Tunnel.value) {
            IntListUtil.addSumTo(rightSndCode, 340, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_TunnelSide.value) {
            IntListUtil.addSumTo(rightSndCode, 341, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftTunnel.value) {
            IntListUtil.addSumTo(rightSndCode, 342, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftTunnelSide.value) {
            IntListUtil.addSumTo(rightSndCode, 343, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightTunnel.value) {
            IntListUtil.addSumTo(rightSndCode, 344, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightTunnelSide.value) {
            IntListUtil.addSumTo(rightSndCode, 345, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftOverPath.value) {
            IntListUtil.addSumTo(rightSndCode, 346, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftOverPathSide.value) {
            IntListUtil.addSumTo(rightSndCode, 347, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightOverPath.value) {
            IntListUtil.addSumTo(rightSndCode, 348, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightOverPathSide.value) {
            IntListUtil.addSumTo(rightSndCode, 349, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftUnderPath.value) {
            IntListUtil.addSumTo(rightSndCode, 350, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_LeftUnderPathSide.value) {
            IntListUtil.addSumTo(rightSndCode, 351, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightUnderPath.value) {
            IntListUtil.addSumTo(rightSndCode, 352, result)
        } else if (guidanceCode == KNRGCode.KNRGCode_RightUnderPathSide.value) {
            IntListUtil.addSumTo(rightSndCode, 353, result)
        }

        // Other languages hear the names after the maneuver. They are bundled in one nested list
        // after the 501 or 502 connector, so result holds that list as a single element.
        if ((soundContainer!!.langType != KNVoiceLangType.KNVoiceLangType_Korean) && playNameSound && guide.link.nodes != null) {
            val dirNameType = guide.dirNameType
            if ((dirNameType == KNDirNameType.KNDirNameType_DirName) || (dirNameType == KNDirNameType.KNDirNameType_RoadName) || (dirNameType == KNDirNameType.KNDirNameType_NodeName)) {

                val resourceType = when (soundContainer!!.genderType) {
                    KNVoiceGenderType.KNVoiceGenderType_Man -> KNResourceType.KNResourceType_RGSoundMan
                    KNVoiceGenderType.KNVoiceGenderType_Woman -> KNResourceType.KNResourceType_RGSoundWoman
                }

                val guidanceNames = ArrayList<Any>()
                var idx = 0
                while (idx < guide.link.nodes!!.size && idx < 2) {
                    val node = guide.link.nodes!![idx]
                    val data = resourceLoader.loadImageResource(
                        resourceType, node.name, if (resourceType == KNResourceType.KNResourceType_RGSoundMan) node.sequence else node.type
                    )
                    if (data != null) {
                        guidanceNames.add(data)
                    }
                    ++idx
                }

                if (guidanceNames.isNotEmpty()) {
                    val code2 = guide.code.toInt()
                    if ((code2 == KNRGCode.KNRGCode_Straight.value) || (code2 == KNRGCode.KNRGCode_LeftTurn.value) || (code2 == KNRGCode.KNRGCode_RightTurn.value) || (code2 == KNRGCode.KNRGCode_UTurn.value) || (code2 == KNRGCode.KNRGCode_UnprotectedLeftTurn.value)) {
                        result.add(502)
                    } else {
                        result.add(501)
                    }

                    result.add(guidanceNames)
                }

            }
        }
    }


    /**
     * updateGuide builds curDirection from this entry on its next run.
     */
    fun setSecondaryRouteState(state: GuideEntry?) {
        goalPoint = state
    }


    fun getRouteData(): RouteLink? {
        return curLink
    }

    /**
     * Runs on whatever thread the CITS manager calls from and locks citsDataList, the same monitor
     * updateCitsGuide holds while reading the list.
     */
    override fun citsDataUpdated(aCitsManager: KNCitsManager, aCitsData: KNCitsData) {
        citsDataList?.let {
            synchronized(it) {
                when (aCitsData.state) {
                    // Init and Expired remove at most one entry with a matching hashKey; a key not
                    // in the list changes nothing.
                    KNCitsDataState.KNCitsDataState_Init,
                    KNCitsDataState.KNCitsDataState_Expired -> {
                        // 같은 hashKey 를 가진 첫 항목만 제거
                        val iterator = it.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next().hashKey == aCitsData.hashKey) {
                                iterator.remove()
                                break
                            }
                        }
                    }
                    // Visible, passed and out-of-sight states add the data only when no entry with
                    // its hashKey exists. A later update for a known key therefore leaves the
                    // stored object in place.
                    KNCitsDataState.KNCitsDataState_OnSight,
                    KNCitsDataState.KNCitsDataState_Passed,
                    KNCitsDataState.KNCitsDataState_OutOfSight -> {
                        it.firstOrNull {
                            it.hashKey == aCitsData.hashKey
                        } ?: run {
                            KNLog("@@===> 추가!")
                            it.add(aCitsData)
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * A cancelled Timer rejects any later schedule call, so this instance cannot start timed
     * guidance again after dealloc.
     */
    open fun dealloc() {
        trip = null
        guidanceStatus = null
        guideOptions = null
        // This assignment goes through the sndContainer setter, so soundContainer ends up holding
        // the default container built from the raw resource, not null.
        sndContainer = null
        guideStateDelegate = null
        locationGuideDelegate = null
        routeGuideDelegate = null
        safetyGuideDelegate = null
        voiceGuideDelegate = null
        citsGuideDelegate = null
        locationGuide = null
        routeGuide = null
        safetyGuide = null
        citsGuide = null
        routes = null
        multiRouteInfo = null
        safeties = null
        // The update methods reach cacheWrapper with ?., so after this they skip section tracking.
        guidanceDriveData = null
        cacheWrapper = null
        citsDataList = null
        route = null
        guidanceDataSource = null
        driveProgress = null
        curLink = null

        curGuidePoint = null
        goalPoint = null
        safetySection = null
        // Each task is cancelled before its reference is dropped. TimerTask.cancel stops future
        // runs but does not interrupt a run already in progress.
        locationTimerTask?.cancel()
        locationTimerTask = null
        routeTimerTask?.cancel()
        routeTimerTask = null
        citsTimerTask?.cancel()
        citsTimerTask = null
        // After cancel, purge removes the cancelled tasks from the timer's queue.
        guideTimer.cancel()
        guideTimer.purge()
        excludedSafeties = null
        routeSections = null
        networkLinkItems = null
    }

    fun getLocationGuideData(): RouteTracker? {
        return guidanceDataSource
    }

    fun getLocationData(): MatchingResult? {
        return driveProgress
    }

    fun getPrimaryRouteState(): GuideEntry? {
        return curGuidePoint
    }
    /**
     * The list is only replaced by updateSafeties when no route is guided, so in route mode it
     * keeps whatever was last set.
     */
    fun getAroundSafeties(): List<KNSafety>? {
        return safeties
    }
    val routesOnGuide: List<KNRoute>?
        get() = routes

    fun getSecondaryRouteState(): GuideEntry? {
        return goalPoint
    }
    fun getSecondaryLocationState(): SingleRouteMatcher? {
        return guideOptions
    }
    val locationState: DualRouteMatcher?
        get() = guidanceStatus

    /**
     * Builds a KNGuide_Location from up to three matched positions and posts it to
     * locationGuideDelegate. Indoor data takes the origin-route location. Otherwise the primary
     * route location is used and also pushed to the trip. Without either, the network link
     * manager's result is used, and without that, raw gpsData. driveProgress must exist whenever a
     * route location is used, and gpsData in the last case.
     */
    fun refreshLocationGuide() {
        locationGuideDelegate?.let {
            var curLocation: KNLocation? = null
            var locationOnOriginRoute: KNLocation? = null
            var pathMatchedLocationOnSecRoute: KNLocation? = null
            var driveLastSegment: MatchingResult? = null
            guidanceStatus?.let {// 현재 경로 위치
                // With guidanceStatus set, primaryMatcher and its lastSegment must both be present
                // or !! throws; the segment also supplies driveLastSegment for setCurLocation
                // below.
                driveLastSegment = it.primaryMatcher!!.lastSegment!!
                val pos = driveLastSegment!!.gpsMatched.pos
                val primaryGuideRoute = this.guidanceStatus!!.primaryRoute
                val electDistFromS = driveLastSegment!!.electDistFromS
                val electRouteDist = driveLastSegment!!.electRouteDist
                val electIdx = driveLastSegment!!.electIdx
                val angle = driveLastSegment!!.gpsOrigin.angle
                curLocation = KNLocation(pos, primaryGuideRoute, electDistFromS, electRouteDist, electIdx, angle)
                // 보조 경로 위치
                guidanceStatus?.let {
                    // A location on the secondary route is made only when one is set, and then its
                    // matcher must also have a last segment.
                    if (it.secondaryRoute != null) {
                        val lastSegment = it.secondaryMatcher!!.lastSegment!!
                        val pos1 = lastSegment.gpsMatched.pos
                        val secondaryRoute = this.guidanceStatus!!.secondaryRoute
                        val electDistFromS1 = lastSegment.electDistFromS
                        val electRouteDist1 = lastSegment.electRouteDist
                        val electIdx1 = lastSegment.electIdx
                        val angle1 = lastSegment.gpsOrigin.angle
                        pathMatchedLocationOnSecRoute = KNLocation(pos1, secondaryRoute, electDistFromS1, electRouteDist1, electIdx1, angle1)
                    }
                }
            }
            guideOptions?.let {// guideOptions 경로 위치
                // matcher.lastSegment must be non-null whenever guideOptions is set.
                val lastSegment1 = it.matcher.lastSegment!!
                val pos1 = lastSegment1.gpsMatched.pos
                val route = this.guideOptions!!.route
                val electDistFromS1 = lastSegment1.electDistFromS
                val electRouteDist1 = lastSegment1.electRouteDist
                val electIdx1 = lastSegment1.electIdx
                val angle1 = lastSegment1.gpsOrigin.angle
                locationOnOriginRoute = KNLocation(pos1, route, electDistFromS1, electRouteDist1, electIdx1, angle1)
            }
            // 실내일 경우 guideOptions 경로 위치를 사용하고, 아니면 현재 경로 위치를 트립에 넣고 사용
            val guideLocation: KNLocation? = if (gpsData?.indoorLocInfo != null) {
                locationOnOriginRoute
            } else if (curLocation != null) {
                // Only the route location is pushed to the trip; indoor and fallback locations
                // never reach setCurLocation.
                trip!!.setCurLocation(curLocation!!, driveLastSegment!!)
                curLocation
            } else {
                null
            }
            guideLocation?.let {
                // The GPS origin and matched fixes come from driveProgress even when guideLocation
                // is the origin-route location, so driveProgress must be set here.
                locationGuide = KNGuide_Location(this.driveProgress!!.gpsOrigin, this.driveProgress!!.gpsMatched, it, curLocation, pathMatchedLocationOnSecRoute, locationOnOriginRoute)
            } ?: run {// 경로 매칭 위치가 없는 경우
                val sharedNetworkLinkManager = KNSDK.sharedNetworkLinkManager()
                val cachedResult = sharedNetworkLinkManager?.result
                cachedResult?.let {
                    // Takes the matched link and falls back to the origin candidate's link. Road
                    // kind and width go into the location only when that link is a
                    // SafetyRouteLink; otherwise just position and angle are used.
                    val link = cachedResult.link ?: cachedResult.originCandidate?.link
                    val roadTo = if (link is SafetyRouteLink) link else null
                    val linkLocation = roadTo?.let { KNLocation(cachedResult.gpsMatched.pos, cachedResult.gpsOrigin.angle, it.kind.toInt(), it.width.toInt()) } ?: KNLocation(cachedResult.gpsMatched.pos, cachedResult.gpsOrigin.angle)
                    locationGuide = KNGuide_Location(cachedResult.gpsOrigin, cachedResult.gpsMatched, linkLocation, curLocation, pathMatchedLocationOnSecRoute, locationOnOriginRoute)
                } ?: run {
                    // Last resort: gpsData serves as origin, matched fix and location at once, so
                    // it must be non-null when neither a route location nor a network result
                    // exists.
                    val gpsLocation = KNLocation(this.gpsData!!.pos, this.gpsData!!.angle)
                    locationGuide = KNGuide_Location(this.gpsData!!, this.gpsData!!, gpsLocation, curLocation, pathMatchedLocationOnSecRoute, locationOnOriginRoute)
                }
            }
            // Copied into a val so the posted callback delivers this object even if locationGuide
            // is replaced before the main looper runs it.
            val finalLocationGuide = locationGuide!!
            Handler(Looper.getMainLooper()).post {
                notifyLocationGuideUpdated(this@KNGuidance, finalLocationGuide)
            }
        }
    }
    // endregion



    fun processVoiceQueue() {
        // In route mode it plays the next due prompt from routeSections, along with any safety
        // alarm reached on the way. Without a route it walks every network-link tracker once. With
        // no voice delegate nothing happens and the queue is untouched.
        if (this.voiceGuideDelegate == null) {
            return
        }

        if (guidanceStatus != null) {
            // Nothing plays until map matching has left its initial state; driveProgress must be
            // non-null in route mode.
            if (this.driveProgress!!.matchingSt == KNMapMatchingSt.KNMapMatchingSt_Init) {
                return
            }

            if (routeSections == null || routeSections!!.isEmpty()) {
                return
            }

            // Drop queued guides that are already passed or filtered out by the frequency mode
            var nearestItem: VoiceGuideItem? = null
            // Looks at the head of routeSections until an item survives. A dropped item is removed
            // and the new head is checked, and an empty queue ends the call.
            while (nearestItem == null) {
                if (this.routeSections!!.size <= 0) {
                    return
                }
                val item = this.routeSections!!.first()
                var removeItem = false
                when (item.rgType) {
                    KNVoiceRGType.KNVoiceRGType_Safety -> {
                        // Safety prompts are kept until 100 m past their trigger point: with
                        // distFromStart 2000, the item is discarded once electDistFromS reaches
                        // 2100. The road type comes from the link at safetyRg.dist.
                        if (this.driveProgress!!.electDistFromS < item.distFromStart + 100) {
                            val safetyItem = item as SafetyVoiceGuideItem
                            val edges = this.route!!.links!!
                            val fND = if (edges[safetyItem.safetyRg.dist].roadType < 2) safetyFreqModeHighWay else safetyFreqModeNormalWay
                            // Always keeps Far, Middle, AtPos and None prompts, Often keeps
                            // Middle, AtPos and None, and Rare keeps only Near and None. Any other
                            // mode keeps the item.
                            if (fND == KNGuideFrequencyMode.KNGuideFrequencyMode_Always) {
                                removeItem = !(item.voiceDist == KNVoiceDist.KNVoiceDist_Far
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_Middle
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_AtPos
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_None)
                            } else if (fND == KNGuideFrequencyMode.KNGuideFrequencyMode_Often) {
                                removeItem = !(item.voiceDist == KNVoiceDist.KNVoiceDist_Middle
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_AtPos
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_None)
                            } else if (fND == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                removeItem = !(item.voiceDist == KNVoiceDist.KNVoiceDist_Near
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_None)
                            }
                        } else {
                            removeItem = true
                        }
                    }
                    KNVoiceRGType.KNVoiceRGType_Turn -> {
                        val turnItem = item as TurnVoiceGuideItem
                        val edges = this.route!!.links!!
                        // The road type comes from the link before the turn's link, clamped to
                        // index 0, so the road leading into the turn decides the direction
                        // frequency mode.
                        val fND = if (edges[max(0, this.route!!.indexOfLink(turnItem.rg.link) - 1)].roadType < 2) directionFreqModeHighWay else directionFreqModeNormalWay
                        // Alarm turn items are never dropped for being passed. Other turn items go
                        // once curGuidePoint is past their entry or the position is 200 m beyond
                        // distFromStart.
                        if (turnItem.voiceCode != KNVoiceCode.KNVoiceCode_Alram) {
                            if (this.route!!.indexOfGuide(this.curGuidePoint) > this.route!!.indexOfGuide(turnItem.rg)) {
                                removeItem = true
                            } else if (this.driveProgress!!.electDistFromS >= item.distFromStart + 200) {
                                removeItem = true
                            }
                        }
                        if (!removeItem) {
                            // Always keeps every surviving turn prompt, Often drops Near ones, and
                            // Rare drops Far and Near ones.
                            if (fND == KNGuideFrequencyMode.KNGuideFrequencyMode_Often) {
                                removeItem = !(item.voiceDist == KNVoiceDist.KNVoiceDist_Far
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_Middle
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_AtPos
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_None)
                            } else if (fND == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                removeItem = !(item.voiceDist == KNVoiceDist.KNVoiceDist_Middle
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_AtPos
                                        || item.voiceDist == KNVoiceDist.KNVoiceDist_None)
                            }
                        }
                    }
                    KNVoiceRGType.KNVoiceRGType_SoundInfo -> {
                        val soundItem = item as SoundInfoVoiceGuideItem
                        // Kept only while in range and inside its time window
                        removeItem = true
                        // For link sounds soundInfo.status is the distance from start, as
                        // buildVoiceGuides queues them there. The item is kept until 500 m after
                        // it, and only while CalendarUtils.diffSeconds(now, startTime) is
                        // non-negative and diffSeconds(now, endTime) is negative.
                        if (this.driveProgress!!.electDistFromS < soundItem.soundInfo.status + 500) {
                            val now = Calendar.getInstance(Locale.getDefault())
                            if (CalendarUtils.diffSeconds(now, soundItem.soundInfo.startTime) >= 0f) {
                                val now2 = Calendar.getInstance(Locale.getDefault())
                                if (CalendarUtils.diffSeconds(now2, soundItem.soundInfo.endTime) < 0f) {
                                    removeItem = false
                                }
                            }
                        }
                    }
                    else -> {
                        removeItem = true
                    }
                }
                if (removeItem) {
                    this.routeSections!!.remove(item)
                    continue
                }
                // A reached safety alarm plays sound code 0 at once without replacing current
                // audio, then leaves the queue, and the loop goes on to find a spoken prompt.
                if (item.rgType == KNVoiceRGType.KNVoiceRGType_Safety
                    && item.voiceCode == KNVoiceCode.KNVoiceCode_Alram
                    && this.driveProgress!!.electDistFromS >= item.distFromStart
                ) {
                    val sound = this.soundContainer?.sndDataWithCode(0)
                    val safetyItem = item as SafetyVoiceGuideItem
                    if (sound != null) {
                        val curSafety = safetyWithRouteSafety(safetyItem.safetyRg, this.route!!, 0)
                        this.playVoiceGuide(KNGuide_Voice(
                            safetyItem.voiceCode, KNVoiceDist.KNVoiceDist_AtPos, curSafety, sound), false)
                    }
                    this.routeSections!!.remove(item)
                    continue
                }
                nearestItem = item
            }

            // The head item waits in the queue until electDistFromS reaches its distFromStart.
            if (this.driveProgress!!.electDistFromS < nearestItem.distFromStart) {
                return
            }
            // While KNSoundPlayer.onSyncPlaying is true the item stays queued and is tried again
            // on the next call.
            if (KNSoundPlayer.onSyncPlaying) {
                return
            }
            val guideCodes = ArrayList<Any>()
            when(nearestItem.rgType){
                KNVoiceRGType.KNVoiceRGType_Safety -> {
                    val safetyItem = nearestItem as SafetyVoiceGuideItem
                    if (safetyItem.voiceCode == KNVoiceCode.KNVoiceCode_Safety) {
                        // Safety type 87 is held back while matched speed is above 30. Returning
                        // here leaves the item queued, so it plays once speed drops or is
                        // discarded 100 m past its trigger.
                        if (safetyItem.safetyRg.type.toInt() == 87
                            && this.driveProgress!!.gpsMatched.speed > 30) {
                            return
                        }

                        // flag becomes the 0 or 10000 variant offset passed to addGuideCodes. Type
                        // 6 gets 1 only when Random.nextInt(0, 4) is 0, and Korean adds 200 or
                        // 10200 in front.
                        var flag = 0
                        when(safetyItem.safetyRg.type.toInt()) {
                            0, 1, 3, 10, 11, 14, 21, 22, 23, 24, 25, 26, 28, 29, 31, 32, 40, 87 -> {
                                flag = Random.nextInt(0,2)
                            }
                            6 -> {
                                if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                    guideCodes.add(200 + 10000 * Random.nextInt(0,2))
                                }
                                flag = (Random.nextInt(0,4)==0).toInt()
                            }
                            15, 81, 82, 86, 89, 92, 93, 100, 102, 103, 105, 106, 692, 693, 705, 706 -> {
                                // distCode picks the lead-in: 101 for Korean only, 102, 104, or
                                // 109 preceded by 800, 10800, 20800 or 30800. These values are the
                                // hex distCodes set in buildVoiceGuides; 0x6D there is 109 here.
                                when(safetyItem.distCode.toInt()) {
                                    101 -> {
                                        if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                            guideCodes.add(101)
                                        }
                                    }
                                    102 -> {
                                        guideCodes.add(102)
                                        flag = Random.nextInt(0,2)
                                    }
                                    104 -> {
                                        guideCodes.add(104)
                                        flag = Random.nextInt(0,2)
                                    }
                                    109 -> {
                                        guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                        guideCodes.add(109)
                                    }
                                    else -> {}
                                }
                            }
                            // This group has no 109 lead-in; at 104 it adds an 800-series code
                            // before 104, as its schedule starts at 550 m.
                            20, 83, 84, 85, 88, 90, 94, 95, 98, 99, 101, 104 -> {
                                when(safetyItem.distCode.toInt()) {
                                    101 -> {
                                        if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                            guideCodes.add(101)
                                        }
                                    }
                                    102 -> {
                                        guideCodes.add(102)
                                        flag = Random.nextInt(0,2)
                                    }
                                    104 -> {
                                        guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                        guideCodes.add(104)
                                        flag = Random.nextInt(0,2)
                                    }
                                    else -> {}
                                }
                            }
                            else -> {}
                        }
                        // addExtraCode is true only for safety infos without a parent, so only
                        // those get the extra 1692 or 1705 entry in the 92 and 105 groups.
                        addGuideCodes(guideCodes, safetyItem.safetyRg.type.toInt(), safetyItem.safetyRg.limit.toInt(), flag*10000, (safetyItem.safetyRg.parent == null))
                    }
                }
                KNVoiceRGType.KNVoiceRGType_SoundInfo -> {
                    val soundItem = nearestItem as SoundInfoVoiceGuideItem
                    when(soundItem.voiceCode) {
                        KNVoiceCode.KNVoiceCode_LinkSound -> {
                            // Link sounds load by infoId and url. If loading fails guideCodes
                            // stays empty, and the item is removed below without playing.
                            val sound = this.resourceLoader.loadResourceFromUrl(KNResourceType.KNResourceType_SoundInfo, soundItem.soundInfo.infoId, soundItem.soundInfo.url)
                            if(sound != null) {
                                guideCodes.add(sound)
                            }
                        }
                        else -> {}
                    }
                }
                KNVoiceRGType.KNVoiceRGType_Turn -> {
                    val turnItem = nearestItem as TurnVoiceGuideItem
                    when(turnItem.voiceCode) {
                        KNVoiceCode.KNVoiceCode_Alram -> {
                            // Turn alarms play sound code 0 through the shared path below,
                            // replacing current audio there.
                            guideCodes.add(0)
                        }
                        KNVoiceCode.KNVoiceCode_Turn -> {
                            // Distance codes 101 and 111 start with code 5.
                            if(turnItem.distCode == 101.toShort() || turnItem.distCode == 111.toShort()) {
                                guideCodes.add(5)
                            }
                            val edges = this.route!!.links!!
                            var firstVariant = 0
                            var secondVariant = 0
                            // On highways the distance codes are 101 and 111, 105, 109 and 110,
                            // and on other roads 101 and 111, 102, 104 and 109, matching
                            // buildVoiceGuides. The variants become leftSndCode and rightSndCode;
                            // for example 105 on a highway adds 10105 and passes 10000 and 20000.
                            if (edges[max(0, this.route!!.indexOfLink(turnItem.rg.link) - 1)].roadType < 2) {
                                when(turnItem.distCode.toInt()) {
                                    101, 111 -> {
                                        if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                            guideCodes.add(101)
                                        }
                                        firstVariant = 10000
                                        secondVariant = 10000
                                    }
                                    105 -> {
                                        guideCodes.add(10105)
                                        firstVariant = 10000
                                        secondVariant = 20000
                                    }
                                    109 -> {
                                        guideCodes.add(109)
                                        secondVariant = 30000
                                    }
                                    110 -> {
                                        guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                        guideCodes.add(110)
                                    }
                                    else -> {}
                                }
                            } else {
                                when(turnItem.distCode.toInt()) {
                                    101, 111 -> {
                                        if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                            guideCodes.add(101)
                                        }
                                        firstVariant = 10000
                                        secondVariant = 10000
                                    }
                                    102 -> {
                                        guideCodes.add(10102)
                                        firstVariant = 10000
                                        secondVariant = 20000
                                    }
                                    104 -> {
                                        guideCodes.add(104)
                                        secondVariant = 30000
                                    }
                                    109 -> {
                                        guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                        guideCodes.add(109)
                                    }
                                    else -> {}
                                }
                            }
                            // Direction-name sounds are skipped for tollgates and
                            // join-after-branch points whatever useDirSound says.
                            var detailSound = false
                            if(turnItem.rg.rgCode != KNRGCode.KNRGCode_Tollgate.value.toShort() && turnItem.rg.rgCode != KNRGCode.KNRGCode_JoinAfterBranch.value.toShort()) {
                                detailSound = this.useDirSound
                            }
                            this.collectGuidanceSounds(guideCodes, turnItem.rg, firstVariant, secondVariant, detailSound)

                            // Toll fee is read out digit by digit
                            if (turnItem.rg.tollInfo != null && turnItem.rg.rgCode == KNRGCode.KNRGCode_Tollgate.value.toShort() && turnItem.rg.tollInfo!!.cost > 0) {
                                // cost is divided by 10 before being split into digits, and only
                                // results from 1 to 999999 are read. Cost 25000 gives totalCost
                                // 2500 with digits 0, 2, 5, 0 and 0, so Korean output is 401, 442,
                                // 435, 402.
                                val totalCost = turnItem.rg.tollInfo!!.cost / 10
                                if(1 <= totalCost && totalCost < 1_000_000) {
                                    guideCodes.add(401)
                                    val tenThousands = totalCost / 10_000
                                    val thousands = totalCost / 1_000 % 10
                                    val hundreds = totalCost / 100 % 10
                                    val tens = totalCost / 10 % 10
                                    val ones = totalCost % 10
                                    if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                        if(tenThousands > 0 || thousands > 0) {
                                            if(tenThousands > 0) {
                                                guideCodes.add(410 + tenThousands)
                                            }
                                            guideCodes.add(440 + thousands)
                                        }
                                        if(hundreds > 0) {
                                            guideCodes.add(430 + hundreds)
                                        }
                                        if(tens > 0) {
                                            guideCodes.add(420 + tens)
                                        }
                                        if(ones > 0) {
                                            guideCodes.add(410 + ones)
                                        }
                                    } else {
                                        // Other languages build the amount differently: totalCost
                                        // 2500 yields 401, 432, 415, 451, 402, and totalCost 1000
                                        // yields 401, 431, 451, 402.
                                        if(hundreds > 0 || thousands > 0 || tenThousands > 0) {
                                            if(tenThousands > 0) {
                                                guideCodes.add(410 + tenThousands)
                                                guideCodes.add(441)
                                            }
                                            if(thousands == 1) {
                                                if(hundreds == 0) {
                                                    guideCodes.add(431)
                                                } else {
                                                    guideCodes.add(420 + hundreds)
                                                }
                                            } else {
                                                if(thousands > 0) {
                                                    guideCodes.add(430 + thousands)
                                                }
                                                if(hundreds > 0) {
                                                    guideCodes.add(410 + hundreds)
                                                }
                                            }
                                            guideCodes.add(451)
                                        }
                                        if(tens > 0) {
                                            guideCodes.add(410 + tens)
                                            guideCodes.add(441)
                                        }
                                        if(ones > 0) {
                                            guideCodes.add(430 + ones)
                                        }
                                    }
                                    guideCodes.add(402)
                                }
                            }
                            // station is true for distance codes 101 and 111. Then neither a
                            // node-index code nor a junction-direction code is added, and a
                            // chained entry is read without names.
                            val station = (turnItem.distCode == 101.toShort() || turnItem.distCode == 111.toShort())
                            if (!station) {
                                if(turnItem.rg.nodeIndex.toInt() != -1) {
                                    // With a node index the code is 2300 plus nodeIndex, plus 0 or
                                    // 10000.
                                    guideCodes.add(2300 + turnItem.rg.nodeIndex + 10000 * Random.nextInt(0,2))
                                } else {
                                    val junctionType: Byte = turnItem.rg.junctionView?.detailDirType ?: (-1).toByte()
                                    if(junctionType > 0) {
                                        // Without one, a positive detailDirType adds 2000 + 100 *
                                        // type + detailDirCode, so type 2 with code 5 gives 2205.
                                        // A missing junction view yields -1 and adds nothing.
                                        guideCodes.add(2000 + 100*junctionType + turnItem.rg.junctionView!!.detailDirCode)
                                    }
                                }
                            }

                            // A chained entry adds 100 or 10100 and then its own sounds with zero
                            // offsets.
                            if(turnItem.continuousRg != null) {
                                guideCodes.add(100 + 10000 * Random.nextInt(0,2))
                                this.collectGuidanceSounds(guideCodes, turnItem.continuousRg!!, 0, 0, if(station) false else useDirSound)
                            }
                        }
                        KNVoiceCode.KNVoiceCode_DetailDir -> {
                            val junctionType: Byte = turnItem.rg.junctionView?.detailDirType ?: (-1).toByte()
                            if(junctionType > 0) {
                                guideCodes.add(2000 + 100*junctionType + turnItem.rg.junctionView!!.detailDirCode)
                            }
                        }
                        KNVoiceCode.KNVoiceCode_StrateToNext -> {
                            guideCodes.add(313)
                        }
                        KNVoiceCode.KNVoiceCode_SchoolZone -> {
                            guideCodes.add(1025)
                        }
                        KNVoiceCode.KNVoiceCode_MultiRoute -> {
                            // Multi-route prompts speak the distance code value itself, 110 or 109
                            // from buildVoiceGuides, and then 700.
                            guideCodes.add(turnItem.distCode.toInt())
                            guideCodes.add(700)
                        }
                        KNVoiceCode.KNVoiceCode_Hipass -> {
                            // Each set lane flag i adds addSumTo(i, 1901) between the 1900 and
                            // 1999 markers, after a leading 104.
                            if(turnItem.rg.tollInfo?.laneFlags != null) {
                                guideCodes.add(104)
                                guideCodes.add(1900)
                                val size = turnItem.rg.tollInfo!!.laneFlags!!.size
                                for(i in 0 until size){
                                    if(turnItem.rg.tollInfo!!.laneFlags!![i].toBoolean()) {
                                        IntListUtil.addSumTo(i, 1901, guideCodes)
                                    }
                                }
                                guideCodes.add(1999)
                            }
                        }
                        else -> {}
                    }
                }
                else -> {}
            }
            // The item is removed before sound lookup, so a prompt whose codes yield no sound data
            // is dropped, not retried.
            this.routeSections!!.remove(nearestItem)
            if(guideCodes.size > 0) {
                var guideObject: Any? = null
                // Only turn and safety prompts carry a payload object; other voice codes play with
                // null.
                if(nearestItem.voiceCode == KNVoiceCode.KNVoiceCode_Turn) {
                    val rg = (nearestItem as TurnVoiceGuideItem).rg
                    val curRoute = this.route!!
                    // The location combines the guide's position, its distance from the start, and
                    // its link index and first polyline point on the current route.
                    val location = KNLocation(curRoute.positionOfGuide(rg), curRoute, curRoute.distFromStartOfGuide(rg), curRoute.indexOfLink(rg.link), rg.link.cost)
                    guideObject = KNDirection(curRoute.indexOfGuide(rg), location, KNRGCode.fromValue(rg.rgCode.toInt()), rg.link.roadName?.name,
                        rg.link.getNodeNames(), rg.dirNameType, curRoute.distFromStartOfLink(curRoute.indexOfLink(rg.link)), rg.nodeIndex)
                } else if(nearestItem.voiceCode == KNVoiceCode.KNVoiceCode_Safety) {
                    val safetyItem = nearestItem as SafetyVoiceGuideItem
                    guideObject = safetyWithRouteSafety(safetyItem.safetyRg, this.route!!, 0)
                }
                val sound = this.soundContainer?.sndDataWithList(guideCodes)
                if (sound != null) {
                    // Queued prompts replace whatever is playing, while the alarms above do not.
                    this.playVoiceGuide(KNGuide_Voice(
                        nearestItem.voiceCode, nearestItem.voiceDist, guideObject, sound), true)
                }
            }
        } else if (KNSDK.sharedNetworkLinkManager() != null && this.networkLinkItems != null) {
            // Created lazily as a LinkedHashMap, which keeps keys in insertion order.
            if (this.linkKeyMap == null) {
                this.linkKeyMap = LinkedHashMap()
            }

            // Once cleared, stays cleared for the rest of the list
            var addInfo = true
            // mapReset gives linkKeyMap a fresh map at the first tracker played in this call. The
            // map then holds only keys from the latest call that played something, and calls that
            // play nothing keep the previous map.
            var mapReset = false
            for (safetyVoiceTracker in this.networkLinkItems!!) {
                var voiceDist = KNVoiceDist.KNVoiceDist_None
                val guideCodes = ArrayList<Any>()
                var variant = 0
                var addSafety = false

                // Trackers switch on safetyData.index, the same type codes used for route
                // safeties, and then on voiceStatus. Each spoken case sets addSafety and the
                // voiceDist reported with the guide.
                when (safetyVoiceTracker.safetyData.index) {
                    0, 1, 3, 10, 11, 14, 21, 22, 23, 24, 25, 26, 28, 29, 31, 32, 40, 87 -> {
                        if (safetyVoiceTracker.voiceStatus == KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon) {
                            variant = Random.nextInt(0,2) * 10000
                            voiceDist = KNVoiceDist.KNVoiceDist_AtPos
                            addSafety = true
                        }
                    }
                    6 -> {
                        if (safetyVoiceTracker.voiceStatus == KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon) {
                            if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                guideCodes.add(200 + 10000 * Random.nextInt(0,2))
                            }
                            variant = (Random.nextInt(0,4) == 0).toInt() * 10000
                            voiceDist = KNVoiceDist.KNVoiceDist_AtPos
                            addSafety = true
                        }
                    }
                    15 -> {
                        when (safetyVoiceTracker.voiceStatus) {
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_1000M -> {
                                guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                guideCodes.add(109)
                                voiceDist = KNVoiceDist.KNVoiceDist_Far
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M -> {
                                guideCodes.add(104)
                                variant = Random.nextInt(0,2) * 10000
                                voiceDist = KNVoiceDist.KNVoiceDist_Middle
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon -> {
                                if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                    guideCodes.add(101)
                                }
                                voiceDist = KNVoiceDist.KNVoiceDist_AtPos
                                addSafety = true
                            }
                            // Released trackers play sound code 0 at once without replacing
                            // current audio. This bypasses addSafety, so it plays even after
                            // addInfo was cleared.
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Released -> {
                                val sound = this.soundContainer?.sndDataWithCode(0)
                                if (sound != null) {
                                    val curSafety = safetyWithNetworkLinkSafety(safetyVoiceTracker)
                                    curSafety?.onStraightWay = safetyVoiceTracker.active
                                    this.playVoiceGuide(KNGuide_Voice(
                                        KNVoiceCode.KNVoiceCode_Alram,
                                        KNVoiceDist.KNVoiceDist_AtPos,
                                        curSafety,
                                        sound), false)
                                }
                            }
                            else -> {}
                        }
                    }
                    81, 82, 86, 89, 92, 93, 100, 102, 103, 105, 106, 692, 693, 705, 706 -> {
                        val frequency = if(safetyVoiceTracker.roadType < 2) {
                            this.safetyFreqModeHighWay
                        } else {
                            this.safetyFreqModeNormalWay
                        }
                        // Statuses are muted by frequency: 300M under Always and Often, 1000M
                        // under Often and Rare, 500M and Soon under Rare. A muted status also
                        // clears addInfo, which blocks every later tracker in this pass.
                        when (safetyVoiceTracker.voiceStatus) {
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_300M -> {
                                guideCodes.add(102)
                                variant = Random.nextInt(0,2) * 10000
                                voiceDist = KNVoiceDist.KNVoiceDist_Near
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Always || frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Often) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_1000M -> {
                                guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                guideCodes.add(109)
                                voiceDist = KNVoiceDist.KNVoiceDist_Far
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Often || frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M -> {
                                guideCodes.add(104)
                                variant = Random.nextInt(0,2) * 10000
                                voiceDist = KNVoiceDist.KNVoiceDist_Middle
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon -> {
                                if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                    guideCodes.add(101)
                                }
                                voiceDist = KNVoiceDist.KNVoiceDist_AtPos
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Released -> {
                                val sound = this.soundContainer?.sndDataWithCode(0)
                                if (sound != null) {
                                    val curSafety = safetyWithNetworkLinkSafety(safetyVoiceTracker)
                                    curSafety?.onStraightWay = safetyVoiceTracker.active
                                    this.playVoiceGuide(KNGuide_Voice(
                                        KNVoiceCode.KNVoiceCode_Alram,
                                        KNVoiceDist.KNVoiceDist_AtPos,
                                        curSafety,
                                        sound), false)
                                }
                            }
                            else -> {}
                        }
                    }
                    // Type 20 speaks only at 500M and Soon, with no frequency check.
                    20 -> {
                        when (safetyVoiceTracker.voiceStatus) {
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M -> {
                                guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                guideCodes.add(104)
                                variant = Random.nextInt(0,2) * 10000
                                voiceDist = KNVoiceDist.KNVoiceDist_Middle
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon -> {
                                if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                    guideCodes.add(101)
                                }
                                voiceDist = KNVoiceDist.KNVoiceDist_AtPos
                                addSafety = true
                            }
                            else -> {}
                        }
                    }
                    // Same frequency rules as the group above, but with an 800-series lead-in at
                    // 300M and 500M and no 1000M or Released case.
                    83, 84, 85, 88, 90, 94, 95, 98, 99, 101, 104 -> {
                        val frequency = if(safetyVoiceTracker.roadType < 2) {
                            this.safetyFreqModeHighWay
                        } else {
                            this.safetyFreqModeNormalWay
                        }
                        when (safetyVoiceTracker.voiceStatus) {
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_300M -> {
                                guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                guideCodes.add(102)
                                variant = Random.nextInt(0,2) * 10000
                                voiceDist = KNVoiceDist.KNVoiceDist_Near
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Always || frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Often) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_500M -> {
                                guideCodes.add(800 + 10000 * Random.nextInt(0,4))
                                guideCodes.add(104)
                                variant = Random.nextInt(0,2) * 10000
                                voiceDist = KNVoiceDist.KNVoiceDist_Middle
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            KNNLSafetyVoiceStatus.KNNLSafetyVoiceStatus_Soon -> {
                                if(this.soundContainer!!.langType == KNVoiceLangType.KNVoiceLangType_Korean) {
                                    guideCodes.add(101)
                                }
                                voiceDist = KNVoiceDist.KNVoiceDist_AtPos
                                if(frequency == KNGuideFrequencyMode.KNGuideFrequencyMode_Rare) {
                                    addInfo = false
                                }
                                addSafety = true
                            }
                            else -> {}
                        }
                    }
                    else -> {}
                }

                // addGuideCodes receives startOffset in its speedLimit slot and variant as the
                // offset. The sign of startOffset therefore picks the negative-limit branches for
                // the 92, 93, 105 and 106 codes and their 6xx and 7xx counterparts.
                if (addSafety && addInfo) {
                    if (!mapReset) {
                        this.linkKeyMap = LinkedHashMap()
                        mapReset = true
                    }
                    addGuideCodes(
                        guideCodes,
                        safetyVoiceTracker.safetyData.index,
                        safetyVoiceTracker.startOffset,
                        variant
                    )
                    val sound = this.soundContainer?.sndDataWithList(guideCodes)
                    if (sound != null) {
                        val curSafety = safetyWithNetworkLinkSafety(safetyVoiceTracker)
                        curSafety?.onStraightWay = safetyVoiceTracker.active
                        val voice = KNGuide_Voice(
                            KNVoiceCode.KNVoiceCode_Safety,
                            voiceDist,
                            curSafety,
                            sound
                        )
                        // The key is the tracker's timestamp as decimal text, and the value is the
                        // player's hash code, also as text.
                        val linkKey = String.format("%d", safetyVoiceTracker.safetyData.timestamp)
                        val playerKey = String.format("%d", voice.player.hashCode())
                        this.linkKeyMap?.put(linkKey, playerKey)
                        // Safety voices replace whatever is playing.
                        this.playVoiceGuide(voice, true)
                    }
                }
            }
        }
    }


    /**
     * Builds the voice guides of the current route from the current guide point on,
     * sorts them and keeps those at a non-negative distance in [routeSections].
     */
    fun buildVoiceGuides() {
        // Without route guidance nothing is built and routeSections keeps its old content.
        if (guidanceStatus == null)
            return

        val voiceList: MutableList<VoiceGuideItem> = mutableListOf<VoiceGuideItem>()

        // Scanning starts at curGuidePoint's index. lastDistance starts at the current position
        // and then follows each point that is neither a start nor a Direction_12 entry, so gpDiff
        // is the gap to the previous such point, or to the car for the first.
        var guidePointIdx: Int = route!!.indexOfGuide(curGuidePoint)
        var lastDistance: Int = driveProgress!!.electDistFromS

        for (idx in guidePointIdx..< route!!.guides!!.size) {
            val guidePoint: GuideEntry = route!!.guides!![idx]
            val guidePointDist: Int = route!!.distOfGuide(guidePoint)
            val gpDiff: Int = guidePointDist - lastDistance

            // Direction_12 points with a detail direction get only DetailDir prompts. At distance
            // 5000, gpDiff 600 gives prompts at 4450 (Middle) and 4650 (AtPos), gpDiff 500 gives
            // 4500 and 4650, and gpDiff 400 gives only 4600. These points never move lastDistance.
            if (guidePoint.code == KNRGCode.KNRGCode_Direction_12.value.toShort()) {
                guidePoint.junctionView?.let {
                    if (it.detailDirCode > 0) {
                        if (gpDiff >= 550) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_DetailDir,
                                    guidePointDist - 550,
                                    0xFFFF.toShort(),
                                    guidePoint,
                                    null,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )

                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_DetailDir,
                                    guidePointDist - 350,
                                    0xFFFF.toShort(),
                                    guidePoint,
                                    null,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )
                        } else {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_DetailDir,
                                    guidePointDist - gpDiff,
                                    0xFFFF.toShort(),
                                    guidePoint,
                                    null,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                            if (gpDiff >= 450) {
                                voiceList.add(
                                    TurnVoiceGuideItem(
                                        KNVoiceCode.KNVoiceCode_DetailDir,
                                        guidePointDist - 350,
                                        0xFFFF.toShort(),
                                        guidePoint,
                                        null,
                                        KNVoiceDist.KNVoiceDist_AtPos
                                    )
                                )
                            }
                        }
                    }
                }
            } else if (guidePoint.code != KNRGCode.KNRGCode_Start.value.toShort()) {
                // nextGP is the next entry after any Direction_12 entries. It is kept only within
                // 450 m on highways or 250 m on other roads, and is otherwise null, so only a
                // close follow-up point travels with this point's prompts.
                var nextGP: GuideEntry? = route!!.guideAt(idx + 1)
                var dirCode12Index: Int = idx + 1
                while (nextGP != null && nextGP.code == KNRGCode.KNRGCode_Direction_12.value.toShort()) {
                    nextGP = route!!.guideAt(++dirCode12Index)
                }
                val fromIdx: Int = route!!.indexOfLink(guidePoint.link)
                // Road type of the link before the guide point's link, clamped at index 0; values
                // below 2 select the highway schedule.
                val roadType = route!!.links!![max(0, fromIdx - 1)].roadType
                if (roadType < 2) {
                    // 고속도로
                    if (nextGP != null) {
                        val nextGpDist: Int = route!!.distOfGuide(nextGP!!) - guidePointDist
                        if (nextGpDist >= 450) nextGP = null
                    }
                    else nextGP = null
                    // A stretch of 4100 m or more since the previous point adds a StrateToNext
                    // prompt 50 m past lastDistance, but only when something is already queued.
                    if (gpDiff >= 4100 && voiceList.size > 0) {
                        voiceList.add(
                            TurnVoiceGuideItem(
                                KNVoiceCode.KNVoiceCode_StrateToNext,
                                lastDistance + 50,
                                0xFFFF.toShort(),
                                guidePoint,
                                nextGP
                            )
                        )
                    }

                    // Highway tollgates get Middle at 1100 m, or at lastDistance for gaps of 910
                    // to 1099. They also get AtPos at 250 m, with 0x65 (101) when gpDiff is at
                    // least 450 and 0x6F (111) otherwise, or at lastDistance when the gap is under
                    // 250.
                    if (guidePoint.code == KNRGCode.KNRGCode_Tollgate.value.toShort()) {
                        if (gpDiff >= 1100) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 1100,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle,
                                )
                            )
                        }
                        else if (gpDiff >= 910) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle,
                                )
                            )
                        }

                        if (gpDiff >= 450) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 250,
                                    0x65.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else if (gpDiff >= 250) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 250,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }

                        // Every tollgate entry must carry signInfo. When it lists discounts and
                        // the car is not a bike, a Hipass prompt with code 0x68 (104) goes 550 m
                        // ahead.
                        val signInfo = guidePoint.signInfo!!
                        if (signInfo.discounts != null) {
                            if (trip!!.getRouteConfig().getCarType() != KNCarType.KNCarType_Bike) {
                                voiceList.add(
                                    TurnVoiceGuideItem(
                                        KNVoiceCode.KNVoiceCode_Hipass,
                                        guidePointDist - 550,
                                        0x68.toShort(),
                                        guidePoint,
                                        null,
                                    )
                                )
                            }
                        }
                    }
                    else {
                        // Other highway points get Far at 2100 m (0x6E), Middle at 1100 (0x6D),
                        // Near at 650 (0x69), and AtPos at 250 (0x65, or 0x6F when gpDiff is under
                        // 550). Each stage uses lastDistance when the gap is just short, and Far,
                        // Middle and Near are skipped when it is shorter still. At 5000 with
                        // gpDiff 1000 this gives Middle at 4000, Near at 4350 and AtPos at 4750.
                        if (gpDiff >= 2100) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 2100,
                                    0x6E.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Far
                                )
                            )
                        }
                        else if (gpDiff >= 1900) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6E.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Far
                                )
                            )
                        }
                        if (gpDiff >= 1100) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 1100,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                        }
                        else if (gpDiff >= 910) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                        }
                        if (gpDiff >= 650) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 650,
                                    0x69.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Near
                                )
                            )
                        }
                        else if (gpDiff >= 550) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x69.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Near,
                                )
                            )
                        }
                        if (gpDiff >= 550) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 250,
                                    0x65.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else if (gpDiff >= 250) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 250,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )
                        }
                        else {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )
                        }
                    }
                }
                else {
                    // 일반도로
                    if (nextGP != null) {
                        val nextGpDist: Int = route!!.distOfGuide(nextGP!!) - guidePointDist
                        if (nextGpDist >= 250) {
                            nextGP = null
                        }
                    }
                    else {
                        nextGP = null
                    }
                    // Other roads use 2100 m for the StrateToNext stretch.
                    if (gpDiff >= 2100 && voiceList.size > 0) {
                        voiceList.add(
                            TurnVoiceGuideItem(
                                KNVoiceCode.KNVoiceCode_StrateToNext,
                                lastDistance+50,
                                0xFFFF.toShort(),
                                guidePoint,
                                nextGP
                            )
                        )
                    }

                    // Tollgates on other roads get Middle as on highways. AtPos goes 150 m ahead
                    // with 0x65 when gpDiff is at least 250 and 0x6F for 150 to 249, or at
                    // lastDistance below that.
                    if (guidePoint.code == KNRGCode.KNRGCode_Tollgate.value.toShort()) {
                        if (gpDiff >= 1100) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 1100,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle,
                                )
                            )
                        }
                        else if (gpDiff >= 910) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                        }

                        if (gpDiff >= 250) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 150,
                                    0x65.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else if (gpDiff >= 150) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 150,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )
                        }

                        val signInfo = guidePoint.signInfo!!
                        if (signInfo.discounts != null) {
                            if (trip!!.getRouteConfig().getCarType() != KNCarType.KNCarType_Bike) {
                                voiceList.add(
                                    TurnVoiceGuideItem(
                                        KNVoiceCode.KNVoiceCode_Hipass,
                                        guidePointDist - 550,
                                        0x68.toShort(),
                                        guidePoint,
                                        null
                                    )
                                )
                            }
                        }
                    }
                    else {
                        // Other roads get Far at 1100 m (0x6D), Middle at 550 (0x68), Near at 350
                        // (0x66), and AtPos at 150 (0x65, or 0x6F under 250), each using
                        // lastDistance when the gap falls just short. At 3000 with gpDiff 500 this
                        // gives Middle at 2500, Near at 2650 and AtPos at 2850.
                        if (gpDiff >= 1100) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 1100,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Far,
                                )
                            )
                        }
                        else if (gpDiff >= 910) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6D.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Far
                                )
                            )
                        }

                        if (gpDiff >= 550) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 550,
                                    0x68.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                        }
                        else if (gpDiff >= 450) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x68.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Middle,
                                )
                            )
                        }

                        if (gpDiff >= 350) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 350,
                                    0x66.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Near,
                                )
                            )
                        }
                        else if (gpDiff >= 250) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x66.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_Near
                                )
                            )
                        }

                        if (gpDiff >= 250) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 150,
                                    0x65.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else if (gpDiff >= 150) {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - 150,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos,
                                )
                            )
                        }
                        else {
                            voiceList.add(
                                TurnVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Turn,
                                    guidePointDist - gpDiff,
                                    0x6F.toShort(),
                                    guidePoint,
                                    nextGP,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )
                        }
                    }
                }

                // Points whose code is at or above the Via value also get an alarm prompt exactly
                // at the point.
                if (guidePoint.code >= KNRGCode.KNRGCode_Via.value.toShort()) {
                    voiceList.add(
                        TurnVoiceGuideItem(
                            KNVoiceCode.KNVoiceCode_Alram,
                            guidePointDist,
                            0xFFFF.toShort(),
                            guidePoint,
                            null,
                        )
                    )
                }
                // Only points handled in this branch advance lastDistance.
                lastDistance = guidePointDist
            }
        }

        // The multi-route prompt goes 2100 m (schoolZoneDiff) before the branch link on highways
        // and 1100 m elsewhere, measured from the start of the link at primaryRange.from. Its
        // entry is the one found at that distance, which must exist.
        val schoolZoneDiff = 2100
        guidanceStatus?.primaryRange?.let {
            val pos = route!!.links!![it.from]
            val onExpressway = route!!.links!![max(0, it.from - 1)].roadType < 2
            val guidePointDist = route!!.distOfLink(pos)
            voiceList.add(
                TurnVoiceGuideItem(
                    KNVoiceCode.KNVoiceCode_MultiRoute,
                    guidePointDist - if (onExpressway) schoolZoneDiff else 1100,
                    if (onExpressway) 0x6E.toShort() else 0x6D.toShort(),
                    route!!.guideAtDist(guidePointDist)!!,
                    null,
                )
            )
        }
        route?.safetyZones?.let {
            for (szInfo in it) {
                if (szInfo.safetyZoneType == KNSafetyZoneType.KNSafetyZoneType_SchoolZone) {
                    val pos = route!!.linkAt(szInfo.section.from)
                    val guidePointDist = route!!.distOfLink(pos!!)
                    // School zone prompts are queued only while the car is still more than 150 m
                    // before the zone's first link.
                    if (driveProgress!!.electDistFromS < (guidePointDist - 150)) {
                        voiceList.add(TurnVoiceGuideItem(
                            KNVoiceCode.KNVoiceCode_SchoolZone,
                            guidePointDist - 150,
                            0xFFFF.toShort(),
                            route!!.guideAtDist(guidePointDist)!!,
                            null
                        ))
                    }
                }
            }
        }
        route?.linkSounds?.let {
            for (sound in it) {
                // Link sounds are queued at their status distance, and only those not yet reached.
                if (driveProgress!!.electDistFromS < sound.status) {
                    voiceList.add(SoundInfoVoiceGuideItem(KNVoiceCode.KNVoiceCode_LinkSound, sound.status, sound))
                }
            }
        }

        if (route!!.safetyInfos != null) {
            var lastSafetyEvent = 0
            for (idx in 0 until route!!.safetyInfos!!.size) {
                val sfInfo = route!!.safetyInfos!![idx]

                // A safety info is queued while its section end still lies ahead; the road type
                // used for offsets comes from the link at sfInfo.dist.
                val posDist:Int = sfInfo.section.to
                if (posDist > driveProgress!!.electDistFromS) {
                    val roadType = route!!.links!![sfInfo.dist].roadType
                    val onExpressway = roadType < 2
                    // voice guides by safety info type code; unlisted codes get none
                    when (sfInfo.type.toInt()) {
                        // Point safeties get one prompt at section.from with distCode -1, since
                        // 0xFFFF converted to Short is -1.
                        0, 1, 3, 10, 11, 14, 21, 22, 23, 24, 26, 28, 29, 31, 32, 40, 87 -> {
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.from,
                                    0xFFFF.toShort(),
                                    sfInfo
                                )
                            )
                        }

                        // Type 15 gets prompts 1100 and 550 m before section.to, an AtPos prompt
                        // 250 m before on highways or 150 m elsewhere, and an alarm at section.to
                        // itself.
                        15 -> {
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 1100,
                                    0x6D.toShort(),
                                    sfInfo
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 550,
                                    0x68.toShort(),
                                    sfInfo
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - (if (onExpressway) 250 else 150),
                                    0x65.toShort(),
                                    sfInfo
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Alram,
                                    sfInfo.section.to,
                                    0xFFFF.toShort(),
                                    sfInfo
                                )
                            )
                        }

                        // Type 6 prompts are thinned: one whose section end is less than 100 m
                        // after the last accepted type 6 is skipped. With ends at 1000, 1080 and
                        // 1120, only the 1080 one is dropped, and since lastSafetyEvent starts at
                        // 0, an end below 100 is skipped too.
                        6 ->{
                            if (posDist - lastSafetyEvent >= 100) {
                                lastSafetyEvent = posDist
                                voiceList.add(
                                    SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.from,
                                    0xC8.toShort(),
                                    sfInfo
                                ))

                            }
                        }

                        // These types get Middle at 550 m, Near at 350, AtPos at 250 or 150, and
                        // an alarm at section.to.
                        20, 83, 84, 85, 88, 90, 94, 95, 97, 98, 99, 101, 104 -> {
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 550,
                                    0x68.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 350,
                                    0x66.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_Near
                                )
                            )

                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - (if (onExpressway) 250 else 150),
                                    0x65.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Alram,
                                    sfInfo.section.to,
                                    0xFFFF.toShort(),
                                    sfInfo
                                )
                            )
                        }

                        // Speed camera types add a Far prompt at 1100 m in front of the same four
                        // stages.
                        81, 82, 86, 89, 92, 93, 100, 102, 103, 105, 106, 692, 693, 705, 706 -> {
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 1100,
                                    0x6D.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_Far
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 550,
                                    0x68.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_Middle
                                )
                            )
                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - 350,
                                    0x66.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_Near
                                )
                            )

                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Safety,
                                    sfInfo.section.to - (if (onExpressway) 250 else 150),
                                    0x65.toShort(),
                                    sfInfo,
                                    KNVoiceDist.KNVoiceDist_AtPos
                                )
                            )

                            voiceList.add(
                                SafetyVoiceGuideItem(
                                    KNVoiceCode.KNVoiceCode_Alram,
                                    sfInfo.section.to,
                                    0xFFFF.toShort(),
                                    sfInfo
                                )
                            )
                        }
                    }
                }
            }
        }
        // Sorted by distFromStart, and prompts placed before the route start are dropped; a 1100 m
        // lead-in for a point 800 m in lands at -300 and is removed.
        voiceList.sortWith(compareBy { it.distFromStart })
        routeSections = voiceList.filter { it.distFromStart >= 0 }.toMutableList()
    }


    // 현재 위치에서 5000 이내에 있는 안내 지점과 도로 이벤트의 이미지/사운드 리소스를 미리 내려받는다.
    fun playGuidanceAlerts() {
        // Runs only with route guidance. Every load below is made for its side effect, and the
        // returned data is not used.
        guidanceStatus?: return

        var checked = route!!.indexOfGuide(curGuidePoint)
        val size = route!!.guideEntries!!.size
        while (checked < size) {
            val guide = route!!.guideEntries!![checked]
            // Entries are walked in order from curGuidePoint, and the walk stops at the first one
            // still more than 5000 m ahead. With the car at 1000, an entry at 6000 stops the walk
            // and one at 5999 is loaded.
            if (driveProgress!!.electDistFromS <= route!!.distanceToGuide(guide) - 5000) {
                break
            }

            guide.junctionView?.rgImg?.let {
                resourceLoader.loadImageResource(
                    when (guideImgType) {
                        KNGuideImgType.KNGuideImgType_DayLarge -> KNResourceType.KNResourceType_RGImageDay_Large
                        KNGuideImgType.KNGuideImgType_DaySmall -> KNResourceType.KNResourceType_RGImageDay_Small
                        KNGuideImgType.KNGuideImgType_NightLarge -> KNResourceType.KNResourceType_RGImageNight_Large
                        KNGuideImgType.KNGuideImgType_NightSmall -> KNResourceType.KNResourceType_RGImageNight_Small
                    },

                    it.imgId,
                    KNSDK.configuration?.rank ?: -1,
                )
            }

            // With useDirSound on, a sound is loaded for every route node of the entry, looked up
            // by sequence for male voices and by type for female ones, as collectGuidanceSounds
            // does.
            if (useDirSound && guide.link.routeNodes != null) {
                if (guide.dirNameType == KNDirNameType.KNDirNameType_DirName ||
                    guide.dirNameType == KNDirNameType.KNDirNameType_RoadName ||
                    guide.dirNameType == KNDirNameType.KNDirNameType_NodeName) {
                    val type = when(sndContainer!!.genderType) {
                        KNVoiceGenderType.KNVoiceGenderType_Man -> KNResourceType.KNResourceType_RGSoundMan
                        KNVoiceGenderType.KNVoiceGenderType_Woman -> KNResourceType.KNResourceType_RGSoundWoman
                    }
                    guide.link.routeNodes!!.forEach {
                        resourceLoader.loadImageResource(type,  it.name, if(type==KNResourceType.KNResourceType_RGSoundMan) it.sequence else it.type)
                    }
                }
            }
            checked++
        }

        route?.routeNotices?.run {
            if (isNotEmpty()) {
                // Notices are scanned in list order, and the scan stops at the first one without
                // extraInfo or outside the 5000 m window before its code distance, so later
                // notices are not loaded.
                for (notice in this) {
                    if (notice.extraInfo!=null &&
                        driveProgress!!.electDistFromS > notice.code -5000 &&
                        driveProgress!!.electDistFromS < notice.code) {

                        resourceLoader.loadImageResource(
                            KNResourceType.KNResourceType_RoadEventIcon,
                            notice.extraInfo!!,
                            KNSDK.configuration?.width ?: -1,
                        )
                    } else {
                        break
                    }
                }
            }
            // 도로 이벤트 notice를 가져오고 width를 가져와 이미지를
            // 다운로드받는다.
        }

        route?.roadEventInfos?.run {
            if (isNotEmpty()) {
                // A return inside this inline forEach leaves playGuidanceAlerts itself. Since this
                // is the last step, it only ends the scan at the first event out of range or
                // outside its time window.
                forEach {
                    if (driveProgress!!.electDistFromS > it.status -5000 &&
                        driveProgress!!.electDistFromS < it.status) {

                        if (CalendarUtils.diffSeconds(Calendar.getInstance(Locale.getDefault()), it.startTime) >= 0.0f &&
                            CalendarUtils.diffSeconds(Calendar.getInstance(Locale.getDefault()), it.endTime) < 0.0f) {

                            resourceLoader.loadResourceFromUrl(
                                KNResourceType.KNResourceType_SoundInfo,
                                it.infoId,
                                it.url,
                            )
                        } else {
                            return
                        }
                    } else {
                        return
                    }
                }
                // 도로 이벤트 정보의 사운드 파일을 다운로드받는다.

            }
        }
    }

    /**
     * Drops locationTimerTask without cancelling it.
     */
    fun clearRouteTimer() { locationTimerTask = null }
    /**
     * Drops routeTimerTask without cancelling it.
     */
    fun clearEventTimer() { routeTimerTask = null }
    fun clearLocationGuide() { locationGuide = null }
    fun clearSafetyGuide() { safetyGuide = null }

    /**
     * Asks the CITS manager for the CITS data along the current route.
     */
    fun reloadCitsData() {
        route?.let { citsManager?.setRoute(it) }
    }

    fun currentCitsManager(): KNCitsManager? {
        return citsManager
    }


    /**
     * Rebuilds the route guide in steps: directions, junction image, lane, safety zones, Hipass,
     * highway info, multi-route, road events and bus lane. A part from routeGuide is reused while
     * it still refers to the same point. routeGuideUpdated starts as isForced and is set when a
     * part is new or disappears, and only then is a KNGuide_Route stored and posted. route,
     * curLink, curGuidePoint and goalPoint must be set.
     */
    fun updateGuide(isForced: Boolean) {
        if (routeGuideDelegate == null) {
            return
        }
        var routeGuideUpdated = isForced

        // curDirectionIdx is the link index of curLink, nextRgIdx the entry index of
        // curGuidePoint, and curDirGuidePoint the entry index of goalPoint.
        val curDirectionIdx = route!!.linkIndex(curLink!!)
        val nextRgIdx = route!!.indexOf(curGuidePoint!!)
        val curDirGuidePoint = route!!.indexOf(goalPoint!!)

        // 0. 방향 안내 업데이트 확인, 방향 안내 정보 업데이트 필요 없을 시 이전 정보 유지
        val curDirection: KNDirection?
        val nextDirection: KNDirection?
        if (routeGuide?.curDirection != null && routeGuide!!.curDirection!!.rgIdx >= curDirGuidePoint) {
            curDirection = routeGuide?.curDirection
            nextDirection = routeGuide?.nextDirection
        } else {
            // 다음 방향 안내 중 전환 스킵이 필요한 방향 안내는 모두 스킵
            var nextDirGuidePoint = curDirGuidePoint + 1
            var nextEntry = route!!.entryAt(nextDirGuidePoint)
            // Direction_12 entries, and indoor rotation points on indoor routes, are skipped, so
            // nextDirection is the first entry after them.
            while (nextEntry != null && (nextEntry.code.toInt() == KNRGCode.KNRGCode_Direction_12.value ||
                            (route!!.routeSource == KNRouteSource.KNRouteSource_Indoor && nextEntry.code.toInt() == KNRGCode.KNRGCode_IndoorRotationPoint.value))) {
                nextDirGuidePoint++
                nextEntry = route!!.entryAt(nextDirGuidePoint)
            }

            nextDirection = if (nextEntry != null) {
                // The last KNLocation argument is link.cost except for the final entry, which uses
                // link.width; curDirection below follows the same rule.
                val nextLocation = KNLocation(route!!.pointOf(nextEntry),
                        route!!,
                        route!!.entryDistance(nextEntry),
                        route!!.linkIndex(nextEntry.link),
                        if (nextDirGuidePoint < route!!.entries()!!.size - 1) nextEntry.link.cost else nextEntry.link.width)

                KNDirection(nextDirGuidePoint,
                        nextLocation,
                        KNRGCode.fromValue(nextEntry.code.toInt()),
                        nextEntry.link.endNode?.name,
                        nextEntry.link.getNodeNames(),
                        nextEntry.dirNameType,
                        route!!.distanceAt(route!!.linkIndex(nextEntry.link)),
                        nextEntry.nodeIndex)
            } else null

            val goalLocation = KNLocation(route!!.pointOf(goalPoint!!),
                    route!!,
                    route!!.entryDistance(goalPoint!!),
                    route!!.linkIndex(goalPoint!!.link),
                    if (curDirGuidePoint < route!!.entries()!!.size - 1) goalPoint!!.link.cost else goalPoint!!.link.width)

            curDirection = KNDirection(curDirGuidePoint,
                    goalLocation,
                    KNRGCode.fromValue(goalPoint!!.code.toInt()),
                    goalPoint!!.link.endNode?.name,
                    goalPoint!!.link.getNodeNames(),
                    goalPoint!!.dirNameType,
                    route!!.distanceAt(route!!.linkIndex(goalPoint!!.link)),
                    goalPoint!!.nodeIndex)

            routeGuideUpdated = true
        }

        var curImgDirection: KNImageDirection? = null
        var lane: KNLane? = null
        var safetyZones: List<KNSafetyZone>? = null
        var hipassInfo: KNHipassInfo? = null
        var hwInfo: KNHighwayInfo? = null
        var multiRoute: KNMultiRouteInfo? = null
        var roadEvents: List<KNRoadEvent>? = null

        if (guidanceStatus != null) {

            // 1. 교차로 이미지 안내, 안내 거리 안에 들어온 첫 지점 탐색
            if (curGuidePoint != null) {
                var imgRgIdx = 0
                var imgEntry: GuideEntry? = null
                // The search covers nextRgIdx up to and including curDirGuidePoint, and the first
                // entry with a junction view whose guide window has begun wins. An entry at 3000
                // with guideDist 500 qualifies once electDistFromS passes 2500.
                for (idx in nextRgIdx..curDirGuidePoint) {
                    val entry = route!!.entries()!![idx]
                    if (entry.junctionView != null && driveProgress!!.electDistFromS > route!!.entryDistance(entry) - entry.junctionView!!.guideDist) {
                        imgEntry = entry
                        imgRgIdx = idx
                        break
                    }
                }

                if (imgEntry != null) {
                    val imageType = when (guideImgType) {
                        KNGuideImgType.KNGuideImgType_DayLarge -> KNResourceType.KNResourceType_RGImageDay_Large
                        KNGuideImgType.KNGuideImgType_DaySmall -> KNResourceType.KNResourceType_RGImageDay_Large
                        KNGuideImgType.KNGuideImgType_NightLarge -> KNResourceType.KNResourceType_RGImageNight_Large
                        KNGuideImgType.KNGuideImgType_NightSmall -> KNResourceType.KNResourceType_RGImageNight_Large
                    }
                    // rgImg is read with !!, so it must exist whenever junctionView is set.
                    val imageData = resourceLoader.loadImageResource(
                            imageType,
                            imgEntry.junctionView!!.rgImg!!.imgId,
                            KNSDK.configuration?.rank ?: -1)
                    // Missing data or a failed decode leaves curImgDirection null.
                    val image = if (imageData != null) BitmapFactory.decodeByteArray(imageData, 0, imageData.size) else null

                    if (image == null) {
                        curImgDirection = null
                    } else if (routeGuide?.imgDirection != null && routeGuide!!.imgDirection!!.rgIdx >= imgRgIdx) {
                        // 이전과 같은 지점일 경우 이전 정보 유지
                        curImgDirection = routeGuide?.imgDirection
                    } else {
                        val imgLocation = KNLocation(route!!.pointOf(imgEntry), route!!, route!!.entryDistance(imgEntry), route!!.linkIndex(imgEntry.link), imgEntry.link.cost)
                        curImgDirection = KNImageDirection(imgRgIdx, imgLocation, image)
                        routeGuideUpdated = true
                    }
                } else if (routeGuide?.imgDirection != null) {
                    // The image point is out of range, so the guide is republished without it.
                    routeGuideUpdated = true
                }
            }

            // 2. 차선 안내, 직진 등 차선 안내가 필요 없는 지점은 건너뜀
            if (goalPoint != null) {
                var laneEntry: GuideEntry? = null
                val entryCount = route!!.entries()!!.size
                for (idx in route!!.indexOf(curGuidePoint!!) until entryCount) {
                    val entry = route!!.entries()!![idx]
                    val code = entry.code.toInt()
                    // Codes that need no lane hint are skipped, and the first other entry from
                    // curGuidePoint on becomes the lane target.
                    if (code != KNRGCode.KNRGCode_Straight.value
                            && code != KNRGCode.KNRGCode_Direction_12.value
                            && code != KNRGCode.KNRGCode_InHighway.value
                            && code != KNRGCode.KNRGCode_OutHighway.value
                            && code != KNRGCode.KNRGCode_InCityway.value
                            && code != KNRGCode.KNRGCode_OutCityway.value
                            && code != KNRGCode.KNRGCode_Tollgate.value
                            && code != KNRGCode.KNRGCode_NonstopTollgate.value
                            && code != KNRGCode.KNRGCode_JoinAfterBranch.value) {
                        laneEntry = entry
                        break
                    }
                }

                if (laneEntry != null) {
                    // The link search ends at the link before the target's link, or at the target
                    // link itself when the target is the final entry.
                    val endLinkIdx = if (laneEntry == route!!.entries()!!.last()) {
                        route!!.linkIndex(laneEntry.link)
                    } else {
                        route!!.linkIndex(laneEntry.link) - 1
                    }

                    // 1km 이내 링크 중 차선 정보가 있는 첫 링크 탐색
                    var laneLinkIdx = 0
                    var laneLink: RouteLink? = null
                    // electRouteDist is the first link index. The scan stops at a link 1000 m or
                    // more ahead: with the car at 4000, a link at 5000 ends it.
                    for (idx in driveProgress!!.electRouteDist..endLinkIdx) {
                        val link = route!!.links!![idx]
                        if (driveProgress!!.electDistFromS <= route!!.distance(link) - 1000) {
                            break
                        }
                        if (link.lanes != null) {
                            laneLink = link
                            laneLinkIdx = idx
                            break
                        }
                    }

                    if (laneLink != null) {
                        // The previous lane is reused while its linkIdx is not behind
                        // curDirectionIdx.
                        if (routeGuide?.lane != null && routeGuide!!.lane!!.linkIdx >= curDirectionIdx) {
                            // 차선 안내 필요하지만 이전과 같은 차선일 경우 이전 정보 유지
                            lane = routeGuide?.lane
                        } else {
                            val laneLocation = KNLocation(route!!.endPoint(laneLink), route!!, route!!.distance(laneLink), laneLinkIdx, laneLink.width)
                            lane = KNLane(laneLinkIdx, laneLocation, laneLink.lanes)
                            routeGuideUpdated = true
                        }
                    } else if (routeGuide?.lane != null) {
                        routeGuideUpdated = true
                    }
                } else if (routeGuide?.lane != null) {
                    routeGuideUpdated = true
                }
            }

            // 3. 안전 구간 안내
            if (route?.safetyZones() != null) {
                val nearSafetyZones = ArrayList<SafetyZoneSection>()
                for (zoneSection in route!!.safetyZones()!!) {
                    val startLink = route!!.linkAt(zoneSection.section.from)!!
                    // A zone counts once the position is past 150 m before the end distance of its
                    // first link, and until curDirectionIdx goes beyond its last link.
                    if (driveProgress!!.electDistFromS > route!!.endDistance(startLink) - 150 && curDirectionIdx <= zoneSection.section.to) {
                        nearSafetyZones.add(zoneSection)
                    }
                }

                if (nearSafetyZones.size > 0) {
                    val newSafetyZones = ArrayList<KNSafetyZone>()
                    var safetyZoneAdded = false

                    for (zoneSection in nearSafetyZones) {
                        // A zone already shown is matched by first link index and zone type, and
                        // its existing KNSafetyZone object is kept.
                        val sameZone = routeGuide?.safetyZones?.find { guide ->
                            guide.linkIdx == zoneSection.section.from && guide.safetyZoneType == zoneSection.safetyZoneType
                        }

                        if (sameZone != null) {
                            newSafetyZones.add(sameZone)
                            continue
                        }

                        val startLink = route!!.links!![zoneSection.section.from]
                        val endLink = route!!.links!![zoneSection.section.to]
                        val startLocation = KNLocation(route!!.startPoint(startLink), route!!, route!!.endDistance(startLink), route!!.linkIndex(startLink), startLink.cost)
                        val endLocation = KNLocation(route!!.endPoint(endLink), route!!, route!!.distance(endLink), route!!.linkIndex(endLink), endLink.width)

                        newSafetyZones.add(KNSafetyZone(zoneSection.section.from, startLocation, endLocation, zoneSection.safetyZoneType))
                        safetyZoneAdded = true
                    }

                    // Republished when any zone is new or the count changed; otherwise the
                    // previous list is kept as is.
                    if (safetyZoneAdded) {
                        safetyZones = newSafetyZones.toList()
                        routeGuideUpdated = true
                    } else if (routeGuide?.safetyZones != null && newSafetyZones.size != routeGuide!!.safetyZones!!.size) {
                        safetyZones = newSafetyZones.toList()
                        routeGuideUpdated = true
                    } else {
                        safetyZones = routeGuide?.safetyZones
                    }
                } else if (routeGuide?.safetyZones != null) {
                    // 이전 안전 정보 필요 없으므로 갱신
                    routeGuideUpdated = true
                }
            }

            // 4. 하이패스 안내, 550m 이내의 할인 정보가 있는 지점 탐색
            if (curGuidePoint != null) {
                var hipassRgIdx = 0
                var hipassEntry: GuideEntry? = null
                val entries = route?.entries()
                if (entries != null) {
                    for (idx in nextRgIdx until entries.size) {
                        val entry = entries[idx]
                        // The first entry from nextRgIdx with discount info and within 550 m
                        // qualifies.
                        if (entry.signInfo?.discounts != null && driveProgress!!.electDistFromS > route!!.entryDistance(entry) - 550) {
                            hipassEntry = entry
                            hipassRgIdx = idx
                            break
                        }
                    }
                }

                if (hipassEntry != null) {
                    if (routeGuide?.hipassInfo != null && routeGuide!!.hipassInfo!!.rgIdx >= hipassRgIdx) {
                        hipassInfo = routeGuide?.hipassInfo
                    } else {
                        val hipassLocation = KNLocation(route!!.pointOf(hipassEntry), route!!, route!!.entryDistance(hipassEntry), route!!.linkIndex(hipassEntry.link), hipassEntry.link.cost)
                        hipassInfo = KNHipassInfo(hipassRgIdx, hipassLocation, hipassEntry.signInfo!!.discounts!!, null)
                        routeGuideUpdated = true
                    }
                } else if (routeGuide?.hipassInfo != null) {
                    routeGuideUpdated = true
                }
            }

            // 5. 고속도로 안내: 진출로, 분기점, 요금소, 휴게소는 최대 3개, 휴게소 목록은 최대 2개
            if (curLink!!.roadType < 1) {
                if (routeGuide?.hwInfo != null && routeGuide!!.hwInfo!!.nearRgs!![0].rgIdx >= nextRgIdx) {
                    hwInfo = routeGuide?.hwInfo
                } else {
                    val highwayRGList = ArrayList<KNHighwayRG>()
                    val saInfoList = ArrayList<KNHighwayRG_SA>()
                    var jcRG: KNHighwayRG_JC? = null
                    // prevNodeName starts at the end node of the entry before nextRgIdx, so
                    // consecutive entries with the same end node name count once, including one
                    // that repeats the name just passed.
                    var prevNodeName: String? = if (nextRgIdx > 0) route!!.entries()!![nextRgIdx - 1].link.endNode?.name else null

                    var rgIdx = nextRgIdx
                    // The loop stops at the end of entries or at the first link with roadType 1 or
                    // more. It also stops once three points and two service areas are collected
                    // with no junction set; after jcRG is set, only the road type and the list end
                    // stop it.
                    while (rgIdx < route!!.entries()!!.size && (highwayRGList.size < 3 || saInfoList.size < 2 || jcRG != null)) {
                        val entry = route!!.entries()!![rgIdx]
                        if (entry.link.roadType >= 1) {
                            break
                        }

                        val nodeName = entry.link.endNode?.name
                        if (nodeName != null && nodeName != prevNodeName) {
                            prevNodeName = nodeName
                            val highwayRGLocation = KNLocation(route!!.pointOf(entry), route!!, route!!.entryDistance(entry), route!!.linkIndex(entry.link), entry.link.cost)

                            // Each entry falls into the first matching class: exit, junction, sign
                            // info, service area info, rest area. Only the first junction is kept
                            // as jcRG, even beyond the three-point list, and service areas past
                            // the third point still fill saInfoList up to two.
                            if (entry.isHighwayExit) {
                                if (highwayRGList.size < 3) {
                                    highwayRGList.add(KNHighwayRG_IC(rgIdx, nodeName, highwayRGLocation))
                                }
                            } else if (entry.isJunction) {
                                if (highwayRGList.size < 3) {
                                    val jc = KNHighwayRG_JC(rgIdx, nodeName, highwayRGLocation)
                                    highwayRGList.add(jc)
                                    if (jcRG == null) {
                                        jcRG = jc
                                    }
                                } else if (jcRG == null) {
                                    jcRG = KNHighwayRG_JC(rgIdx, nodeName, highwayRGLocation)
                                }
                            } else if (entry.signInfo != null) {
                                if (highwayRGList.size < 3) {
                                    highwayRGList.add(KNHighwayRG_TG(rgIdx, nodeName, highwayRGLocation, entry.signInfo!!.getDiscountRate()))
                                }
                            } else if (entry.info != null) {
                                val info = entry.info!!
                                if (highwayRGList.size < 3) {
                                    val sa = KNHighwayRG_SA(rgIdx, nodeName, highwayRGLocation,
                                            info.gasStBrand, info.lpgStBrand, info.repairExist, info.atmExist, info.foodExist,
                                            info.elecChargerExist, info.freightCarRestExist,
                                            info.gasStIds, info.lpgStIds, info.hydrogenStIds, info.elecChargerStIds)
                                    highwayRGList.add(sa)
                                    if (saInfoList.size < 2) {
                                        saInfoList.add(sa)
                                    }
                                } else if (saInfoList.size < 2) {
                                    saInfoList.add(KNHighwayRG_SA(rgIdx, nodeName, highwayRGLocation,
                                            info.gasStBrand, info.lpgStBrand, info.repairExist, info.atmExist, info.foodExist,
                                            info.elecChargerExist, info.freightCarRestExist,
                                            info.gasStIds, info.lpgStIds, info.hydrogenStIds, info.elecChargerStIds))
                                }
                            } else if (entry.restArea != null && highwayRGList.size < 3) {
                                highwayRGList.add(KNHighwayRG_RA(rgIdx, nodeName, highwayRGLocation, entry.restArea!!.restRoomExist))
                            }
                        }
                        rgIdx++
                    }

                    if (highwayRGList.size > 0) {
                        // An unchanged first point keeps the previous highway info object.
                        if (routeGuide?.hwInfo != null && routeGuide!!.hwInfo!!.nearRgs!![0].rgIdx == highwayRGList[0].rgIdx) {
                            hwInfo = routeGuide?.hwInfo
                        } else {
                            hwInfo = KNHighwayInfo(highwayRGList.toList(), saInfoList.toList(), jcRG)
                            routeGuideUpdated = true
                        }
                    } else {
                        // With no highway points found, hwInfo stays null and the guide is
                        // republished.
                        routeGuideUpdated = true
                    }
                }
            } else if (routeGuide?.hwInfo != null) {
                // 고속도로 정보 안내 지점 없으므로 제거
                routeGuideUpdated = true
            }

            if (hwInfo?.nearRgs != null && hwInfo!!.nearRgs!!.isNotEmpty()) {
                val firstRg = hwInfo!!.nearRgs!![0]
                for (idx in 1 until hwInfo!!.nearRgs!!.size) {
                    val nearRg = hwInfo!!.nearRgs!![idx]
                }
            }

            // 6. 경로 분기 안내
            var roadEventDist = 2100
            if (multiRouteInfo != null) {
                // branchLink is the primary route's link at primaryRange.from; primaryRange must
                // be set whenever multiRouteInfo is.
                val branchLink = guidanceStatus!!.primaryRoute.linkAt(guidanceStatus?.primaryRange!!.from)
                val multiRouteDist = if (curLink!!.roadType < 2) 2100 else 1100
                // The prompt is active from 2100 m (roadType below 2) or 1100 m (other roads)
                // before the branch link's end distance, and only while the branch is still ahead
                // of curDirectionIdx.
                if (driveProgress!!.electDistFromS > guidanceStatus!!.primaryRoute.endDistance(branchLink!!) - multiRouteDist
                        && guidanceStatus?.primaryRange!!.from > curDirectionIdx) {
                    if (routeGuide?.multiRouteInfo == null) {
                        multiRoute = multiRouteInfo
                        routeGuideUpdated = true
                    } else {
                        multiRoute = routeGuide?.multiRouteInfo
                    }
                } else if (routeGuide?.multiRouteInfo != null) {
                    routeGuideUpdated = true
                }
            } else if (routeGuide?.multiRouteInfo != null) {
                routeGuideUpdated = true
            }

            // 7. 도로 이벤트 안내
            val notices = route?.notices()
            if (notices != null && notices.isNotEmpty()) {
                // Road events show from notice.distance minus 2100 m (or 1100 m when roadType is 2
                // or more) up to notice.distance.
                if (curLink!!.roadType >= 2) {
                    roadEventDist = 1100
                }

                val nearNotices = ArrayList<RouteNotice>()
                for (notice in route!!.notices()!!) {
                    if (driveProgress!!.electDistFromS > notice.distance - roadEventDist && driveProgress!!.electDistFromS <= notice.distance) {
                        nearNotices.add(notice)
                    }
                }

                if (nearNotices.size > 0) {
                    val newRoadEvents = ArrayList<KNRoadEvent>()
                    var roadEventAdded = false

                    for (notice in nearNotices) {
                        // A notice already shown is matched by infoId and exact position, and its
                        // KNRoadEvent is reused.
                        val sameEvent = routeGuide?.roadEvents?.find { guide ->
                            notice.infoId == guide.infoId && guide.pos.x == notice.pos.x && guide.pos.y == notice.pos.y
                        }

                        if (sameEvent != null) {
                            newRoadEvents.add(sameEvent)
                            continue
                        }

                        val noticeLink = route!!.findRouteLink(notice.distance)
                        // When no route link covers the notice distance, the link index and last
                        // argument become -1.
                        val eventLocation = KNLocation(notice.pos, route, notice.distance, noticeLink?.let { route!!.linkIndex(it) } ?: -1, noticeLink?.cost ?: -1)
                        val icon = notice.extraInfo?.let { iconName ->
                            resourceLoader.loadImageResource(
                                    KNResourceType.KNResourceType_RoadEventIcon,
                                    iconName,
                                    KNSDK.configuration?.width ?: -1)?.let { data ->
                                BitmapFactory.decodeByteArray(data, 0, data.size)
                            }
                        }
                        newRoadEvents.add(KNRoadEvent(eventLocation, notice, icon))
                        roadEventAdded = true
                    }

                    if (roadEventAdded) {
                        roadEvents = newRoadEvents.toList()
                        routeGuideUpdated = true
                    } else if (routeGuide?.roadEvents != null && newRoadEvents.size != routeGuide!!.roadEvents!!.size) {
                        roadEvents = newRoadEvents.toList()
                        routeGuideUpdated = true
                    } else {
                        roadEvents = routeGuide?.roadEvents
                    }
                } else if (routeGuide?.roadEvents != null) {
                    routeGuideUpdated = true
                }
            }
        }

        // 8. 버스 전용 차선 안내
        var busLane: KNBusLane? = null
        if (route != null) {
            val sections = route!!.sectionTimes()
            if (sections != null && sections.isNotEmpty()) {
                var busSection: SectionTimes? = null
                for (section in route!!.sectionTimes()!!) {
                    // Sections are scanned in list order, and the loop stops at the first section
                    // starting after electRouteDist. A section containing the position must
                    // therefore come before any that start later.
                    if (driveProgress!!.electRouteDist < section.section.from) {
                        break
                    }
                    if (driveProgress!!.electRouteDist <= section.section.to) {
                        busSection = section
                        break
                    }
                }

                if (busSection != null) {
                    val playBusLaneVoice: Boolean
                    // The same section reuses the previous bus lane and voices it again only when
                    // checkUsable() returns true; a new section always voices and republishes.
                    if (routeGuide?.busLane != null
                            && routeGuide!!.busLane!!.fromLocation.linkIdx == busSection.section.from
                            && routeGuide!!.busLane!!.toLocation.linkIdx == busSection.section.to) {
                        busLane = routeGuide?.busLane
                        playBusLaneVoice = busLane != null && busLane.checkUsable()
                    } else {
                        val startLink = route!!.links!![busSection.section.from]
                        val endLink = route!!.links!![busSection.section.to]
                        // Location distances come from the polyline's distances table, indexed by
                        // startLink.cost and endLink.width.
                        val fromLocation = KNLocation(route!!.startPoint(startLink), route!!, route!!.polyline()!!.distances[startLink.cost], busSection.section.from, startLink.cost)
                        val toLocation = KNLocation(route!!.endPoint(endLink), route!!, route!!.polyline()!!.distances[endLink.width], busSection.section.to, endLink.width)
                        busLane = KNBusLane(busSection.timeTables, fromLocation, toLocation)
                        routeGuideUpdated = true
                        playBusLaneVoice = true
                    }

                    if (playBusLaneVoice) {
                        // Sound 909 when the lane is usable and 910 otherwise; it replaces
                        // whatever is playing.
                        val snd = soundContainer!!.sndDataWithCode(if (busLane!!.usable) 909 else 910)
                        if (snd != null) {
                            playVoiceGuide(KNGuide_Voice(KNVoiceCode.KNVoiceCode_BusLaneGuide, KNVoiceDist.KNVoiceDist_AtPos, busLane, snd), true)
                        }
                    }
                } else if (routeGuide?.busLane != null) {
                    routeGuideUpdated = true
                }
            }
        }

        // A local copy is posted so the delegate gets this guide even if routeGuide changes before
        // the main looper runs.
        if (routeGuideUpdated) {
            val guideRoute = KNGuide_Route(curDirection, nextDirection, curImgDirection, lane, safetyZones, hipassInfo,
                    hwInfo, multiRoute, roadEvents, busLane)
            routeGuide = guideRoute
            Handler(Looper.getMainLooper()).post {
                notifyRouteGuideUpdated(this, guideRoute)
            }
        }
    }

    // Speed sections and rest areas always play; other safety guides play only
    // within the distance allowed by the frequency mode of the road type.
    fun shouldPlayGuide(code: Short, distance: Int, isHighWay: Boolean): Boolean {
        // distance is the meters left. Under Always 1099 plays and 1100 does not, Often cuts at
        // 550, Rare cuts at 350, and any other mode plays.
        var frequency = KNGuideFrequencyMode.KNGuideFrequencyMode_Always
        if (!(code == KNSafetyCode.KNSafetyCode_SpeedViolationSection.value.toShort()
                    || code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionHalf.value.toShort())
        ) {
            return if (code == KNSafetyCode.KNSafetyCode_RestArea.value.toShort()) {
                true
            } else {
                if (isHighWay) {
                    frequency = this.safetyFreqModeHighWay
                } else {
                    if (!isHighWay) {
                        frequency = this.safetyFreqModeNormalWay
                    }
                }
                when (frequency) {
                    KNGuideFrequencyMode.KNGuideFrequencyMode_Always -> {
                        if (distance < 1100) {
                            return true
                        }
                        return false
                    }
                    KNGuideFrequencyMode.KNGuideFrequencyMode_Often -> {
                        if (distance < 550) {
                            return true
                        }
                        return false
                    }
                    KNGuideFrequencyMode.KNGuideFrequencyMode_Rare -> {
                        if (distance < 350) {
                            return true
                        }
                        return false
                    }
                    else -> {
                        true
                    }
                }
            }
        }
        return true
    }




    /**
     * Collects the safeties to guide now, reconciles them with safetyGuide, judges speeding and
     * reports the result through completion. In route mode it reads route.routeSafeties. Otherwise
     * it reads the network link manager's trackers, refreshes safeties and networkLinkItems, and
     * adds unmatched linkKeyMap keys to pendingEvents. With safetyGuideDelegate null nothing runs,
     * completion included; guideChanged forces a new KNGuide_Safety.
     */
    fun updateSafeties(guideChanged: Boolean, completion: ((isViolation: Boolean)->Unit)) {
        if (this.safetyGuideDelegate != null) {

            var safetyGuideChanged: Boolean = guideChanged

            val collectedSafeties = ArrayList<KNSafety>()
            var safetiesOnGuide: List<KNSafety>?
            val guidanceStatus = this.guidanceStatus
            var isViolation = false

            if (guidanceStatus != null) {
                val route = this.route
                if (route != null) {
                    val route_safety = route.routeSafeties
                    if(route_safety != null) {
                        // Section tracking is advanced before the loop, so later findSectionUpdate
                        // calls read this position.
                        cacheWrapper?.update(driveProgress, route)

                        for (i in route_safety.indices) {
                            val safety_thru_point = route_safety[i]
                            val safety_after_point = route_safety[i].afterSection

                            // Codes are compared as Short, which is what the excludedSafeties
                            // setter stores.
                            if(this.excludedSafeties != null && excludedSafeties!!.contains(safety_thru_point.type)) {
                                continue
                            }

                            // A safety is active from just past section.from up to afterSection.to
                            // inclusive, and shouldPlayGuide gets the distance still left to
                            // afterSection.to.
                            if(driveProgress!!.electDistFromS > safety_thru_point.section.from && driveProgress!!.electDistFromS <= safety_after_point.to) {


                                val tLink = this.route!!.links!![safety_thru_point.dist]
                                val straightness:Boolean = tLink.roadType < 2
                                val plays_guide = shouldPlayGuide(safety_thru_point.type,safety_after_point.to - driveProgress!!.electDistFromS, straightness)

                                if(plays_guide) {
                                    var skt_safety: KNSafety? = safetyWithRouteSafety(safety_thru_point,this.route!!,  driveProgress!!.electDistFromS)
                                    if(skt_safety != null) {
                                        // Type 96 keeps the stored safetySection when code and
                                        // integer position match, wrapping it in a new
                                        // KNSafety_Section with the fresh location and id; a
                                        // different section replaces safetySection.
                                        if(safety_thru_point.type.toInt() == 96) {
                                            //같은 위치의 구간이면 이전 구간 정보를 유지
                                            if(this.safetySection != null) {
                                                if(this.safetySection!!.code.value == safety_thru_point.type.toInt()
                                                    && this.safetySection!!.location.pos.x.toInt() == safety_thru_point.pos.x
                                                    && this.safetySection!!.location.pos.y.toInt() == safety_thru_point.pos.y)
                                                    skt_safety = KNSafety_Section(skt_safety.location,this.safetySection!!, skt_safety.safetyId)
                                                else
                                                    this.safetySection = skt_safety as KNSafety_Section
                                            }
                                            else {
                                                this.safetySection = skt_safety as KNSafety_Section
                                            }
                                        }

                                        // Types 96 and 696 are listed only while the current
                                        // link's linkId is among cacheWrapper's passed link ids
                                        // and a section is in progress. With cacheWrapper null
                                        // they are not listed.
                                        if(safety_thru_point.type.toInt() == 96 || safety_thru_point.type.toInt() == 696) {
                                            if(this.cacheWrapper != null) {
                                                val pRoute = this.route!!
                                                // electSectionIndex is used as the index into route
                                                // links here.
                                                val current_trip: RouteLink? = pRoute.links?.get(driveProgress!!.electSectionIndex)
                                                // 현재 링크가 구간단속 카메라 링크이고 진행 중인 구간이 있을 때만 추가
                                                if(this.cacheWrapper!!.passedLinkIds().contains(current_trip?.linkId)
                                                    && this.cacheWrapper!!.currentSection != null) {
                                                    collectedSafeties.add(skt_safety)
                                                }
                                            }

                                        }
                                        else {
                                            collectedSafeties.add(skt_safety)
                                        }
                                    }
                                }
                            }
                            // 아직 도달하지 않은 안전운전 정보부터는 확인하지 않음
                            else
                                if(driveProgress!!.electDistFromS <= safety_thru_point.section.from)
                                    break
                        }
                    }
                }
            }
            else {      // networklink safety
                val list = ArrayList<SafetyVoiceTracker>()
                val nlinkManager = KNSDK.sharedNetworkLinkManager()
                // Needs the shared manager to hold a result, which applyMatchingResult receives
                // before matchState is read.
                if (nlinkManager?.result != null) {
                    val tRet = nlinkManager.result!!
                    nlinkManager.applyMatchingResult(tRet)

                    val mach_root = nlinkManager.matchState
                    // guides is read under matchState.lock; the group walk below reads startNode
                    // and window without it.
                    val guides = mach_root.lock.withLock {
                        mach_root.guides
                    }

                    // construct renew_list
                    val groups = mutableListOf<SafetyVoiceTracker>()
                    val irange = mach_root.window
                    val head = mach_root.startNode
                    if (head?.groups != null) {
                        for (item in head.groups!!) {
                            groups.add(item)
                        }
                    }

                    for (n in irange) {
                        if (n.groups != null && n.groups!!.size > 0)
                            groups.addAll(n.groups!!)
                    }
                    val renew_list = groups.toList()                        // elements in mach_root
                    val current_list = guides.toMutableList()               // cache before renewal in mach_root

                    val linkIds : ArrayList<Long> = arrayListOf()
                    for (item in current_list) {
                        linkIds.add(item.safetyData.timestamp)
                    }

                    for (item in renew_list) {
                        // Trackers with these camera codes whose section.to is from -100 up to but
                        // not including 0 are inserted at the front of current_list, unless guides
                        // already holds that timestamp.
                        if (setOf<Int>(81,82,86,89,92,93,100,102,103,105,106).contains(item.safetyData.index)) {
                            if (item.section.to >= -100 && item.section.to < 0) {
                                if (!linkIds.contains(item.safetyData.timestamp)) {
                                    current_list.add(0, item)
                                }
                            }
                        }
                    }

                    if(this.excludedSafeties == null || this.excludedSafeties!!.isEmpty()) {
                        list.addAll(current_list)
                    } else {

                        //표시 제외 데이터 제거
                        val list_tt = arrayListOf<SafetyVoiceTracker>()
                        for (item in current_list) {
                            if(this.excludedSafeties!!.contains(item.safetyData.index.toShort())) {
                                // 표시 제외
                            }
                            else {
                                list_tt.add(item)
                            }
                        }

                        list.addAll(list_tt)
                    }

                    val cacheWrapper = this.cacheWrapper
                    // Every tracker is wrapped in SafetySectionUpdate; a non-null result is the
                    // section entry placed into collectedSafeties below.
                    val sect_update = cacheWrapper?.updateSafeties(ArrayList(list.map { SafetySectionUpdate(it) }))
                    var tts_section_start_segment_added = false

                    val original_safeties = mutableListOf<KNSafety?>()
                    for (item in list)
                    {
                        val straightness = item.roadType < 2
                        // Only trackers whose updateStatus(false) is true, that pass
                        // shouldPlayGuide on section.to, and are Catched feed the around list.
                        if(item.updateStatus(false)) {
                            val plays_guide = shouldPlayGuide(item.safetyData.index.toShort(), item.section.to, straightness)
                            if (plays_guide) {
                                if (item.safeyStatus == KNNLSafeyStatus.KNNLSafeyStatus_Catched) {
                                    val trans_safety: KNSafety? = safetyWithNetworkLinkSafety(item)
                                    trans_safety?.onStraightWay = item.active
                                    original_safeties.add(trans_safety)
                                }
                            }
                        }
                    }

                    // 이전 safety와 현재 safety가 안 맞는 경우 safety 정보 갱신
                    // 갯수나 안전들의 동일 여부 판정으로 갱신 결정
                    val safetyevents = this.safeties
                    // The around list changes when counts differ, when some new safety has no
                    // isSameToSafety match in the old list, or when none are found but some were
                    // listed before. With safeties null, sameCount is false, so each such pass
                    // notifies even when nothing is found.
                    val sameCount = safetyevents != null && original_safeties.size == safetyevents.size
                    var safetiesChanged = !sameCount
                    if (sameCount) {
                        if (original_safeties.isNotEmpty()) {
                            val anyNewOne = original_safeties.any { newOne ->
                                (this.safeties?.indexOfFirst { oldOne -> oldOne.isSameToSafety(newOne) } ?: -1) == -1
                            }
                            if (anyNewOne) {
                                safetiesChanged = true
                            }
                        } else {
                            if (this.safeties != null && this.safeties!!.isNotEmpty()) {
                                safetiesChanged = true
                            }
                        }
                    }

                    if (safetiesChanged) {
                        // An empty result is stored as null rather than an empty list.
                        val new_safety: List<KNSafety>? = if (original_safeties.isNotEmpty())
                            original_safeties.filterNotNull().toList() else null
                        this.safeties = new_safety
                        Handler(Looper.getMainLooper()).post {
                            notifyAroundSafetiesUpdated()
                        }
                    }

                    for (item in list) {
                        val straightness = item.roadType < 2
                        if(item.updateStatus(false)) {
                            val plays_guide = shouldPlayGuide(item.safetyData.index.toShort(), item.section.to, straightness)

                            if (plays_guide) {
                                if (item.safeyStatus == KNNLSafeyStatus.KNNLSafeyStatus_Catched) {
                                    val trans_safety: KNSafety? = safetyWithNetworkLinkSafety(item)
                                    trans_safety?.onStraightWay = item.active

                                    trans_safety?.let {
                                        if(sect_update != null) {
                                            // The section update goes in once, right before the
                                            // first safety with code 93; later code 93 safeties
                                            // follow normally.
                                            if(it.code.value == 93) {
                                                if(tts_section_start_segment_added == false) {
                                                    //segment 정보를 먼저 추가
                                                    collectedSafeties.add(sect_update)
                                                    collectedSafeties.add(it)

                                                    tts_section_start_segment_added = true
                                                }
                                                else {
                                                    collectedSafeties.add(it)
                                                }
                                            }
                                            else {
                                                collectedSafeties.add(it)
                                            }
                                        }
                                        else {
                                            //segment 없음
                                            collectedSafeties.add(it)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // With this step the section update appears in collectedSafeties exactly once
                    // whenever it exists, even without a code 93 safety.
                    if((collectedSafeties.size == 0 || tts_section_start_segment_added == false)
                        && sect_update != null) {
                        //segment 만 추가
                        collectedSafeties.add(sect_update)
                    }

                    val el_guide = ArrayList<SafetyVoiceTracker>(list)

                    // A key counts as found when it equals a linkId formatted with "%d" from the
                    // current items or from endNode groups. Unfound keys are appended to
                    // pendingEvents on every call without deduplication.
                    linkKeyMap?.let { it->
                        val _tt_map = HashMap<String, String>(it)
                        if(_tt_map.keys.isNotEmpty()) {
                            for (item in _tt_map.keys) {
                                var found_skip: Boolean = false
                                for (item_2 in el_guide) {
                                    val str_format = String.format("%d", item_2.safetyData.timestamp)
                                    if (item == str_format) {
                                        found_skip = true
                                    }
                                }

                                val like_endNode = nlinkManager.matchState.endNode
                                if (like_endNode != null && like_endNode.groups != null) {
                                    val irange = like_endNode.groups
                                    for (item_2 in irange!!) {
                                        val str_format = String.format("%d", item_2.safetyData.timestamp)

                                        if (item == str_format) {
                                            found_skip = true
                                        }
                                    }
                                }

                                if (!found_skip) {
                                    // 현재 안전운전 항목에서 찾지 못한 키
                                    pendingEvents.add ( item )
                                }
                            }
                        }
                    }

                    if(this.networkLinkItems == null) {
                        this.networkLinkItems = ArrayList<SafetyVoiceTracker>()
                    }
                    else {
                        this.networkLinkItems!!.clear()
                    }
                    // networkLinkItems keeps its list instance and is refilled with this pass's
                    // trackers for processVoiceQueue.
                    this.networkLinkItems!!.addAll(el_guide)
                }
            }

            // Each collected safety that isSameToSafety an already guided one is swapped for that
            // older object at the same position, so state held on it carries over.
            if (collectedSafeties.size > 0) {
                val size = collectedSafeties.size
                var hasNewSafety = false
                for (i in 0 until size) {
                    val aSafety: KNSafety = collectedSafeties[i]

                    var already_guided: KNSafety? = null
                    val guidedSafeties = this.safetyGuide?.safetiesOnGuide
                    if (this.safetyGuide != null && guidedSafeties != null) {
                        for (it in guidedSafeties) {
                            if (aSafety.isSameToSafety(it)) {
                                already_guided = it
                                break
                            }
                        }
                    }

                    if (already_guided != null) {
                        collectedSafeties.remove(aSafety)
                        collectedSafeties.add(i, already_guided)
                    }
                    else
                        hasNewSafety = true
                }

                // With no new safety and the same count, the current list object is kept and
                // nothing is republished unless guideChanged was passed.
                if(!hasNewSafety) {
                    val guidedSafeties = this.safetyGuide?.safetiesOnGuide
                    if (this.safetyGuide != null
                        && guidedSafeties != null
                        && collectedSafeties.size == guidedSafeties.size) {
                        safetiesOnGuide = this.safetyGuide?.safetiesOnGuide
                    }
                    else {
                        safetiesOnGuide = collectedSafeties.toList()
                        safetyGuideChanged = true
                    }
                }
                else {
                    safetiesOnGuide = collectedSafeties.toList()
                    safetyGuideChanged = true
                }
            }
            else {
                // Losing the last guided safeties also resets safetySection.
                if (this.safetyGuide?.safetiesOnGuide != null) {
                    this.safetySection = null
                    safetiesOnGuide = null
                    safetyGuideChanged = true
                }
                else {
                    safetiesOnGuide = null
                }
            }

            if (safetyGuideChanged) {
                this.safetyGuide = KNGuide_Safety(safetiesOnGuide)
            }

            val guideSafeties = this.safetyGuide?.safetiesOnGuide
            if(this.safetyGuide != null && guideSafeties != null) {

                if (this.guidanceStatus != null) {

                    var speedCameraObj: KNSafety_Camera? = null
                    val routeDrivePos = driveProgress!!.electRouteDist

                    val s = this.route!!.guideEntries!!
                    val arr_count = s.size
                    // Stays Int.MAX_VALUE when no non-straight entry lies ahead, which lets every
                    // camera alert pass the distance check below.
                    var remain_dist_for_ungai = Int.MAX_VALUE
                    // 직진이 아닌 다음 안내 지점까지의 남은 거리
                    for ( i in routeDrivePos until arr_count) {
                        val value = s[i]
                        if(!checkStraightnessWithRGCode(value.code.toInt())) {
                            val valuegg = route!!.entryDistance ( value )
                            val driveProgressgg = driveProgress!!.electDistFromS
                            // The distance is the entry's distance from the start minus electDistFromS, taken
                            // from the first non-straight entry at or after electRouteDist.
                            remain_dist_for_ungai = valuegg - driveProgressgg
                            break;
                        }
                    }

                    // Every camera with these codes gets onViolation. Only the first one found can
                    // raise the alert, and only while it is nearer than that next turn: with a
                    // turn 400 m ahead, a camera 300 m ahead is judged and one 500 m ahead is not.
                    for (item in guideSafeties ) {
                        if(item.safetyType() == KNSafetyType.KNSafetyType_Camera) {
                            val _item: KNSafety_Camera = item as KNSafety_Camera

                            val value = item.code.value
                            if(value == 81 || value == 82 || value == 86 || value == 89 || value == 100
                                || value == 92 || value == 93 || value == 102 || value == 103 || value == 105
                                || value == 106 || value == 692 || value == 693 || value == 705 || value == 706) {
                                _item.onViolation = judgeOverSpeedViolation.invoke(_item.code, _item.speedLimit, this.driveProgress!!.gpsMatched.speed )

                                if(speedCameraObj == null) {
                                    speedCameraObj = _item

                                    if(isViolation == false) {
                                        if(remain_dist_for_ungai > item.location.distFromS - driveProgress!!.electDistFromS) {
                                            if (_item.onViolation) {
                                                isViolation = judgeOverSpeedAlert.invoke(_item.code, _item.speedLimit, this.driveProgress!!.gpsMatched.speed,
                                                (item.location.distFromS - driveProgress!!.electDistFromS),(item.location.roadType == KNRoadType.KNRoadType_Highway))
                                            }
                                        }
                                    }
                                }
                            }
                        } else if(item.safetyType() == KNSafetyType.KNSafetyType_Section) {

                            val _itemSection: KNSafety_Section = item as KNSafety_Section

                            // Section progress is refreshed from cacheWrapper before the average
                            // speed is judged.
                            val ret_dist = cacheWrapper?.findSectionUpdate(true,route,this.curLink,this.driveProgress)
                            ret_dist?.let {
                                _itemSection.setSectionInfoWithPassedDist(ret_dist.passedDist,ret_dist.totalDist,ret_dist.inTime)
                            }

                            _itemSection.onViolation = judgeOverSpeedViolation.invoke(_itemSection.code, _itemSection.speedLimit, _itemSection.sectionAvrSpeed )

                            if(isViolation == false) {
                                if (_itemSection.onViolation) {
                                    isViolation = judgeOverSpeedAlert.invoke(_itemSection.code, _itemSection.speedLimit,
                                    _itemSection.sectionAvrSpeed, _itemSection.remainDist,(item.location.roadType == KNRoadType.KNRoadType_Highway))
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a route, only safeties on the straight way are judged, and cameras
                    // need networkLinkManager's result. VirtualRoute locations pass distFromS; Raw
                    // ones pass gpsData's speed, distance 0 and false.
                    var speedCameraObj: KNSafety_Camera? = null

                    for (item_8 in guideSafeties ) {
                        if(item_8.isOnStraightWay()) {
                            if(item_8.safetyType() == KNSafetyType.KNSafetyType_Camera) {
                                val _item: KNSafety_Camera = item_8 as KNSafety_Camera
                                val nLinkResult = KNSDK.networkLinkManager?.result
                                val value = item_8.code.value
                                if((value == 81 || value == 82 || value == 86 || value == 89 || value == 100
                                        || value == 92 || value == 93 || value == 102 || value == 103 || value == 105
                                        || value == 106 || value == 692 || value == 693 || value == 705 || value == 706)
                                    && nLinkResult != null) {
                                    _item.onViolation = judgeOverSpeedViolation.invoke(_item.code, _item.speedLimit, nLinkResult.gpsMatched.speed )

                                    if(speedCameraObj == null) {
                                        speedCameraObj = _item

                                        if (isViolation == false) {
                                            if (_item.onViolation) {
                                                if (_item.location.locationType == KNLocationType.KNLocationType_VirtualRoute) {
                                                    isViolation = judgeOverSpeedAlert.invoke(_item.code, _item.speedLimit, nLinkResult.gpsMatched.speed
                                                        ,(item_8.location.distFromS),(item_8.location.roadType == KNRoadType.KNRoadType_Highway))
                                                }
                                                else if(_item.location.locationType == KNLocationType.KNLocationType_Raw) {
                                                    if(_item.onViolation) {
                                                        isViolation = judgeOverSpeedAlert.invoke(_item.code, _item.speedLimit, gpsData!!.speed
                                                        ,(0),(false))
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if(item_8.safetyType() == KNSafetyType.KNSafetyType_Section) {
                                val _itemSection: KNSafety_Section = item_8 as KNSafety_Section

                                _itemSection.onViolation = judgeOverSpeedViolation.invoke(_itemSection.code, _itemSection.speedLimit, _itemSection.sectionAvrSpeed )

                                if(isViolation == false) {
                                    if (_itemSection.onViolation) {
                                        isViolation = judgeOverSpeedAlert.invoke(_itemSection.code, _itemSection.speedLimit,
                                        _itemSection.sectionAvrSpeed, _itemSection.remainDist,(item_8.location.roadType == KNRoadType.KNRoadType_Highway))
                                    }
                                }
                            }
                        }
                    }
                }

                // update passed state
                if (this.guidanceStatus != null) {
                    for (item_9 in guideSafeties ) {
                        item_9.checkPassedWithDistFromS(this.driveProgress!!.electDistFromS)
                    }
                }
            }



            // safetyGuide is copied first so the posted callback gets this guide.
            if (safetyGuideChanged) {
                val safetyGuide = this.safetyGuide!!
                Handler(Looper.getMainLooper()).post {
                    notifySafetyGuideUpdated(safetyGuide)
                }
            }

            // completion runs synchronously on the calling thread, after any delegate
            // notifications have been posted.
            completion?.let { it->
                it.invoke(isViolation)
            }
        }
    }



    private fun notifyAroundSafetiesUpdated() {
        safetyGuideDelegate?.guidanceDidUpdateAroundSafeties(this, safeties)
    }

    private fun notifySafetyGuideUpdated(tempSafetyGuide: KNGuide_Safety) {
        safetyGuideDelegate?.guidanceDidUpdateSafetyGuide(this, tempSafetyGuide)
    }

    /**
     * Builds a KNGuide_Cits from citsDataList under its lock, reusing KNCits objects by hashKey
     * and creating new ones for traffic signals, accidents and emergencies. aNotifyAnyway forces a
     * publish. Otherwise a guide is posted only when an item is new, an update reports a change,
     * the count differs, or the data emptied while the previous guide had items.
     */
    fun updateCitsGuide(aNotifyAnyway: Boolean) {
        var citsChanged = aNotifyAnyway
        if (citsGuideDelegate != null) {
            val dataList = citsDataList
            if (dataList != null) {
                var citsList: List<KNCits>? = null

                synchronized(dataList) {
                    if (citsDataList!!.isNotEmpty()) {
                        val newCitsList = ArrayList<KNCits>()
                        var itemChanged = false

                        for (data in citsDataList!!) {
                            // look up an already known item with the same hash key
                            var cits: KNCits? = null
                            if (!citsGuide?.citsList.isNullOrEmpty()) {
                                val size = citsGuide!!.citsList.size
                                for (j in 0 until size) {
                                    if (citsGuide!!.citsList[j].hashKey == data.hashKey) {
                                        cits = citsGuide!!.citsList[j]
                                        break
                                    }
                                }
                            }

                            // New data becomes a KNCits placed on route at the data's distance,
                            // link and polyline index; any other data type is skipped.
                            if (cits == null) {
                                when (data.dataType()) {
                                    KNCitsDataType.KNCitsDataType_TrafSignal -> {
                                        val trafSignal: KNCitsData_TrafSignal = data as KNCitsData_TrafSignal

                                        val location: KNLocation = KNLocation(trafSignal.pos, route, trafSignal.distFromS, trafSignal.linkIdx, trafSignal.polyIdx)
                                        val trafSignalCits = KNCits_TrafSignal(location, trafSignal.hashKey)
                                        trafSignalCits.updateTrafSignal(trafSignal)
                                        newCitsList.add(trafSignalCits)

                                        KNLog("====> 신규 신호등 $trafSignalCits")
                                    }
                                    KNCitsDataType.KNCitsDataType_Accident -> {
                                        val accident: KNCitsData_Accident = data as KNCitsData_Accident

                                        val location: KNLocation = KNLocation(accident.pos, route, accident.distFromS, accident.linkIdx, accident.polyIdx)
                                        val accidentCits = KNCits_Accident(location, accident.hashKey)
                                        accidentCits.updateAccident(accident)
                                        newCitsList.add(accidentCits)

                                        KNLog("====> 신규 사고 $accidentCits")
                                    }
                                    KNCitsDataType.KNCitsDataType_Emergency -> {
                                        val emergency: KNCitsData_Emergency = data as KNCitsData_Emergency

                                        val location: KNLocation = KNLocation(emergency.pos, route, emergency.distFromS, emergency.linkIdx, emergency.polyIdx)
                                        val emergencyCits = KNCits_Emergency(location, emergency.hashKey)
                                        emergencyCits.updateEmergency(emergency)
                                        newCitsList.add(emergencyCits)

                                        KNLog("====> 신규 구난차량 $emergencyCits")
                                    }
                                    else -> continue
                                }
                                itemChanged = true
                                continue
                            }

                            when (cits.citsType()) {
                                KNCitsType.KNCitsType_TrafSignal -> {
                                    val trafSignal: KNCits_TrafSignal = cits as KNCits_TrafSignal

                                    // The update call comes first in the ||, so it runs every
                                    // time, while an earlier change stays flagged.
                                    itemChanged = trafSignal.updateTrafSignal(data as KNCitsData_TrafSignal) || itemChanged
                                    newCitsList.add(cits)

                                    KNLog("====> 기존 업데이트 신호등 ($itemChanged) $cits")
                                }
                                KNCitsType.KNCitsType_Accident -> {
                                    val accident: KNCits_Accident = cits as KNCits_Accident

                                    itemChanged = accident.updateAccident(data as KNCitsData_Accident) || itemChanged
                                    newCitsList.add(cits)

                                    KNLog("====> 기존 업데이트 사고 ($itemChanged) $cits")
                                }
                                KNCitsType.KNCitsType_Emergency -> {
                                    val emergency: KNCits_Emergency = cits as KNCits_Emergency

                                    itemChanged = emergency.updateEmergency(data as KNCitsData_Emergency) || itemChanged
                                    newCitsList.add(cits)

                                    KNLog("====> 기존 업데이트 구난차량 ($itemChanged) $cits")
                                }
                                else -> continue
                            }
                        }

                        // With nothing changed, the old list is reused only when it has the same
                        // number of items.
                        if (!itemChanged) {
                            if (newCitsList.size == (citsGuide?.citsList?.size ?: 0)) {
                                citsList = citsGuide?.citsList
                            } else {
                                citsList = newCitsList.toList()
                                citsChanged = true
                            }
                        } else {
                            citsList = newCitsList.toList()
                            citsChanged = true
                        }
                    } else {
                        if (!citsGuide?.citsList.isNullOrEmpty()) {
                            citsChanged = true
                        }
                    }
                }

                if (citsChanged) {
                    // A null list is published as empty, which happens when the data list has
                    // emptied.
                    val newCitsGuide = KNGuide_Cits(citsList ?: emptyList())
                    citsGuide = newCitsGuide
                    Handler(Looper.getMainLooper()).post {
                        citsGuideDelegate?.didUpdateCitsGuide(this, newCitsGuide)
                    }
                }
            }
        }

        // Logged on every call, even without a CITS delegate.
        KNLog("=============================================")
    }

    /**
     * Always hops to the main looper, so playback starts after the caller returns and in posting
     * order.
     */
    fun playVoiceGuide(aVoiceGuide: KNGuide_Voice, replaceCurrent: Boolean) {
        Handler(Looper.getMainLooper()).post {
            doPlayVoiceGuide(aVoiceGuide, replaceCurrent)
        }
    }

    fun doPlayVoiceGuide(aVoiceGuide: KNGuide_Voice, replaceCurrent: Boolean) {
        val delegate = voiceGuideDelegate
        if (delegate != null) {
            val todo = ArrayList<ByteArray>()

            if (delegate.shouldPlayVoiceGuide(this, aVoiceGuide, todo)) {
                if (todo.isNotEmpty() || aVoiceGuide.isChangedAudioAttributes) {
                    aVoiceGuide.data = todo.toList()
                }
                // replaceCurrent goes to KNSoundPlayer. The start callback tells the delegate the
                // guide began and returns the players to start.
                KNSoundPlayer.play(aVoiceGuide.player, replaceCurrent, {
                    delegate.didPlayVoiceGuide(this, aVoiceGuide)
                    // The player to start, or null when a pending network-link safety voice is dropped.
                    @Suppress("UNCHECKED_CAST")
                    PlayVoiceGuideTask(this, aVoiceGuide, delegate)() as ArrayList<MediaPlayer>?
                }, {
                    delegate.didFinishVoiceGuide(this, aVoiceGuide)
                    aVoiceGuide.release()
                })
                return
            }
            aVoiceGuide.release()
        }
    }

    /**
     * Empty hook for subclasses.
     */
    internal open fun inBackground(aInBackground: Boolean) {
    }

    /**
     * Empty in this class; subclasses supply the behavior.
     */
    open fun startWithTrip(aTrip: KNTrip?, aPriority: KNRoutePriority, aAvoidOptions: Int) {
    }

    /**
     * Empty in this class; subclasses supply the behavior.
     */
    open fun stop() {
    }
}
