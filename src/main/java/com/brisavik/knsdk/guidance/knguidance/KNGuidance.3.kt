package com.brisavik.knsdk.guidance.knguidance

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsDataListener
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsManager
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsDataState
import com.brisavik.knsdk.guidance.knguidance.citsguide.KNGuide_Cits
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.guidance.knguidance.routeguide.KNGuide_Route
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.guidance.knguidance.safetyguide.KNGuide_Safety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety_Section
import com.brisavik.knsdk.guidance.knsoundcontainer.KNSoundContainer
import com.brisavik.knsdk.resource.ResourceCache
import com.brisavik.knsdk.link.SafetyRouteLink
import com.brisavik.knsdk.mapmatching.DualRouteMatcher
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.mapmatching.RouteTracker
import com.brisavik.knsdk.mapmatching.SingleRouteMatcher
import com.brisavik.knsdk.route.GuideEntry
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.safety.SectionCameraObserver
import com.brisavik.knsdk.task.SessionHolder
import com.brisavik.knsdk.task.VoiceGuideItem
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

open class KNGuidance : KNCitsDataListener {
    // region ==================== 가이드 데이터 =======================
    internal var trip: KNTrip? = null
    internal var route: KNRoute? = null
    internal var curLink: RouteLink? = null
    internal var soundContainer: KNSoundContainer? = null
    internal var guidanceStatus: DualRouteMatcher? = null
    internal var guideOptions: SingleRouteMatcher? = null
    internal var multiRouteInfo: KNMultiRouteInfo? = null
    internal var routes: List<KNRoute>? = null   // 현재 가이드되고 있는 경로의 배열.
    internal var routeSections: List<VoiceGuideItem>? = null
    /**
     * Locked on itself in citsDataUpdated, so every access from another thread should hold that
     * lock too.
     */
    internal var citsDataList: MutableList<KNCitsData>? = null
    internal var safeties: List<KNSafety>? = null            // 주변 안전운전 '섹션'들
    internal var gpsData: KNGPSData? = null
    internal var guidanceDataSource: RouteTracker? = null
    internal var driveProgress: MatchingResult? = null

    // 델리게이트
    internal var guideStateDelegate: KNGuidance_GuideStateDelegate? = null
    internal var locationGuideDelegate: KNGuidance_LocationGuideDelegate? = null
    internal var routeGuideDelegate: KNGuidance_RouteGuideDelegate? = null
    internal var safetyGuideDelegate: KNGuidance_SafetyGuideDelegate? = null
    internal var citsGuideDelegate: KNGuidance_CitsGuideDelegate? = null
    internal var voiceGuideDelegate: KNGuidance_VoiceGuideDelegate? = null

    // 가이드 객체
    internal var locationGuide: KNGuide_Location? = null
    internal var routeGuide: KNGuide_Route? = null
    internal var safetyGuide: KNGuide_Safety? = null
    internal var citsGuide: KNGuide_Cits? = null

    // 가이드 옵션들...
    private var useDirSound = false                 // 방향명 사운드 사용 여부
    private var useBackgroundUpdate = false          // 백그라운드 업데이트 사용 여부
    private var guideImgType: KNGuideImgType? = null
    private var directionFreqModeNormalWay: KNGuideFrequencyMode? = null    // 방향성 안내 주기
    private var directionFreqModeHighWay: KNGuideFrequencyMode? = null      // 고속          "
    private var safetyFreqModeNormalWay: KNGuideFrequencyMode? = null       // 안전운전 안내 주기
    private var safetyFreqModeHighWay: KNGuideFrequencyMode? = null         // 고속        "
    private var excludedSafeties: Set<Number>? = null
    private var judgeOverSpeedViolation: ((KNSafetyCode, Int, Int) -> Boolean)? = null
    private var judgeOverSpeedAlert: ((KNSafetyCode, Int, Int, Int, Boolean) -> Boolean)? = null
    // endregion

    //region ==================== 가이드 상태 =======================
    internal var curGuidePoint: GuideEntry? = null
    internal var goalPoint: GuideEntry? = null
    internal var curshecoord: KNSafety_Section? = null
    internal var locationTimerTask: TimerTask? = null
    internal var routeTimerTask: TimerTask? = null
    internal var citsTimerTask: TimerTask? = null
    private lateinit var application: Application

    // endregion
    private lateinit var resourceLoader: ResourceCache
    private lateinit var guideTimer: Timer
    private var guidanceDriveData: SessionHolder? = null

