/*
 * Shows turn-by-turn or safe-driving guidance as a stack of components laid over a map, and acts
 * as the go-between for a guidance engine, those components and the host. initWithGuidance
 * registers the view as all six guide delegates and picks a starting state. From then on, each
 * location, route, safety, CITS and voice update is copied onto the binding's components. The
 * components' own delegate calls come back here, where they change the shared NaviState flags, run
 * setViewState, open dialogs, route new trips or stop the guidance. guidance must be set through
 * initWithGuidance before any callback that reads it.
 */
package com.brisavik.knsdk.ui.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.brisavik.knsdk.KNGetUrlForGWServer
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KN_GW_URL_LOG_REPORT_ISSUE
import com.brisavik.knsdk.KNCarType
import com.brisavik.knsdk.analytix.ButtonClickLog
import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.binding.NaviBinding
import com.brisavik.knsdk.common.network.analytixlog.KNUIButtonType
import com.brisavik.knsdk.common.network.http.KNAbsRetrofitClient
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.dialog.ActivityDialogHost
import com.brisavik.knsdk.dialog.DriveResultDialog
import com.brisavik.knsdk.dialog.DriveSettingsDialog
import com.brisavik.knsdk.dialog.RouteOptionSelectDialog
import com.brisavik.knsdk.guidance.knguidance.KNGuidance
import com.brisavik.knsdk.guidance.knguidance.KNGuidance_CitsGuideDelegate
import com.brisavik.knsdk.guidance.knguidance.KNGuidance_GuideStateDelegate
import com.brisavik.knsdk.guidance.knguidance.KNGuidance_LocationGuideDelegate
import com.brisavik.knsdk.guidance.knguidance.KNGuidance_RouteGuideDelegate
import com.brisavik.knsdk.guidance.knguidance.KNGuidance_SafetyGuideDelegate
import com.brisavik.knsdk.guidance.knguidance.KNGuidance_VoiceGuideDelegate
import com.brisavik.knsdk.guidance.knguidance.KNGuideRouteChangeReason
import com.brisavik.knsdk.guidance.knguidance.KNGuideState
import com.brisavik.knsdk.guidance.knguidance.citsguide.KNGuide_Cits
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_Accident
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_Emergency
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_TrafSignal
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.guidance.knguidance.routeguide.KNGuide_Route
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNRoadEvent
import com.brisavik.knsdk.guidance.knguidance.safetyguide.KNGuide_Safety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.netclient.HttpRequests
import com.brisavik.knsdk.state.AroundMenuData
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.ui.component.KNComponentAroundMenuViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentBottomMenuViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentBottomViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentCurPositionViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentEmergencyViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentHighwayModeBgViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentHighwayModeViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentInfoType
import com.brisavik.knsdk.ui.component.KNComponentInfoViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentMapAroundPinListViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentMapCameraModeViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentMapViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentParkingLotFloorViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentRouteInfoViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentSignViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentSimulDriveCloseViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentView
import com.brisavik.knsdk.ui.component.KNComponentYugoViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentZoomViewDelegate
import com.brisavik.knsdk.ui.component.KNDriveLaneViewDelegate
import com.brisavik.knsdk.ui.component.KNSignViewOrder
import com.brisavik.knsdk.ui.component.debug.KNNaviView_MapScaleDelegate
import com.brisavik.knsdk.ui.events.ReportIssueSoundCallback
import com.brisavik.knsdk.ui.events.StartTripCallback
import com.brisavik.knsdk.ui.events.TalkbackOrderUpdater
import com.brisavik.knsdk.ui.manager.KNCategoryPoiCode
import org.json.JSONObject

/**
 * The navigation view: the view_navi components over the map, driven by a guidance. It is the
 * guidance's delegate and hands each guide on to the components that show it, keeps the view
 * state in NaviState, and answers the components' delegates (menus, popups, dialogs, reroutes).
 * The host learns guide states and the user's end request through guideStateDelegate.
 */
