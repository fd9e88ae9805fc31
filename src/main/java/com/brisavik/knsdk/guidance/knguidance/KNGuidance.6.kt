package com.brisavik.knsdk.guidance.knguidance

import com.brisavik.knsdk.KNDirNameType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.R
import com.brisavik.knsdk.codec.CalendarUtils
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsDataListener
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsManager
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.guidance.knguidance.safetyguide.KNGuide_Safety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.guidance.knresourceloader.KNResourceType
import com.brisavik.knsdk.guidance.knsoundcontainer.KNSoundContainer
import com.brisavik.knsdk.guidance.knsoundcontainer.KNVoiceGenderType
import com.brisavik.knsdk.guidance.knsoundcontainer.KNVoiceLangType
import com.brisavik.knsdk.resource.ResourceCache
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.route.GuideEntry
import com.brisavik.knsdk.task.SessionHolder
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

import java.util.Calendar
import java.util.Locale
import java.util.TimerTask

class KNGuidance : KNCitsDataListener {
    private var curGuidePoint: GuideEntry? = null

    var excludedSafeties: Set<Number>? = null
        set(value) {
            // Values are stored as Short, so callers may pass any Number. Values outside the Short
            // range wrap, so 40000 is kept as -25536.
            field = value?.map { it.toShort() }?.toSet()
        }

    private var locationGuide: KNGuide_Location? = null
    private var locationTimerTask: TimerTask? = null
    private var safetyGuide: KNGuide_Safety? = null
    private var routeTimerTask: TimerTask? = null

    private var citsManager: KNCitsManager? = null
    private var citsDataList: List<KNCitsData>? = null

    var guideStateDelegate: KNGuidance_GuideStateDelegate? = null
    var locationGuideDelegate: KNGuidance_LocationGuideDelegate? = null
    var routeGuideDelegate: KNGuidance_RouteGuideDelegate? = null
    var safetyGuideDelegate: KNGuidance_SafetyGuideDelegate? = null
    var citsGuideDelegate: KNGuidance_CitsGuideDelegate? = null
    var voiceGuideDelegate: KNGuidance_VoiceGuideDelegate? = null

    var trip: KNTrip? = null
    var route: KNRoute? = null
    var routes: List<KNRoute>? = null
    var multiRouteInfo: KNMultiRouteInfo? = null
    var safeties: List<KNSafety>? = null
    var driveProgress: MatchingResult? = null
        /**
         * Only this class can replace the matching result.
         */
        private set(value) { field = value }

    lateinit var resourceLoader: ResourceCache
    var guideState: KNGuideState? = null
        private set

    var guidanceStatus: DualRouteMatcher? = null

    // 음성 안내에 사용할 사운드 컨테이너 - null이면 기본 사운드(여성, 한국어)로 대체
    var sndContainer: KNSoundContainer? = null
        set(value) {
            // Assigning null stores the bundled default (woman, Korean) instead, so after any
            // assignment the field is non-null. Before the first assignment it is still null.
            field = value?: KNSoundContainer(KNSDK.appContext.resources.openRawResource(R.raw.default_snd).readBytes(), KNVoiceGenderType.KNVoiceGenderType_Woman, KNVoiceLangType.KNVoiceLangType_Korean)
        }

    var useDirSound: Boolean = false
    var useBackgroundUpdate: Boolean = false

    lateinit var guideImgType : KNGuideImgType


    lateinit var directionFreqModeNormalWay: KNGuideFrequencyMode
    lateinit var directionFreqModeHighWay: KNGuideFrequencyMode
    lateinit var safetyFreqModeNormalWay: KNGuideFrequencyMode
    lateinit var safetyFreqModeHighWay: KNGuideFrequencyMode

    lateinit var judgeOverSpeedViolation: (safetyCode: KNSafetyCode, onLimitSpeed: Int, guideVelocity: Int) -> Boolean
    lateinit var judgeOverSpeedAlert: (safetyCode: KNSafetyCode, alertPeriod: Int, distance: Int, guideVelocity: Int, isHighWay: Boolean) -> Boolean