    internal var cacheWrapper: SectionCameraObserver? = null

    private var networkLinkItems: ArrayList<*>? = null

    internal var curGuideState: KNGuideState? = null

    /**
     * Writes goalPoint, the same field that getSecondaryRouteState returns.
     */
    fun setSecondaryRouteState(state: GuideEntry?) {
        goalPoint = state
    }

    fun getGpsData(): KNGPSData? {
        return gpsData
    }

    fun getRouteData(): RouteLink? {
        return curLink
    }

    /**
     * Updates are dropped when citsDataList is null. The list is its own lock, so any other code
     * reading or changing it should lock the same list object.
     */
    override fun citsDataUpdated(aCitsManager: KNCitsManager, aCitsData: KNCitsData) {
        citsDataList?.let {
            synchronized(it) {
                when (aCitsData.state) {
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
                    KNCitsDataState.KNCitsDataState_OnSight,
                    KNCitsDataState.KNCitsDataState_Passed,
                    KNCitsDataState.KNCitsDataState_OutOfSight -> {
                        // An entry already present with the same hashKey is left as it is, not
                        // replaced, so it keeps its old state. A new item is added only when the
                        // key is not yet in the list.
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
     * guideTimer is lateinit and must have been assigned before this runs, or reading it throws. A
     * cancelled Timer rejects any later schedule call, so this instance cannot start timed
     * guidance again after dealloc.
     */
    open fun dealloc() {
        trip = null
        guidanceStatus = null
        guideOptions = null
        setSndContainer(null)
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
        guidanceDriveData = null
        cacheWrapper = null
        citsDataList = null
        route = null
        guidanceDataSource = null
        driveProgress = null
        curLink = null

        curGuidePoint = null
        goalPoint = null
        curshecoord = null
        // Each task is cancelled before the timer itself, and purge then drops the cancelled tasks
        // from the timer queue.
        locationTimerTask?.cancel()
        locationTimerTask = null
        routeTimerTask?.cancel()
        routeTimerTask = null
        citsTimerTask?.cancel()
        citsTimerTask = null
        guideTimer.cancel()
        guideTimer.purge()
        setExcludedSafeties(null)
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
     * Throws if application has not been assigned yet, because it is lateinit.
     */
    fun getApplication(): Application = application
    fun getAroundSafeties(): List<KNSafety>? {
        return safeties
    }
    fun getCitsGuide(): KNGuide_Cits? {
        return citsGuide
    }
    fun getCitsGuideDelegate(): KNGuidance_CitsGuideDelegate? {
        return citsGuideDelegate
    }
    fun getDirectionFreqModeHighWay(): KNGuideFrequencyMode? {
        return directionFreqModeHighWay
    }
    fun getDirectionFreqModeNormalWay(): KNGuideFrequencyMode? {
        return directionFreqModeNormalWay
    }
    fun getExcludedSafeties(): Set<Number>? {
        return excludedSafeties
    }
    internal fun getGuidanceDriveData(): SessionHolder? {
        return guidanceDriveData
    }
    fun getGuideImgType(): KNGuideImgType? {
        return guideImgType
    }
    fun getGuideState(): KNGuideState? {
        return curGuideState
    }
    fun getGuideStateDelegate(): KNGuidance_GuideStateDelegate? {
        return guideStateDelegate
    }
    fun getJudgeOverSpeedAlert(): ((KNSafetyCode, Int, Int, Int, Boolean) -> Boolean)? {
        return judgeOverSpeedAlert
    }
    fun getJudgeOverSpeedViolation(): ((KNSafetyCode, Int, Int) -> Boolean)? {
        return judgeOverSpeedViolation
    }
    fun getLocationGuide(): KNGuide_Location? {
        return locationGuide
    }
    fun getLocationGuideDelegate(): KNGuidance_LocationGuideDelegate? {
        return locationGuideDelegate
    }
    fun getMultiRouteInfo(): KNMultiRouteInfo? {
        return multiRouteInfo
    }
    fun getRouteGuide(): KNGuide_Route? {
        return routeGuide
    }
    fun getRouteGuideDelegate(): KNGuidance_RouteGuideDelegate? {
        return routeGuideDelegate
    }
    fun getRoutesOnGuide(): List<KNRoute>? {
        return routes
    }
    fun getSafetyFreqModeHighWay(): KNGuideFrequencyMode? {
        return safetyFreqModeHighWay
    }
    fun getSafetyFreqModeNormalWay(): KNGuideFrequencyMode? {
        return safetyFreqModeNormalWay
    }
    fun getSafetyGuide(): KNGuide_Safety? {
        return safetyGuide
    }
    fun getSafetyGuideDelegate(): KNGuidance_SafetyGuideDelegate? {
        return safetyGuideDelegate
    }
    fun getSndContainer(): KNSoundContainer? {
        return soundContainer
    }
    fun getTrip(): KNTrip? {
        return trip
    }
    fun getUseBackgroundUpdate(): Boolean {
        return useBackgroundUpdate
    }
    fun getUseDirSound(): Boolean {
        return useDirSound
    }
    fun getVoiceGuideDelegate(): KNGuidance_VoiceGuideDelegate? {
        return voiceGuideDelegate
    }

    fun getRoute(): KNRoute? {
        return route
    }
    fun getSecondaryRouteState(): GuideEntry? {
        return goalPoint
    }
    fun getRouteTimerTask(): TimerTask? {
        return routeTimerTask
    }
    /**
     * Throws if resourceLoader has not been assigned yet, because it is lateinit.
     */
    fun getConfigManager(): ResourceCache = resourceLoader
    fun getSecondaryLocationState(): SingleRouteMatcher? {
        return guideOptions
    }
    fun getLocationState(): DualRouteMatcher? {
        return guidanceStatus
    }

    /**
     * Does nothing without a location delegate. The matched route position is tried first, then
     * the network link manager's cached match, then raw GPS.
     */
    fun refreshLocationGuide() {
        locationGuideDelegate?.let {
            var curLocation: KNLocation? = null
            var locationOnOriginRoute: KNLocation? = null
            var pathMatchedLocationOnSecRoute: KNLocation? = null
            var driveLastSegment: MatchingResult? = null
            // While guidanceStatus is set, primaryMatcher and its lastSegment must be non-null, or
            // the !! throws.
            guidanceStatus?.let {// 현재 경로 위치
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
                    // A secondary position is built only when a secondary route exists, and then
                    // secondaryMatcher.lastSegment must be non-null.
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
                // A guideOptions that is set must already have a lastSegment.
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
                trip!!.setCurLocation(curLocation!!, driveLastSegment!!)
                curLocation
            } else {
                null
            }
            guideLocation?.let {
                // driveProgress must be non-null whenever a matched guide location exists.
                locationGuide = KNGuide_Location(this.driveProgress!!.gpsOrigin, this.driveProgress!!.gpsMatched, it, curLocation, pathMatchedLocationOnSecRoute, locationOnOriginRoute)
            } ?: run {// 경로 매칭 위치가 없는 경우
                val sharedNetworkLinkManager = KNSDK.sharedNetworkLinkManager()
                val cachedResult = sharedNetworkLinkManager?.result
                cachedResult?.let {
                    // The matched link is preferred, then the origin candidate's link. Road kind
                    // and width are passed only when that link is a SafetyRouteLink, and otherwise
                    // only position and angle are passed.
                    val link = cachedResult.link ?: cachedResult.originCandidate?.link
                    val roadTo = if (link is SafetyRouteLink) link else null
                    val linkLocation = roadTo?.let { KNLocation(cachedResult.gpsMatched.pos, cachedResult.gpsOrigin.angle, it.kind, it.width) } ?: KNLocation(cachedResult.gpsMatched.pos, cachedResult.gpsOrigin.angle)
                    locationGuide = KNGuide_Location(cachedResult.gpsOrigin, cachedResult.gpsMatched, linkLocation, curLocation, pathMatchedLocationOnSecRoute, locationOnOriginRoute)
                } ?: run {
                    // Last fallback. gpsData must be non-null here, or this throws.
                    val gpsLocation = KNLocation(this.gpsData!!.pos, this.gpsData!!.angle)
                    locationGuide = KNGuide_Location(this.gpsData!!, this.gpsData!!, gpsLocation, curLocation, pathMatchedLocationOnSecRoute, locationOnOriginRoute)
                }
            }
            // Copied to a local so the posted runnable delivers the guide built in this call, even
            // if locationGuide is replaced before the main thread runs it.
            val finalLocationGuide = locationGuide!!
            // The notification runs later on the main thread, after this method returns, whatever
            // thread called refreshLocationGuide.
            Handler(Looper.getMainLooper()).post {
                notifyLocationGuideUpdated(this@KNGuidance, finalLocationGuide)
            }
        }
    }
    // endregion

}