class KNNaviView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr),
    KNGuidance_GuideStateDelegate, KNGuidance_LocationGuideDelegate, KNGuidance_RouteGuideDelegate,
    KNGuidance_SafetyGuideDelegate, KNGuidance_CitsGuideDelegate, KNGuidance_VoiceGuideDelegate,
    KNComponentMapViewDelegate, KNComponentBottomViewDelegate, KNComponentBottomMenuViewDelegate,
    KNComponentInfoViewDelegate, KNComponentPopupInfoViewDelegate, KNComponentRouteInfoViewDelegate,
    KNComponentZoomViewDelegate, KNComponentYugoViewDelegate, KNComponentSignViewDelegate,
    KNDriveLaneViewDelegate, KNComponentParkingLotFloorViewDelegate, KNComponentMapCameraModeViewDelegate,
    KNComponentMapAroundPinListViewDelegate, KNComponentHighwayModeViewDelegate,
    KNComponentHighwayModeBgViewDelegate, KNComponentEmergencyViewDelegate,
    KNComponentCurPositionViewDelegate, KNComponentSimulDriveCloseViewDelegate,
    KNComponentAroundMenuViewDelegate {

    /**
     * Inflated with this view as parent. It is declared above components because property
     * initializers run in order, and the components list reads these binding fields.
     */
    internal val binding: NaviBinding = NaviBinding.inflate(LayoutInflater.from(context), this)

    /** Every component, the map first (the others lay out against it), then in the order TalkBack reads them. */
    private val components: List<KNComponentView> = with(binding) {
        // This order is the order in which setViewState, useDarkMode and layoutOthers call each
        // component, and the order of the ids in talkbackOrderList.
        listOf(
            map, curDirection, nextDirection, curDirectionPopup, lane, hipassInfo, signFirst, signSecond,
            speed, overSpeed, trafficLight, highwayInfo, highwayMode, highwayModeBg, info, yugo,
            accident, emergency, routeInfo, sectionInfo, popupInfo, mapAroundPinList, aroundMenu,
            traffic, compass, mapCameraMode, zoom, curPosition, parkingLotFloor, simulDrive,
            simulDriveClose, bottom, bottomMenu
        )
    }

    /**
     * Set only by initWithGuidance. endGuide, bottomMenuViewCancelRoute, bottomMenuViewRemoveVia,
     * mapViewChangeRoute(null) and popupInfoViewWillAddVia read it, and they throw
     * UninitializedPropertyAccessException if called before initWithGuidance.
     */
    lateinit var guidance: KNGuidance
    /**
     * A null trip means safe driving: mapViewWillMoveToMap and curPositionViewToCurLocation choose
     * the Safety or Drive state by testing it. It is set here when the guidance already drives the
     * trip or the route changes, and cleared by bottomMenuViewCancelRoute.
     */
    var trip: KNTrip? = null
    /**
     * Used together with avoidOption by goToNewGoal, reroute, bottomMenuViewCancelRoute and the
     * route option dialog. initWithGuidance overwrites both.
     */
    var routePriority: KNRoutePriority = KNRoutePriority.KNRoutePriority_Recommand
    var avoidOption: Int = 0
    var lastRoutePriority: KNRoutePriority = routePriority
    var lastRouteAvoidValue: Int = 0

    /**
     * Told naviViewGuideEnded by endGuide, after the guidance has already been stopped.
     */
    var guideStateDelegate: KNNaviView_GuideStateDelegate? = null
    /** Told the map's drive scale on every location update. */
    var mapScaleDelegate: KNNaviView_MapScaleDelegate? = null

    /** Reported to guideStateDelegate on every assignment. */
    var guideState: KNGuideState by GuideStateTracker(KNGuideState.KNGuideState_Init, this)

    /** Voice volume, 0 to 1: 0 keeps every voice guide silent. */
    var sndVolume: Float = 1f
        set(value) {
            // The field is stored first so that shouldPlayVoiceGuide reads the new value.
            // NaviState.volume then publishes it to whatever observes that value.
            field = value
            NaviState.volume.value = value
        }

    /** Night colours: NaviState.running is the dark mode flag that the components read. */
    var useDarkMode: Boolean = false
        set(value) {
            // The flag is stored before the components are called, so each ViewLayoutCallback sees
            // the new colours.
            field = value
            NaviState.running = value
            // Each component re-lays itself out so that the new mode shows at once, without
            // waiting for the next view state change.
            components.forEach(ViewLayoutCallback)
        }

    /**
     * Built again on every read: the component ids in list order, then the popup's last button id
     * appended at the end. With the 33 listed components this gives 34 ids.
     */
    internal val talkbackOrderList: List<Int>
        get() = components.map { it.id } + binding.popupInfo.getInfoLastBtnId()
    internal val preTalkbackOrderList: MutableList<Int> = mutableListOf()

    /**
     * The latest CITS guide, kept so that the accident and emergency taps can find their event. It
     * is null until the first didUpdateCitsGuide, and a tap before then does nothing.
     */
    private var lastCits: KNGuide_Cits? = null

    init {
        with(binding) {
            map.delegate = this@KNNaviView
            bottom.delegate = this@KNNaviView
            bottomMenu.delegate = this@KNNaviView
            info.delegate = this@KNNaviView
            popupInfo.delegate = this@KNNaviView
            routeInfo.delegate = this@KNNaviView
            zoom.delegate = this@KNNaviView
            yugo.delegate = this@KNNaviView
            signFirst.delegate = this@KNNaviView
            signSecond.delegate = this@KNNaviView
            lane.delegate = this@KNNaviView
            parkingLotFloor.delegate = this@KNNaviView
            mapCameraMode.delegate = this@KNNaviView
            mapAroundPinList.delegate = this@KNNaviView
            highwayMode.delegate = this@KNNaviView
            highwayModeBg.delegate = this@KNNaviView
            emergency.delegate = this@KNNaviView
            curPosition.delegate = this@KNNaviView
            simulDriveClose.delegate = this@KNNaviView
            aroundMenu.delegate = this@KNNaviView
            // The accident component has a click lambda instead of a delegate. It puts the first
            // accident in the latest CITS list into the popup, and does nothing when there is
            // none.
            accident.onAccidentClick = {
                lastCits?.citsList?.filterIsInstance<KNCits_Accident>()?.firstOrNull()?.let { popupInfo.accidentData = it }
            }
            // Tells each sign view its slot. Slot one matches safetyZones[0] and the camera-first
            // safety, and slot two matches safetyZones[1] and the next safety.
            signFirst.setOrder(KNSignViewOrder.KNSignView_First)
            signSecond.setOrder(KNSignViewOrder.KNSignView_Second)
        }
        // Every component is initialized before the status bar height is applied to any of them.
        components.forEach { it.initialize() }
        components.forEach(StatusBarHeightCallback)
    }

    /**
     * Starts the view on aGuidance. A trip the guidance already drives is shown as it is; another
     * trip is routed first and then started (StartTripCallback); no trip gives safe driving.
     */
    fun initWithGuidance(aGuidance: KNGuidance, aTrip: KNTrip?, aRoutePriority: KNRoutePriority, aAvoidOption: Int) {
        guidance = aGuidance
        routePriority = aRoutePriority
        avoidOption = aAvoidOption
        // The view registers as every delegate before startWithTrip or routing, so guide callbacks
        // fired by the start already reach it.
        aGuidance.guideStateDelegate = this
        aGuidance.locationGuideDelegate = this
        aGuidance.routeGuideDelegate = this
        aGuidance.safetyGuideDelegate = this
        aGuidance.citsGuideDelegate = this
        aGuidance.voiceGuideDelegate = this
        // Three cases: no trip, the guidance's own trip (compared by identity), or any other trip.
        when {
            aTrip == null -> {
                // Safe driving starts at once, in the SafetyNormal state, and trip stays null.
                aGuidance.startWithTrip(null, aRoutePriority, aAvoidOption)
                setViewState(KNNaviViewState.SafetyNormal)
            }
            // The test is === rather than equals, so an equal but separate trip object is routed
            // again.
            aGuidance.trip === aTrip -> {
                trip = aTrip
                binding.bottom.curTrip = aTrip
                // The routes came before the view was the delegate: they are drawn now.
                aGuidance.routesOnGuide?.let { guidanceDidUpdateRoutes(aGuidance, it, null) }
                setViewState(KNNaviViewState.DriveNormal)
            }
            else -> aTrip.routeWithPriority(aRoutePriority, aAvoidOption, StartTripCallback(this, aTrip))
        }
        // Assigning the property goes through GuideStateTracker, so the host hears the guidance's
        // current state even when no start callback follows.
        guideState = aGuidance.guideState
    }

    /**
     * The state is stored before the components are told, because ViewStateCallback reads
     * NaviState.viewState. The layout pass comes after it, so the positions account for the
     * visibility each component has just chosen. A TalkbackOrderUpdater is added to the tree on
     * every call.
     */
    fun setViewState(aState: KNNaviViewState) {
        NaviState.viewState = aState
        components.forEach(ViewStateCallback)
        components.forEach(LayoutSubViewsCallback)
        viewTreeObserver.addOnGlobalLayoutListener(TalkbackOrderUpdater(this))
    }

    /** Shows aType in the info view, on the main thread. */
    fun postInfoType(aType: KNComponentInfoType) {
        // The update is posted even when called on the main thread. The type and the refresh
        // therefore run together on a later pass of the main looper, never halfway through a guide
        // callback.
        Handler(Looper.getMainLooper()).post {
            binding.info.infoType = aType
            binding.info.updateInfoView()
        }
    }

    /**
     * The error itself is not shown in detail; the info view always gets ErrorReport.
     */
    fun handleError(aTrip: KNTrip?, aError: KNError) {
        postInfoType(KNComponentInfoType.ErrorReport)
        // The view drops to SafetyNormal only when it shows no trip yet and a trip was being
        // started. Once a trip is on screen, the state is left as it is.
        if (trip == null && aTrip != null) setViewState(KNNaviViewState.SafetyNormal)
    }

    fun getCarType(): KNCarType = NaviState.carType

    /** Routes aTrip with the current options and drives it once routed. */
    fun goToNewGoal(aTrip: KNTrip) {
        // The current routePriority and avoidOption are used, not the options the trip was first
        // routed with.
        aTrip.routeWithPriority(routePriority, avoidOption, StartTripCallback(this, aTrip))
    }

    /** Routes the current trip again with the current priority and avoid options. */
    fun reroute() {
        // Does nothing in safe driving, where trip is null.
        trip?.let { goToNewGoal(it) }
    }

    fun sendAnalytixLog(aType: KNUIButtonType) {
        // A button log is tagged with the trip's transId, falling back to an empty id when no trip
        // is set.
        KNSDK.sharedAnalytixLogManager()?.addLog(ButtonClickLog(aType, trip?.transId ?: ""))
    }

    /**
     * A component changed its size or visibility: the others lay out again, except the components that
     * report such changes themselves (the info, popup and bottom views), whose layout would report back.
     */
    private fun layoutOthers() = with(binding) {
        // Components are excluded by identity. Without the exclusion, a size change reported by
        // info, popupInfo or bottom would lay that component out again, and it would report once
        // more.
        components.filter { it !== info && it !== popupInfo && it !== bottom }.forEach(LayoutSubViewsCallback)
    }

    private fun endGuide() {
        // The guidance is stopped before the host is told, so the host sees a stopped guidance in
        // naviViewGuideEnded.
        guidance.stop()
        guideStateDelegate?.naviViewGuideEnded(this)
    }

    /**
     * Dialogs are shown only when the view's context is an AppCompatActivity; in any other context
     * the dialog is dropped.
     */
    private fun showDialog(aDialog: androidx.fragment.app.DialogFragment) {
        (context as? AppCompatActivity)?.let { ActivityDialogHost(it).showDialog(aDialog) }
    }

    private fun sendReportIssue(aParams: JSONObject?) {
        // A null request sends nothing.
        aParams ?: return
        // The request is posted to the gateway's report-issue URL, and ReportIssueSoundCallback
        // receives the response.
        KNAbsRetrofitClient.startPost(
            HttpRequests.createPacketRequestWithCallback(
                KNGetUrlForGWServer(KN_GW_URL_LOG_REPORT_ISSUE), aParams, ReportIssueSoundCallback(this)
            )
        )
    }

    // Guidance: guide state

    override fun guidanceGuideStarted(aGuidance: KNGuidance) {
        guideState = aGuidance.guideState
        binding.bottom.curTrip = aGuidance.trip
        // The state follows the guidance's own trip, not this view's trip field, so a start with a
        // trip shows DriveNormal even before trip is set.
        setViewState(if (aGuidance.trip != null) KNNaviViewState.DriveNormal else KNNaviViewState.SafetyNormal)
    }

    override fun guidanceGuideEnded(aGuidance: KNGuidance) {
        guideState = aGuidance.guideState
        // Arrival is marked on the bottom bar, then the result dialog gets this view's trip, which
        // may be null.
        binding.bottom.setArrival(true)
        showDialog(DriveResultDialog(trip))
    }

    override fun guidanceCheckingRouteChange(aGuidance: KNGuidance) =
        postInfoType(KNComponentInfoType.DynamicDetecting)

    /**
     * The same indoor route goes to the direction view, the bottom bar and the map's custom
     * objects.
     */
    override fun guidanceDidUpdateIndoorRoute(aGuidance: KNGuidance, aRoute: KNRoute) {
        binding.curDirection.indoorRoute = aRoute
        binding.bottom.indoorRoute = aRoute
        binding.map.setIndoorRouteCustomObjects(aRoute)
    }

    override fun guidanceDidUpdateRoutes(aGuidance: KNGuidance, aRoutes: List<KNRoute>, aMultiRouteInfo: KNMultiRouteInfo?) {
        binding.map.multiRouteInfo = aMultiRouteInfo
        binding.popupInfo.multiRouteInfo = aMultiRouteInfo
        // Each call gets its own mutable copy of aRoutes, so changes made by one map call do not
        // reach the other or the guidance's list.
        binding.map.setRouteCustomObjects(aGuidance, aRoutes.toMutableList(), aMultiRouteInfo)
        binding.map.setRoutes(aRoutes.toMutableList(), aGuidance.trip?.transId ?: "")
    }

    override fun guidanceOutOfRoute(aGuidance: KNGuidance) = postInfoType(KNComponentInfoType.BrokenAway)

    override fun guidanceRouteChanged(
        aGuidance: KNGuidance,
        aFromRoute: KNRoute,
        aFromLocation: KNLocation,
        aToRoute: KNRoute,
        aToLocation: KNLocation,
        aChangeReason: KNGuideRouteChangeReason
    ) {
        // The guidance's trip replaces the view's, because a route change can bring a new trip
        // object. The bottom bar is then given the same one.
        trip = aGuidance.trip
        binding.bottom.curTrip = trip
        postInfoType(KNComponentInfoType.DynamicRouteChange)
    }

    override fun guidanceRouteUnchanged(aGuidance: KNGuidance) = postInfoType(KNComponentInfoType.DynamicSameRoute)

    /**
     * handleError receives trip as both its trip and its reference. Its condition trip == null &&
     * aTrip != null can therefore never hold here, so only the error info shows.
     */
    override fun guidanceRouteUnchangedWithError(aGuidnace: KNGuidance, aError: KNError) = handleError(trip, aError)

    // Guidance: location, route, safety, CITS and voice guides

    override fun guidanceDidUpdateLocation(aGuidance: KNGuidance, aLocationGuide: KNGuide_Location) {
        binding.map.locationGuide = aLocationGuide
        binding.speed.gpsMatched = aLocationGuide.gpsMatched
        binding.info.gpsMatched = aLocationGuide.gpsMatched
        // Components are told only when the guide carries a location. The map scale below is still
        // reported when it does not, with getDriveScale given a null location.
        if (aLocationGuide.location != null) components.forEach(LocationUpdateCallback(aLocationGuide))
        mapScaleDelegate?.mapScale(binding.map.getDriveScale(aLocationGuide.location))
    }

    override fun guidanceDidUpdateRouteGuide(aGuidance: KNGuidance, aRouteGuide: KNGuide_Route) {
        // The route guide is copied onto its views. The current direction goes to four components
        // and the image direction to two.
        with(binding) {
            curDirection.direction = aRouteGuide.curDirection
            curDirectionPopup.direction = aRouteGuide.curDirection
            nextDirection.direction = aRouteGuide.nextDirection
            highwayMode.direction = aRouteGuide.curDirection
            map.direction = aRouteGuide.curDirection
            map.imageDirection = aRouteGuide.imgDirection
            popupInfo.imgDirection = aRouteGuide.imgDirection
            lane.lane = aRouteGuide.lane
            hipassInfo.hipassInfo = aRouteGuide.hipassInfo
            highwayInfo.setHwInfo(aRouteGuide.hwInfo)
            // Only the first road event is shown, and it is null when there are none.
            yugo.roadEvent = aRouteGuide.roadEvents?.firstOrNull()
            // The first two safety zones go to the two sign slots; a slot with no zone is given
            // null.
            signFirst.safetyZone = aRouteGuide.safetyZones?.getOrNull(0)
            signSecond.safetyZone = aRouteGuide.safetyZones?.getOrNull(1)
            signFirst.busLane = aRouteGuide.busLane
        }
    }

    /** Speed cameras go to the first sign before any other safety item. */
    override fun guidanceDidUpdateSafetyGuide(aGuidance: KNGuidance, aSafetyGuide: KNGuide_Safety) {
        // Example: safeties [A, camera B, C] give first = B, second = A (the first one that is not
        // B), and highwayMode = B. An empty or null list gives null everywhere.
        val safeties = aSafetyGuide.safetiesOnGuide.orEmpty()
        val first = safeties.firstOrNull(SpeedCameraFilter) ?: safeties.firstOrNull()
        binding.signFirst.safety = first
        // The check is by identity, so the second slot never repeats the first slot's object.
        binding.signSecond.safety = safeties.firstOrNull { it !== first }
        binding.highwayMode.safety = first
    }

    override fun guidanceDidUpdateAroundSafeties(aGuidance: KNGuidance, aSafeties: List<KNSafety>?) =
        binding.map.setAroundSafeties(aSafeties)

    override fun didUpdateCitsGuide(aGuidance: KNGuidance, aCitsGuide: KNGuide_Cits) {
        // Stored before anything else, so a tap handled after this call reads this list.
        lastCits = aCitsGuide
        binding.map.setCits(aCitsGuide.citsList)
        // Only the first traffic signal is shown, while highwayMode gets the first CITS item of
        // any kind.
        binding.trafficLight.setCits(aCitsGuide.citsList.filterIsInstance<KNCits_TrafSignal>().firstOrNull())
        binding.highwayMode.citsData = aCitsGuide.citsList.firstOrNull()
        // The emergency and accident buttons show while such an event is on the route.
        binding.emergency.visibility = if (aCitsGuide.citsList.any { it is KNCits_Emergency }) VISIBLE else GONE
        binding.accident.visibility = if (aCitsGuide.citsList.any { it is KNCits_Accident }) VISIBLE else GONE
    }

    /** A voice plays at the view's volume, and not at all at volume 0. */
    override fun shouldPlayVoiceGuide(aGuidance: KNGuidance, aVoiceGuide: KNGuide_Voice, aNewData: MutableList<ByteArray>): Boolean {
        // The volume is written onto the guide even when the return value of false keeps it
        // silent.
        aVoiceGuide.volume = sndVolume
        return sndVolume > 0f
    }

    /**
     * The remaining voice callbacks need nothing from the view.
     */
    override fun willPlayVoiceGuide(aGuidance: KNGuidance, aVoiceGuide: KNGuide_Voice) = Unit

    override fun didPlayVoiceGuide(aGuidance: KNGuidance, aVoiceGuide: KNGuide_Voice) = Unit

    override fun didFinishVoiceGuide(aGuidance: KNGuidance, aVoiceGuide: KNGuide_Voice) = Unit

    // Components

    /** A route tapped on the full route shows its card; null (the multi-route pin) opens the full route. */
    override fun mapViewChangeRoute(aRoute: KNRoute?) {
        // A null route switches to DriveFullRoute first and then lists every route on guide, or
        // none. A tapped route shows just its own card and leaves the view state unchanged.
        if (aRoute == null) setViewState(KNNaviViewState.DriveFullRoute)
        binding.routeInfo.showRoutes(aRoute?.let { listOf(it) } ?: guidance.routesOnGuide.orEmpty(), binding.map.locationGuide)
    }

    /**
     * The tap position and POIs go to the pin list; aCode is not passed on.
     */
    override fun mapViewAroundPoiTouched(aCoord: IntPoint, aPoiAroundDataList: List<KNPoiAroundData>, aCode: KNCategoryPoiCode) =
        binding.mapAroundPinList.showAroundPinList(aCoord, aPoiAroundDataList)

    override fun mapViewYugoPointTouched(aRoadEvent: KNRoadEvent) = yugoViewClickBtn(aRoadEvent)

    override fun mapViewViaPointTouched(aPoi: KNPOI) {
        binding.popupInfo.via = aPoi
    }

    /**
     * Any touch on the map stops tracking and moves to the touch state for driving or for safe
     * driving. Panning and zooming share this path.
     */
    override fun mapViewWillMoveToMap() {
        NaviState.tracking = false
        setViewState(if (trip != null) KNNaviViewState.DriveTouch else KNNaviViewState.SafetyTouch)
    }

    override fun mapViewPanningStarted() = mapViewWillMoveToMap()

    override fun mapViewZoomingStarted() = mapViewWillMoveToMap()

    override fun mapViewDidSingleTap() = binding.popupInfo.removeAllSubViews()

    override fun mapViewDidDoubleTap() = binding.map.zoomIn()

    override fun mapViewLongPress(aPos: FloatPoint) {
        // The long-press screen point is widened from float to double for setPoint.
        binding.map.setPoint(DoublePoint(aPos.x.toDouble(), aPos.y.toDouble()))
    }

    /**
     * The bottom menu opens while driving; in safe driving, where it stays hidden, the drive
     * settings open instead, and their dark mode switch and voice volume come back to this view.
     */
    override fun bottomViewOnMenu() = when (NaviState.viewState) {
        // Every state other than the two Safety states counts as driving; there the bottom menu
        // opens with the current volume.
        KNNaviViewState.SafetyNormal, KNNaviViewState.SafetyTouch ->
            showDialog(DriveSettingsDialog(true, useDarkMode, sndVolume, VolumeChangeCallback(this), DarkModeChangeCallback(this), null))
        else -> binding.bottomMenu.applyVolumeState(sndVolume, true)
    }

    /** The bottom bar switched between remaining time and arrival time: the components lay out again. */
    override fun bottomViewIsArrival(aIsArrival: Boolean) = layoutOthers()

    /**
     * Ending from the bottom bar, the simulation close, the bottom menu and simulDriveClose all go
     * through endGuide.
     */
    override fun bottomViewGuideEnded() = endGuide()

    override fun bottomViewSimulGuideClose() = endGuide()

    override fun bottomViewGuideReroute() = reroute()

    override fun bottomMenuViewGuideEnded() = endGuide()

    override fun bottomMenuViewChangeDarkMode(aRunning: Boolean) {
        // Goes through the setter, so NaviState and every component follow.
        useDarkMode = aRunning
    }

    override fun bottomMenuViewChangeVolume(aVolume: Float) {
        // Goes through the setter, so NaviState.volume follows and the next voice uses the new
        // level.
        sndVolume = aVolume
    }

    /** The full route with the cards of the guidance's routes. */
    override fun bottomMenuViewFullRoute() = mapViewChangeRoute(null)

    /**
     * The dialog opens with the current options, and AnotherRouteCallback receives what the user
     * picks.
     */
    override fun bottomMenuViewAnotherRoute() =
        showDialog(RouteOptionSelectDialog(avoidOption, routePriority, AnotherRouteCallback(this)))

    /** Ends the route and keeps guiding in safe driving. */
    override fun bottomMenuViewCancelRoute() {
        // trip is cleared before the guidance restarts, so any callback it fires already sees safe
        // driving.
        trip = null
        guidance.startWithTrip(null, routePriority, avoidOption)
        setViewState(KNNaviViewState.SafetyNormal)
    }

    /** Routes again from here to the goal without the vias. */
    override fun bottomMenuViewRemoveVia() {
        // Nothing happens when the guidance has no trip. Otherwise popupInfoViewWillGoToGoal
        // builds a new trip from the current position to the same goal, which leaves out every
        // via.
        val goal = guidance.trip?.goal ?: return
        popupInfoViewWillGoToGoal(goal)
    }

    /** Custom items belong to the host that set them; the view itself has nothing to do for them. */
    override fun bottomMenuViewCustomButtonClick(aMenuId: Int, aActivated: Boolean?) = Unit

    override fun visibleInfoView(visible: Boolean) = layoutOthers()

    override fun popupInfoViewOpen(isVisible: Boolean) = layoutOthers()

    override fun popupInfoViewClose(view: View?) = layoutOthers()

    /** A new trip from the current position to aGoal, named by reverse geocoding that position. */
    override fun popupInfoViewWillGoToGoal(aGoal: KNPOI) {
        // Nothing happens without a GPS-matched position. ReverseGeocodeCallback receives the
        // position and the goal, and completes the trip once the address is known.
        val pos = binding.map.locationGuide?.gpsMatched?.pos ?: return
        val point = DoublePoint(pos.x, pos.y)
        KNSDK.reverseGeocodeWithPos(point, true, ReverseGeocodeCallback(this, point, aGoal))
    }

    override fun popupInfoViewWillAddVia(aVia: Any?, popupStyle: Int) {
        val goal = guidance.trip?.goal ?: return
        // A KNPoiAroundData is converted to a KNPOI, a KNPOI is used as it is, and any other value
        // stops the call.
        val via = (aVia as? KNPoiAroundData)?.toKNPOI() ?: aVia as? KNPOI ?: return
        val pos = binding.map.locationGuide?.gpsMatched?.pos ?: return
        // The start is the matched position with its coordinates truncated by toInt (for example
        // 123.9 becomes 123). The new via is appended after the trip's existing vias, and
        // NaviGoalCallback receives the new trip.
        KNSDK.makeTripWithStart(KNPOI("출발지", pos.x.toInt(), pos.y.toInt(), "현위치"), goal, guidance.trip?.vias.orEmpty() + via, aCompletion = NaviGoalCallback(this))
    }

    /**
     * Removing a via reroutes without any vias; aVia itself is not used.
     */
    override fun popupInfoViewWillRemoveVia(aVia: KNPOI) = bottomMenuViewRemoveVia()

    /**
     * Components refresh for the current state, with no state change and no layout pass.
     */
    override fun KNComponentRouteInfoViewChangedRoute(aSwapped: Boolean) = components.forEach(ViewStateCallback)

    override fun KNComponentRouteInfoViewTrafficMode(aRoutes: List<KNRoute>?) {
        // Traffic mode is on for any non-null list, an empty one included.
        binding.map.trafficMode = aRoutes != null
    }

    override fun KNComponentRouteInfoViewShowSectionInfo(aRoutes: List<KNRoute>) {
        // The section view gets the first route, or null for an empty list, before the state
        // changes to DriveSection.
        binding.sectionInfo.route = aRoutes.firstOrNull()
        setViewState(KNNaviViewState.DriveSection)
    }

    /**
     * The map fits the given routes whether or not aSelected is set.
     */
    override fun KNComponentRouteInfoViewRouteSelect(aRoutes: List<KNRoute>, aSelected: Boolean) =
        binding.map.scaleToRouteRect(aRoutes)

    override fun KNComponentRouteInfoViewRefresh() = reroute()

    /**
     * Closing the route cards always returns to DriveNormal, even when the view was in safe
     * driving.
     */
    override fun KNComponentRouteInfoViewClosePopup() = setViewState(KNNaviViewState.DriveNormal)

    override fun zoomViewWillZoomIn() = binding.map.zoomIn()

    override fun zoomViewWillZoomOut() = binding.map.zoomOut()

    override fun yugoViewClickBtn(aRoadEvent: KNRoadEvent) {
        binding.popupInfo.roadEvent = aRoadEvent
    }

    override fun signViewSendReportIssue(aParams: JSONObject?) = sendReportIssue(aParams)

    override fun laneViewSendReportIssue(req: JSONObject?) = sendReportIssue(req)

    override fun moveToParkingLotFloor(aParkingLotId: Int, aFloorName: String) {
        // The floor is selected in the floor view, and the map shows the markers that belong to
        // it.
        binding.parkingLotFloor.setSelectFloor(aFloorName)
        binding.map.checkVisibleMarker(aFloorName)
    }

    /**
     * Returning to the current floor is the same as returning to the current position: tracking
     * turns back on.
     */
    override fun moveToCurLocationFloor() = curPositionViewToCurLocation()

    /**
     * The camera mode changed: components refresh for the current state without a state change.
     */
    override fun mapCameraModeViewDidUpdateMapMode() = components.forEach(ViewStateCallback)

    override fun mapAroundPinListViewAroundPoiTouched(aPoi: KNPoiAroundData, aCategory: KNCategoryPoiCode) {
        // The category is set before the POI data on the popup.
        binding.popupInfo.currentCategoryCode = aCategory
        binding.popupInfo.poiAroundData = aPoi
    }

    /**
     * The highway mode views set the state as given.
     */
    override fun highwayModeViewReqChangeViewMode(aViewState: KNNaviViewState) = setViewState(aViewState)

    override fun highwayModeBgViewReqChangeViewMode(aViewState: KNNaviViewState) = setViewState(aViewState)

    override fun emergencyButtonViewClick() {
        // Nothing happens before any CITS update, or when the latest list has no emergency.
        lastCits?.citsList?.filterIsInstance<KNCits_Emergency>()?.firstOrNull()?.let { binding.popupInfo.emergencyData = it }
    }

    override fun curPositionViewToCurLocation() {
        // Tracking resumes, and the normal state is chosen by whether a trip is set.
        NaviState.tracking = true
        setViewState(if (trip != null) KNNaviViewState.DriveNormal else KNNaviViewState.SafetyNormal)
    }

    override fun simulDriveClose() = endGuide()

    /**
     * The menu button always turns the around POIs on; a menu item turns them on or off by its
     * selected flag, after the menu marks that item.
     */
    override fun aroundMenuViewClickMenuBtn() = binding.map.refreshAroundPoi(true)

    override fun aroundMenuViewSelectItem(aMenuData: AroundMenuData) {
        binding.aroundMenu.setItemSelected(aMenuData.type, aMenuData.selected)
        binding.map.refreshAroundPoi(aMenuData.selected)
    }
}