    internal var guidanceDriveData : SessionHolder? = null

    // 현재 위치에서 5000 이내에 있는 안내 지점과 도로 이벤트의 이미지/사운드 리소스를 미리 내려받는다.
    fun playGuidanceAlerts() {
        // Nothing is preloaded until guidanceStatus is set.
        guidanceStatus?: return

        // Preloading resumes from the current guide point instead of the start of the route.
        var checked = route!!.indexOfGuide(curGuidePoint)
        val size = route!!.guideEntries!!.size
        while (checked < size) {
            val guide = route!!.guideEntries!![checked]
            // The scan stops at the first guide 5000 or more ahead of the current position, and
            // later entries are never checked. At electDistFromS 1000, a guide at 5999 is loaded
            // but one at 6000 ends the loop.
            if (driveProgress!!.electDistFromS <= route!!.distanceToGuide(guide) - 5000) {
                break
            }

            guide.junctionView?.rgImage?.let {
                resourceLoader.loadResourceFromUrl(
                    when (guideImgType) {
                        KNGuideImgType.KNGuideImgType_DayLarge -> KNResourceType.KNResourceType_RGImageDay_Large
                        KNGuideImgType.KNGuideImgType_DaySmall -> KNResourceType.KNResourceType_RGImageDay_Small
                        KNGuideImgType.KNGuideImgType_NightLarge -> KNResourceType.KNResourceType_RGImageNight_Large
                        KNGuideImgType.KNGuideImgType_NightSmall -> KNResourceType.KNResourceType_RGImageNight_Small
                    },

                    it.name,
                    KNSDK.configuration?.rank ?: -1,
                )
            }

            if (useDirSound && guide.link.routeNodes != null) {
                if (guide.dirNameType == KNDirNameType.KNDirNameType_DirName ||
                    guide.dirNameType == KNDirNameType.KNDirNameType_RoadName ||
                    guide.dirNameType == KNDirNameType.KNDirNameType_NodeName) {
                    // This requires sndContainer to have been assigned at least once. The initial
                    // null throws here.
                    val type = when(sndContainer!!.genderType) {
                        KNVoiceGenderType.KNVoiceGenderType_Man -> KNResourceType.KNResourceType_RGSoundMan
                        KNVoiceGenderType.KNVoiceGenderType_Woman -> KNResourceType.KNResourceType_RGSoundWoman
                    }
                    guide.link.routeNodes!!.forEach {
                        // The third argument is the node's sequence for the male voice and its
                        // type for the female voice.
                        resourceLoader.loadResourceFromUrl(type,  it.name, if(type==KNResourceType.KNResourceType_RGSoundMan) it.sequence else it.type)
                    }
                }
            }
            checked++
        }

        route?.routeNotices?.run {
            if (isNotEmpty()) {
                for (notice in this) {
                    // A notice's code is used as its distance along the route. The icon loads only
                    // while the position is within 5000 before it, for example above 7000 and
                    // below 12000 for code 12000. The first notice with no displayTime or outside
                    // its window ends the loop.
                    if (notice.displayTime!=null &&
                        driveProgress!!.electDistFromS > notice.code -5000 &&
                        driveProgress!!.electDistFromS < notice.code) {

                        resourceLoader.loadResourceFromUrl(
                            KNResourceType.KNResourceType_RoadEventIcon,
                            notice.displayTime!!,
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
                forEach {
                    // Here return is used instead of break, so the first event outside its 5000
                    // window or its time window ends the whole method.
                    if (driveProgress!!.electDistFromS > it.status -5000 &&
                        driveProgress!!.electDistFromS < it.status) {

                        // Loads only when diffSeconds from now is non-negative for startTime and
                        // negative for endTime.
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

    fun clearRouteTimer() { locationTimerTask = null }
    fun clearEventTimer() { routeTimerTask = null }
    fun clearLocationGuide() { locationGuide = null }
    fun clearSafetyGuide() { safetyGuide = null }

    fun currentCitsManager(): KNCitsManager? {
        return citsManager
    }
}
