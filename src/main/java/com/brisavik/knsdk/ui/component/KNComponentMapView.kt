/*
 * Drives the guidance map: on each location update setComponentValue either moves the camera
 * (normal drive and safety views) or only animates the user-location icon, depending on
 * NaviState.viewState. Zoom comes from static scale tables, with the row from cameraModeIndex and
 * the column from computeMapScale. setViewState reconfigures gestures, route themes and marker
 * visibility per view state and records previousViewState, which the next update reads. Marker
 * lists and NaviState observers are created in initialize and released in onDetachedFromWindow;
 * several lists are rebuilt in coroutines that touch the map on the main dispatcher. Gestures and
 * taps return through the listener overrides, which notify the delegate and resync centerPoint.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.brisavik.knsdk.KNCarType
import com.brisavik.knsdk.KNFacilityType
import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.KNRoadType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KN_DEBUG_MODE
import com.brisavik.knsdk.R
import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.api.objects.KNPoiSearchAroundResult
import com.brisavik.knsdk.binding.MapBinding
import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.guidance.knguidance.KNGuidance
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCitsTrafSignalSpatState
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCitsTrafSignalSpatType
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCitsType
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_TrafSignal
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNDirection
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNImageDirection
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNRoadEvent
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.helper.LogUtils
import com.brisavik.knsdk.helper.PoiUtils
import com.brisavik.knsdk.helper.StatusBarUtils
import com.brisavik.knsdk.map.knmaploader.parking.idl.KNMapParkingLotReceiver
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLot
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCoordinateRegion
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.constants.KNLineDashType
import com.brisavik.knsdk.map.knmapview.idl.KNMapPOIProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapRouteEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNMapUserLocationEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNMarkerEventListener
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme
import com.brisavik.knsdk.carapp.NavigationSession
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.state.ValueObserver
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.ui.manager.KNCategoryPoiCode
import com.brisavik.knsdk.ui.manager.KNMapObjectFactory
import com.brisavik.knsdk.ui.view.KNHideTimerView
import com.brisavik.knsdk.ui.view.KNNaviViewState
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The class implements the map, route, marker and user-location listener interfaces itself;
 * initKNMapView registers this instance as the map view listener and the marker listener.
 */
class KNComponentMapView : KNComponentView, KNHideTimerView, KNMapViewEventListener, KNMapRouteEventListener,
    KNMarkerEventListener, KNMapUserLocationEventListener {

    /**
     * Backing reference for the view binding, set in initialize and cleared in
     * onDetachedFromWindow; reading binding before initialize or after detach throws because of
     * the !!.
     */
    private var _binding : MapBinding? = null
    private val binding : MapBinding
        get() = _binding!!

    // hide timer
    override var timer: Timer? = null // Hide Timer (제스처 발생시 아이템을 노출/비노출할 때 사용.)
    override var timerTask: TimerTask? = null
    override val hideDelaySeconds: Long = 5000L
    // update time
    private var lastUpdateTime : Long = 0

    /**
     * Assigned in initialize from the binding. Every method that touches mapView, including the
     * NaviState observers, needs initialize to have run first.
     */
    lateinit var mapView: KNMapView
    /**
     * Source of the matched location, GPS data and secondary route location; setComponentValue
     * returns at once while it is null, and computeMapScale then keeps the previous scale.
     */
    var locationGuide: KNGuide_Location? = null
    /**
     * Next guidance point. Its distance from the car decides tilt suppression, the cameraModeIndex
     * row and the distance bands in computeMapScale. It is cleared when SafetyNormal is entered
     * and on detach.
     */
    var direction: KNDirection? = null
    /**
     * Only whether it is null matters here: a non-null value selects the image-guidance distance
     * bands in computeMapScale.
     */
    var imageDirection: KNImageDirection? = null
    /**
     * Receives user intent from gestures, taps and the hide timer. It is nulled on detach, so
     * every call goes through ?.
     */
    var delegate: KNComponentMapViewDelegate? = null
    /**
     * Created once by setPoint and reused afterwards. setViewState removes it from the map in
     * every state except DriveFullRoute and DriveSection.
     */
    private var pinMarker: KNMapMarker? = null
    /**
     * Set by setIndoorParkingLotBounds; while it is non-null, applyMapSettings also assigns a
     * drive route theme to the parking lot properties.
     */
    private var indoorParkingLot: KNMapParkingLot? = null
    /**
     * Set when a view-state change has just snapped the camera without animation. The next
     * normal-state update then skips its camera update once and clears the flag.
     */
    private var cameraResetPending = false
    /**
     * View state seen by the last setViewState. It is written at the end of that method, so a
     * setComponentValue call made from inside it still sees the old state.
     */
    private var previousViewState: KNNaviViewState = KNNaviViewState.NONE

    /**
     * Camera target in map coordinates. It is written by location updates, by the end of a pan,
     * and by the camera and user-location animation callbacks. applyCameraUpdate only targets it
     * when both x and y are positive.
     */
    private var centerPoint:DoublePoint = DoublePoint()
    /**
     * Starts from NaviState.cameraMode. The setter enables tilt gestures from the mode's value,
     * then animates the camera over 500 ms to the pitch derived from the new mode: 0 for Top, 50
     * otherwise.
     */
    private var cameraMode: MapViewCameraMode = NaviState.cameraMode.value
        set(value) {
            field = value
            mapView.useTiltGesture = field.value.toBoolean()
            applyCameraUpdate(cameraPitch, true, 500L, false)
        }

    /**
     * Runs when NaviState.cameraMode changes. In the two touch views it calls startHideTimer
     * first, then hands the mode to the cameraMode setter, which applies it to the camera.
     */
    private val cameraModeListener = ValueObserver<MapViewCameraMode> { mode ->

        when (NaviState.viewState) {
            KNNaviViewState.DriveTouch, KNNaviViewState.SafetyTouch -> {
                startHideTimer()
            }
            else -> {}
        }

        cameraMode = mode
    }

    /**
     * Registered on NaviState.tiltEnabled in initialize. It toggles the traffic overlay and hides
     * the route line whenever traffic is shown, so only one of the two is drawn.
     */
    private val trafficListener = ValueObserver<Boolean> {
        mapView.isVisibleTraffic = it
        mapView.routeTheme.isVisibleRoute = !it
    }

    /**
     * Registered on NaviState.locationVisible. A change in panel visibility re-anchors the car
     * through updateRouteInfoOffset.
     */
    private val carListener = ValueObserver<Boolean> {
        updateRouteInfoOffset()
    }

    /**
     * Registered on NaviState.routeVisible, whose value picks the panel width in
     * updateRouteInfoOffset.
     */
    private val carNightListener = ValueObserver<Boolean> {
        updateRouteInfoOffset()
    }

    /**
     * Registered on NaviState.alertVisible. It is skipped in DriveFullRoute and DriveSection,
     * where updateMapCenter would only reset the anchor to -1.
     */
    private val sectionListener = ValueObserver<Boolean> {
        if (NaviState.viewState != KNNaviViewState.DriveFullRoute && NaviState.viewState != KNNaviViewState.DriveSection) {
            updateRouteInfoOffset()
        }
    }

    /**
     * Derived only from cameraMode: 0 in Top mode and 50 in every other mode.
     */
    private var cameraPitch : Float
        get() = if (cameraMode == MapViewCameraMode.Top) 0f else 50f
        set(value) {
        }

    /**
     * Repeated values are ignored. Each real change is also written to NaviState.volume.
     */
    private var cameraYaw: Float = 0f
        set(value) {
            if (field == value) return
            field = value
            NaviState.volume.value = value
        }

    /**
     * Zoom value sent to the camera. zoomIn divides it and zoomOut grows it. Repeated values are
     * ignored, each real change is written to NaviState.zoom, and applyCameraUpdate never sends a
     * negative value.
     */
    private var cameraScale: Float = 1f
        set(value) {
            if (field == value) return
            field = value
            NaviState.zoom.value = value
        }

    /**
     * Last result of computeMapScale. It is kept between calls because the odd speed bands there
     * choose their band from the previous value.
     */
    private var mapScale = MapViewScale.MapScale_Spd_20

    /**
     * Around-POI category. A change triggers an immediate, non-continuous refreshAroundPoi, and
     * KNCategoryPoiCode_None makes that call clear the around markers.
     */
    var currentCategoryCode: KNCategoryPoiCode = KNCategoryPoiCode.KNCategoryPoiCode_None
        set(value) {
            if (field != value) {
                field = value
                refreshAroundPoi(false)
            }
        }

    /**
     * Counts continuous refreshAroundPoi calls. A search is sent on every fifth call, and the
     * counter is reset then.
     */
    private var frameCounter = 0

    /**
     * Custom day and night on/off icon resource ids and anchor, set by setCustomCarImages. While
     * they are null, updateUserLocationIcon falls back to the built-in icons.
     */
    private var carImageIds : MutableList<Int>? = null
    private var carImageIdsNight : MutableList<Int>? = null
    private var carImageAnchor : FloatPoint? = null

    /**
     * The marker lists are null until initialize creates them and become null again after
     * onDetachedFromWindow, so every access goes through ?.
     */
    private var aroundPoiMarkers : ArrayList<KNMapMarker>? = null
    internal var routeEndpointMarkers : ArrayList<KNMapMarker>? = null
    internal var safetyMarkers : ArrayList<KNMapMarker>? = null
    internal var indoorSafetyMarkers : ArrayList<KNMapMarker>? = null
    internal var citsMarkers : ArrayList<KNMapMarker>? = null
    internal var extraMarkers : ArrayList<KNMapMarker>? = null
    private var multiRouteMarker : KNMapMarker? = null

    /**
     * Route themes chosen by applyMapSettings, setDarkMode and scaleToRouteRect, with
     * NaviState.running selecting the night variant. setRouteTheme replaces them without
     * reapplying them to the map.
     */
    internal var themeDriveDay: KNMapRouteTheme = KNMapRouteTheme.driveDay()
    internal var themeDriveNight: KNMapRouteTheme = KNMapRouteTheme.driveNight()
    internal var themeTrafficDay: KNMapRouteTheme = KNMapRouteTheme.trafficDay()
    internal var themeTrafficNight: KNMapRouteTheme = KNMapRouteTheme.trafficNight()

    /**
     * Decoded user-location bitmaps keyed by resource id, filled by updateUserLocationIcon with on
     * first and off second. mutableMapOf keeps insertion order, so keys.first() is the on icon and
     * keys.last() the off icon. When both ids are equal the map holds a single entry, and both
     * calls return it.
     */
    private val vehicleObjectIcons = mutableMapOf<Int, Bitmap>()
    /**
     * Dotted polyline, created with two placeholder points at the origin. It is added in
     * DriveNormal and DriveTouch and removed at the start of every setViewState.
     */
    internal val guidePolyline = KNMapPolyline(
        arrayListOf(FloatPoint(0f, 0f), FloatPoint(0f,0f)), 0xff1e88e5.toInt(), 1f, KNLineDashType.KNLineDashType_Dotted, 0
    )

    /**
     * When true, setComponentValue copies the matched and the raw GPS data to the map on every
     * update.
     */
    internal var useGpsRawVisible = false

    internal var removeDuplicates = false
    internal var trafficMode = false
    /**
     * Hides the user-location icon while true. Every change re-runs updateUserLocationIcon.
     */
    internal var unexposedFlag = false
        set(value) {
            if (field != value) {
                field = value
                updateUserLocationIcon()
            }
        }

    // layout
    private var mapAnchorPoint:DoublePoint = DoublePoint()

    /**
     * Assigning a different non-null value removes the old multi-route marker from the map, builds
     * a new one from the info and shows it. Assigning null hides the existing marker but keeps it.
     */
    var multiRouteInfo: KNMultiRouteInfo? = null
        set(newValue) {
            if (field != newValue) {
                field = newValue
                field?.let {
                    multiRouteMarker?.let { old -> mapView.removeMarker(old) }
                    multiRouteMarker = KNMapObjectFactory.careateMultiRouteMarker(context, it, NaviState.running)
                }
                setPinVisible(field != null)
            }
        }

    /**
     * These are the display's pixel size, not this view's measured size. All anchor fractions
     * below divide by them.
     */
    private val viewWidth: Int
        get() = context.resources.displayMetrics.widthPixels

    private val viewHeight: Int
        get() = context.resources.displayMetrics.heightPixels

    // 경로 정보 영역 계산
    private val routeInfoRect: RectF
        get() {
            // Screen rectangle the route must fit into, in pixels. A margin of 40 dp in
            // DriveFullRoute and 75 dp otherwise comes off every side, the status bar is added on
            // top, and then the side covered by panels is cut away. Example at density 2 on a 1000
            // px wide display, outside full route and not tracking: the margin is 150 px and left
            // = 370 + size_96 + 150.
            val fullRoute = KNNaviViewState.DriveFullRoute
            val margin = if (NaviState.viewState == fullRoute) 40f else 75f
            var left = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin, resources.displayMetrics)
            var top = StatusBarUtils.statusBarHeight(this) + left
            val right = viewWidth - left
            var bottom = viewHeight - left

            if (NaviState.viewState == fullRoute) {
                if (NaviState.tracking) {
                    top += context.resources.getDimension(R.dimen.size_46)
                    // Reserves one size_68 row per route: two rows when a secondary route location
                    // exists, one otherwise.
                    val routeCount = if (locationGuide?.locationForSecondaryRoute != null) 2 else 1
                    bottom = bottom - context.resources.getDimension(R.dimen.size_55) - context.resources.getDimension(R.dimen.size_68) * routeCount
                } else {
                    val offset = context.resources.getDimension(R.dimen.size_96) + left
                    // When not tracking, the left 37.5 % of the width, plus size_96 and the
                    // margin, is kept free for panels.
                    left = viewWidth * 0.375f + offset
                }
                return RectF(left, top, right, bottom)
            }

            if (NaviState.tracking) {
                top += context.resources.getDimension(R.dimen.size_46)
                // When tracking in the other states, only the upper part is kept: 58.7 % of the
                // display height is removed from the bottom.
                bottom -= viewHeight * 0.587f
            } else {
                val offset = context.resources.getDimension(R.dimen.size_96) + left
                left = viewWidth * 0.37f + offset
            }
            return RectF(left, top, right, bottom)
        }

    /**
     * Row into the scale tables. The base is 2 while NaviState.tracking and 3 otherwise; Top mode
     * subtracts 2. In DriveNormal the row also drops by 2 within 100 of the next direction point,
     * while a missing location or direction keeps the base. Example: tracking in Bird mode in
     * DriveNormal gives 0 at a distance of 60 and 2 at a distance of 300.
     */
    val cameraModeIndex: Int
        get() {
            val cameraModeIndex = if (NaviState.tracking) 2 else 3
            if (cameraMode == MapViewCameraMode.Top) {
                return cameraModeIndex - 2
            }
            if (NaviState.viewState != KNNaviViewState.DriveNormal) {
                return cameraModeIndex
            }
            if (cameraPitch != 0f) {
                val location = curLocation ?: return cameraModeIndex
                direction?.let {
                    return if (location.distToLocation(it.location) > 100) cameraModeIndex else cameraModeIndex - 2
                } ?: return cameraModeIndex
            }
            return cameraModeIndex - 2
        }

    /**
     * Each table has four rows, indexed by cameraModeIndex, and seven columns, indexed by
     * computeMapScale, so that result must stay within 0..6. The highway variant is used when the
     * matched road type is highway, and mapDriveScale picks the Small, Default or Large family.
     */
    companion object {
        // normal car
        @JvmField
        val largeScales: Array<FloatArray> = arrayOf(
            floatArrayOf(0.8f, 0.8f, 1.1f, 1.6f, 1.9f, 2.2f, 2.6f),
            floatArrayOf(1f, 1f, 1.5f, 1.8f, 2.6f, 3.1f, 3.5f),
            floatArrayOf(0.7f, 0.7f, 0.8f, 0.8f, 1f, 1.2f, 1.4f),
            floatArrayOf(1.1f, 1.1f, 1.2f, 1.3f, 1.8f, 2.2f, 2.4f)
        )

        // highway car
        @JvmField
        val largeHighwayScales: Array<FloatArray> = arrayOf(
            floatArrayOf(1.2f, 1.2f, 1.6f, 2.0f, 2.5f, 2.8f, 3.1f),
            floatArrayOf(1.1f, 1.4f, 2.0f, 2.6f, 3.3f, 3.7f, 4.2f),
            floatArrayOf(0.7f, 0.7f, 1.0f, 1.1f, 1.4f, 1.6f, 2.0f),
            floatArrayOf(1.2f, 1.4f, 1.5f, 1.8f, 2.2f, 2.5f, 2.6f)
        )


        // normal car
        @JvmField
        val defaultScales: Array<FloatArray> = arrayOf(
            floatArrayOf(1.0f, 1.0f, 1.4f, 2.0f, 2.4f, 2.8f, 3.2f),
            floatArrayOf(1.3f, 1.3f, 1.9f, 2.5f, 3.3f, 3.9f, 4.4f),
            floatArrayOf(0.8f, 0.9f, 1.0f, 1.1f, 1.3f, 1.5f, 1.8f),
            floatArrayOf(1.35f, 1.4f, 1.5f, 1.8f, 2.3f, 2.7f, 3.0f)
        )

        // highway car
        @JvmField
        val defaultHighwayScales: Array<FloatArray> = arrayOf(
            floatArrayOf(1.5f, 1.5f, 2.0f, 2.5f, 2.9f, 3.35f, 3.7f),
            floatArrayOf(1.4f, 1.7f, 2.5f, 3.3f, 3.9f, 4.4f, 4.9f),
            floatArrayOf(0.8f, 0.9f, 1.3f, 1.4f, 1.6f, 1.9f, 2.3f),
            floatArrayOf(1.5f, 1.7f, 1.9f, 2.2f, 2.6f, 2.9f, 3.1f)
        )

        // normal car
        @JvmField
        val smallScales: Array<FloatArray> = arrayOf(
            floatArrayOf(1.2f, 1.2f, 1.6f, 2.3f, 2.8f, 3.1f, 3.5f),
            floatArrayOf(1.5f, 1.5f, 2.2f, 2.9f, 3.8f, 4.3f, 4.8f),
            floatArrayOf(0.9f, 1.0f, 1.2f, 1.3f, 1.5f, 1.7f, 2.0f),
            floatArrayOf(1.6f, 1.6f, 1.7f, 2.1f, 2.6f, 3.0f, 3.3f)
        )

        // highway car
        @JvmField
        val smallHighwayScales: Array<FloatArray> = arrayOf(
            floatArrayOf(1.8f, 1.8f, 2.4f, 3.0f, 3.5f, 4.0f, 4.4f),
            floatArrayOf(1.7f, 2.0f, 3.0f, 4.0f, 4.7f, 5.0f, 5.0f),
            floatArrayOf(1.0f, 1.1f, 1.6f, 1.7f, 1.9f, 2.3f, 2.8f),
            floatArrayOf(1.8f, 2.0f, 2.3f, 2.6f, 3.1f, 3.5f, 3.7f)
        )

        /**
         * A companion field, so one setting is shared by every instance. It is changed through
         * setMapDriveScale and read on each scale lookup.
         */
        @JvmField
        var mapDriveScale : KNMapDriveScale = KNMapDriveScale.Default
    }

    /**
     * The one- and two-argument constructors delegate here with null attributes and style 0.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // updated value 확인 하기
    override fun setComponentValue() {
        // Per-update entry point, and nothing happens until locationGuide is set. In the two
        // normal views it recomputes center, zoom, yaw and tilt and moves the camera. In the
        // touch, overview, section and highway views it leaves the camera alone and only animates
        // the icon. Both paths require locationGuide.location to be non-null.
        val locationGuide = this.locationGuide ?: return

        // gps rawView visible 값
        if (useGpsRawVisible) {
            // Copied only while the raw GPS display is switched on.
            mapView.gpsMatched = locationGuide.gpsMatched
            mapView.gpsOrigin = locationGuide.gpsOrigin
        }

        val viewState = NaviState.viewState
        when (viewState) {
            KNNaviViewState.DriveNormal, KNNaviViewState.SafetyNormal -> {
                // 위치 갱신
                centerPoint = DoublePoint(locationGuide.location!!.pos.x, locationGuide.location!!.pos.y)
                // 배율
                cameraScale = if (locationGuide.gpsMatched.indoorLocInfo != null) {
                    // Indoor positions use a fixed close zoom instead of the table lookup.
                    0.3f
                } else {
                    // Same lookup as getDriveScale: the family comes from mapDriveScale, the
                    // highway table is used on a highway, and the cell is
                    // [cameraModeIndex][computeMapScale()]. computeMapScale also updates mapScale.
                    val scales = when (mapDriveScale) {
                        KNMapDriveScale.Small -> {
                            if (locationGuide.location!!.roadType == KNRoadType.KNRoadType_Highway) smallHighwayScales else smallScales
                        }
                        KNMapDriveScale.Default -> {
                            if (locationGuide.location!!.roadType == KNRoadType.KNRoadType_Highway) defaultHighwayScales else defaultScales
                        }
                        KNMapDriveScale.Large -> {
                            if (locationGuide.location!!.roadType == KNRoadType.KNRoadType_Highway) largeHighwayScales else largeScales
                        }
                    }
                    scales[cameraModeIndex][computeMapScale()]
                }

                // 앵글
                cameraYaw = locationGuide.gpsMatched.angle.toFloat()

                // 틸트 (카메라 기울기) 값
                var tilt = cameraPitch
                // Near the next direction point the view is flattened and tilt gestures are
                // locked: within 50 indoors and within 100 outdoors. Farther away, tilt gestures
                // follow Bird mode. Example outdoors: at a distance of 80 the tilt becomes 0; at
                // 120 it stays 50 in Bird mode.
                direction?.let {
                    if (locationGuide.gpsMatched.indoorLocInfo != null) {
                        if (locationGuide.location!!.distToLocation(it.location) <= 50) {
                            tilt = 0f
                            mapView.useTiltGesture = false
                        } else {
                            mapView.useTiltGesture = cameraMode == MapViewCameraMode.Bird
                        }
                    } else if (locationGuide.location!!.distToLocation(it.location) <= 100) {
                        tilt = 0f
                        mapView.useTiltGesture = false
                    } else {
                        mapView.useTiltGesture = cameraMode == MapViewCameraMode.Bird
                    }
                }

                // Debug builds also forward the camera values and speed to
                // NavigationSession.dispatcher.
                if (KN_DEBUG_MODE()) {
                    NavigationSession.dispatcher.onLocationUpdate(centerPoint.toFloatPoint(), cameraScale, cameraYaw, tilt, this.locationGuide!!.gpsMatched.speed)
                }

                // The first update after a view-state change snaps the camera and sets
                // cameraResetPending. The update after that skips the camera once, and later ones
                // animate over 550 ms. Because setViewState writes previousViewState only after
                // calling this method, the snap happens on the call made from setViewState.
                if (previousViewState != viewState) {
                    cameraResetPending = true
                    applyCameraUpdate(tilt, false, 0L, true)
                } else if (!cameraResetPending) {
                    applyCameraUpdate(tilt, true, 550, true)
                } else {
                    cameraResetPending = false
                }

                // 카메라 갱신
                val location = this.locationGuide!!.location!!
                // Trims the passed part of the route and notifies the dispatcher. The around-POI
                // refresh that follows is continuous, so it searches only on every fifth update.
                mapView.cullPassedRoute(location, true)
                NavigationSession.dispatcher.onLocationChanged(location, true)
                refreshAroundPoi(true)

                // 자차 아이콘 적용
                val iconId = if (locationGuide.gpsMatched.valid) vehicleObjectIcons.keys.first() else vehicleObjectIcons.keys.last()
                // Requires updateUserLocationIcon to have filled vehicleObjectIcons, because
                // keys.first() throws on an empty map. The on icon is used while the matched GPS
                // is valid, the off icon otherwise.
                mapView.userLocation?.apply {
                    this.icon = vehicleObjectIcons[iconId] ?: null
                }

            }
            // In these views the camera stays where the user or the overview put it; only route
            // culling and the icon animation follow the car.
            KNNaviViewState.DriveTouch,
            KNNaviViewState.SafetyTouch,
            KNNaviViewState.DriveFullRoute,
            KNNaviViewState.DriveSection,
            KNNaviViewState.DriveHighwayMode -> {
                val location = this.locationGuide!!.location!!
                mapView.cullPassedRoute(location, true)
                NavigationSession.dispatcher.onLocationChanged(location, true)

                // 로케이션 가이드 데이터 값
                val valid = locationGuide.gpsMatched.valid
                val matchedPos : DoublePoint = locationGuide.gpsMatched.pos
                val matchedAngle = locationGuide.gpsMatched.angle.toFloat()
                // Animation duration in ms: the time since the previous update in these views, or
                // 1000 for the very first one. lastUpdateTime is written only here, so after time
                // spent in a normal view the next value spans that whole gap. Example: updates at
                // 10 000 and 10 950 ms give a 950 ms animation.
                var diff = 1000L

                if (lastUpdateTime != 0L) {
                    diff = System.currentTimeMillis() - lastUpdateTime
                }

                lastUpdateTime = System.currentTimeMillis()

                // 자차 아이콘 세팅
                val iconId = if (valid) vehicleObjectIcons.keys.first() else vehicleObjectIcons.keys.last()
                // The icon is swapped before animate, so it moves with the current on/off state.
                mapView.userLocation?.apply {
                    this.icon = vehicleObjectIcons[iconId] ?: null
                    animate(matchedPos, matchedAngle, diff)
                }
            }
            else -> {}
        }
    }

    /**
     * Builds one camera update from cameraYaw, the given pitch, cameraScale and centerPoint. A
     * negative yaw, pitch or scale is left out, and so is a center whose x or y is not positive.
     * animate chooses animateCamera with the duration, otherwise moveCamera; flag is passed
     * through to both.
     */
    private fun applyCameraUpdate(pitch: Float, animate: Boolean, duration: Long, flag: Boolean) {
        val update = KNMapCameraUpdate()
        if (cameraYaw >= 0f) update.bearingTo(cameraYaw)
        if (pitch >= 0f) update.tiltTo(pitch)
        if (cameraScale >= 0f) update.zoomTo(cameraScale)
        if (centerPoint.x > 0 && centerPoint.y > 0) update.targetTo(centerPoint.toFloatPoint())

        if (animate) {
            mapView.animateCamera(update, duration, flag, false)
        } else {
            mapView.moveCamera(update, flag, false)
        }
    }

    // 제스처, 경로 테마, 지도 표시 요소 설정
    private fun applyMapSettings(
        usePanning: Boolean = true,
        useZoom: Boolean = true,
        useBearing: Boolean = true,
        useTilt: Boolean = true,
        visibleRGArrow: Boolean = true,
        visibleRoute: Boolean = true,
        useTrafficTheme: Boolean = true,
        visibleTraffic: Boolean = true,
        useZoomRange: Boolean = false
    ) {
        // The route theme is the traffic or the drive theme, in its night variant while
        // NaviState.running. The RG arrow and route visibility are then set on whichever theme was
        // assigned.
        mapView.usePanningGesture = usePanning
        mapView.useZoomGesture = useZoom
        mapView.useBearingGesture = useBearing
        mapView.useTiltGesture = useTilt
        mapView.routeTheme = if (NaviState.running) {
            if (useTrafficTheme) themeTrafficNight else themeDriveNight
        } else {
            if (useTrafficTheme) themeTrafficDay else themeDriveDay
        }
        mapView.routeTheme.isVisibleRGArrow = visibleRGArrow
        mapView.routeTheme.isVisibleRoute = visibleRoute
        // Creates the POI properties on first use so their visibility can be set.
        if (mapView.poiProperties == null) {
            mapView.poiProperties = KNMapPOIProperties()
        }
        mapView.poiProperties?.isVisible = KNSDK.isShowPoi
        mapView.isVisibleTraffic = visibleTraffic
        mapView.isVisibleBuilding = KNSDK.isShowBuilding
        // Only full route and section pass useZoomRange, widening the range to 0.1–5000; other
        // views leave the range as it was.
        if (useZoomRange) {
            mapView.setZoomRange(0.1f, 5000f)
        }
        if (indoorParkingLot != null) {
            mapView.parkingLotProperties?.routeTheme = if (NaviState.running) themeDriveNight else themeDriveDay
        }
    }

    // 경로 탐색 이후 경로에 대한 커스텀 오브젝트 추가
    fun setRouteCustomObjects(aGuidance: KNGuidance, aRoutes: MutableList<KNRoute>, aMultiRouteInfo: KNMultiRouteInfo?) {
        // Old route markers are removed on the main thread before loadRouteMarkers runs on the
        // default dispatcher. Around-POI visibility is then reapplied on main, hidden in
        // DriveFullRoute and DriveSection. Each call starts its own scope, so overlapping calls
        // are not ordered against each other.
        CoroutineScope(Dispatchers.Default).launch(CoroutineName("setRouteCustomObjects")) {
            withContext(Dispatchers.Main) { removeRouteCustomObjects() }
            loadRouteMarkers(aGuidance, aRoutes, aMultiRouteInfo)

            withContext(Dispatchers.Main) {
                chkVisibleAroundPinCustomObject(NaviState.viewState != KNNaviViewState.DriveFullRoute && NaviState.viewState != KNNaviViewState.DriveSection)
            }
        }
    }

    // 실내 경로 커스텀 오브젝트 추가
    fun setIndoorRouteCustomObjects(aIndoorRoute: KNRoute? = null) {
        // Runs entirely on the main dispatcher. It removes indoor safety markers from the map and
        // the list, passes a given route to indoorUturnPinUpdater, then adds whatever the list
        // holds and applies the full-route/section visibility rule. With a null route the list
        // stays empty.
        CoroutineScope(Dispatchers.Main).launch(CoroutineName("setIndoorRouteCustomObjects")) {
            indoorSafetyMarkers?.forEach { marker -> mapView.removeMarker(marker) }
            indoorSafetyMarkers?.clear()

            aIndoorRoute?.let { route ->
                indoorUturnPinUpdater(route)
            }

            withContext(Dispatchers.Main) {
                indoorSafetyMarkers?.let { mapView.addMarkers(it) }
                chkVisibleIndoorSafetyCustomObject(NaviState.viewState != KNNaviViewState.DriveFullRoute && NaviState.viewState != KNNaviViewState.DriveSection)
            }
        }
    }

    /**
     * Visibility helpers called after marker rebuilds. Callers pass false in DriveFullRoute and
     * DriveSection and true elsewhere.
     */
    internal fun chkVisibleAroundPinCustomObject(visible: Boolean) {
        aroundPoiMarkers?.forEach { it.isVisible = visible }
    }

    internal fun chkVisibleCitsCustomObject(visible: Boolean) {
        citsMarkers?.forEach { it.isVisible = visible }
    }

    internal fun chkVisibleIndoorSafetyCustomObject(visible: Boolean) {
        indoorSafetyMarkers?.forEach { it.isVisible = visible }
    }

    internal fun chkVisibleSafetyCustomObject(visible: Boolean) {
        safetyMarkers?.forEach { it.isVisible = visible }
    }

    /**
     * Adds the multi-route marker to the map the first time it is needed, then shows or hides it.
     * Does nothing while no multi-route marker exists.
     */
    fun setPinVisible(visible: Boolean) {
        multiRouteMarker?.let {
            if (mapView.markers.contains(it) == false) {
                mapView.addMarker(it)
            }
            multiRouteMarker?.isVisible = visible
        }
    }

    // 경로 영역에 맞게 지도 배율 조정
    fun scaleToRouteRect(guideList: List<KNRoute>? = null, fixScale: Boolean = false) {
        // Overview camera; it needs locationGuide with a location. It switches to the traffic
        // route theme without the RG arrow and hands the routes (the given list or the map's
        // current ones) to the map. It then builds a region covering the remaining route plus the
        // start and end markers and fits it into routeInfoRect unless fixScale is set.
        val guide = locationGuide ?: return
        val location = guide.location ?: return

        val showList = guideList ?: mapView.routes

        mapView.routeTheme = if (NaviState.running) themeTrafficNight else themeTrafficDay
        mapView.routeTheme.isVisibleRGArrow = false
        mapView.routeTheme.isVisibleRoute = !mapView.isVisibleTraffic
        mapView.setRoutes(showList);

        val rect = routeInfoRect

        var mbr: KNMapCoordinateRegion
        val pointLineList = ArrayList<MBR>()
        val routeMBRList = ArrayList<MBR>()

        // 마커 point 리스트 생성
        if (routeEndpointMarkers != null) {
            // Start and end markers become zero-size MBRs so they can be merged into the box like
            // points. Their coordinates are truncated to Int.
            routeEndpointMarkers!!.filter { marker ->
                marker.info is KNMapObjectFactory.RouteObjParam && ((marker.info as KNMapObjectFactory.RouteObjParam).type == KNMapObjectFactory.KNRouteObjType.ROUTE_START ||
                        (marker.info as KNMapObjectFactory.RouteObjParam).type == KNMapObjectFactory.KNRouteObjType.ROUTE_END)
            }.forEach { marker ->
                pointLineList.add(MBR(IntPoint(marker.coordinate.x.toInt(), marker.coordinate.y.toInt()), IntPoint(marker.coordinate.x.toInt(), marker.coordinate.y.toInt())))
            }
        }

        // 경로 관련 mbr 리스트 생성
        showList!!.forEach { route ->
            val points = (route.guideData?.polyline?.points?.size ?: 0) - 1
            // Adds one MBR per route, from the current polyline index to the last point, ordered
            // low to high. Example: polyIdx 40 on a 100-point polyline gives the range 40..99. A
            // negative polyIdx or an empty polyline adds nothing, and the loop body runs once
            // before breaking.
            if (points >= 0 && location.polyIdx >= 0) {
                loop@for (idx in Math.min(location.polyIdx, points)..Math.max(location.polyIdx, points)) {
                    routeMBRList.add(route.mbrOfRange(Math.min(location.polyIdx, points), Math.max(location.polyIdx, points)))
                    break@loop
                }
            }
        }

        // 좌우 상하 최대 최소 값 구해서 mbr 생성
        if (!routeMBRList.isEmpty()) {
            // The merged box is the first route's MBR, widened by every endpoint marker and, when
            // present, by the second route's MBR. Routes after the second are not included.
            var minPoint = routeMBRList[0].min.toFloatPoint()
            var maxPoint = routeMBRList[0].max.toFloatPoint()

            pointLineList.indices.forEach { i ->
                minPoint = FloatPoint(Math.min(minPoint.x, pointLineList[i].min.x.toFloat()), Math.min(minPoint.y, pointLineList[i].min.y.toFloat()))
                maxPoint = FloatPoint(Math.max(maxPoint.x, pointLineList[i].max.x.toFloat()), Math.max(maxPoint.y, pointLineList[i].max.y.toFloat()))
            }

            if (routeMBRList.size > 1) {
                minPoint = FloatPoint(Math.min(minPoint.x, routeMBRList[1].min.x.toFloat()), Math.min(minPoint.y, routeMBRList[1].min.y.toFloat()))
                maxPoint = FloatPoint(Math.max(maxPoint.x, routeMBRList[1].max.x.toFloat()), Math.max(maxPoint.y, routeMBRList[1].max.y.toFloat()))
            }

            mbr = KNMapCoordinateRegion.initWithMinMax(minPoint, maxPoint)
        } else {
            // Without any usable polyline range, the whole route region is used instead.
            mbr = KNMapCoordinateRegion.initWithRoute(showList)
        }

        // rect 에 맞게 mbr 업데이트
        if (fixScale == false) {
            // Anchors at routeInfoRect's centre as a screen fraction: vertically while tracking,
            // horizontally otherwise. Example: a rect centre y of 540 on a 1920 px display gives
            // the anchor (0.5, 0.28). The camera is made north-up and flat before fitting.
            mapView.moveCamera(KNMapCameraUpdate()
                .anchorTo(if (NaviState.tracking) FloatPoint(0.5f, rect.centerY()/viewHeight) else FloatPoint(rect.centerX()/viewWidth, 0.5f))
                .bearingTo(0f).tiltTo(0f).fitTo(mbr, rect), false, false)
        }
        // Runs even when fixScale skips the camera move.
        mapView.cullPassedRoute(location, false)
    }

    // safety 요소 등록
    fun setAroundSafeties(aSafeties: List<KNSafety>?) {
        // refreshSafetyMarkers runs off the main thread. Visibility is then applied on main with
        // the same full-route/section rule.
        CoroutineScope(Dispatchers.Default).launch(CoroutineName("setAroundSafeties")) {
            refreshSafetyMarkers(aSafeties?.toMutableList())

            withContext(Dispatchers.Main) {
                chkVisibleSafetyCustomObject(NaviState.viewState != KNNaviViewState.DriveFullRoute && NaviState.viewState != KNNaviViewState.DriveSection)
            }
        }
    }

    // cits 요소 등록
    fun setCits(aCits: List<KNCits>) {
        // Rebuilds the CITS markers on the main dispatcher. For each traffic signal only the first
        // phase entry counts: straight or left adds a traffic-light pin, a pedestrian phase adds a
        // pedestrian pin only when green or flashing green, and any other type adds nothing. An
        // empty input just clears the old markers.
        CoroutineScope(Dispatchers.Main).launch(CoroutineName("setCits")) {

            citsMarkers?.let {
                it.forEach { marker ->
                    mapView.removeMarker(marker)
                }
            }

            citsMarkers?.clear()

            if (aCits.isNotEmpty()) {
                aCits.forEach { it1 ->
                    when(it1.citsType()){
                        KNCitsType.KNCitsType_TrafSignal -> {
                            with(it1 as KNCits_TrafSignal) {
                                if (!spats.isNullOrEmpty()) {

                                    when (spats!![0].type) {
                                        KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Straight -> {
                                            citsMarkers?.add(KNMapObjectFactory.createRoutePinMarker(context, KNMapObjectFactory.KNRouteObjType.ROUTE_CITS_TRAFFIC_LIGHT, it1.location.pos))
                                        }

                                        KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Left -> {
                                            citsMarkers?.add(KNMapObjectFactory.createRoutePinMarker(context, KNMapObjectFactory.KNRouteObjType.ROUTE_CITS_TRAFFIC_LIGHT, it1.location.pos))
                                        }

                                        KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Ped -> {
                                            when (spats!![0].state) {
                                                KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green,
                                                KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_FlashingGreen -> {
                                                    citsMarkers?.add(KNMapObjectFactory.createRoutePinMarker(context, KNMapObjectFactory.KNRouteObjType.ROUTE_CITS_PED, it1.location.pos))
                                                }
                                                else -> {}
                                            }
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }
                        else -> {}
                    }
                }

                // Markers go to the map only when at least one was built.
                if (citsMarkers != null && citsMarkers!!.isNotEmpty()) {
                    withContext(Dispatchers.Main) {
                        citsMarkers?.let { mapView.addMarkers(it) }
                        chkVisibleCitsCustomObject(NaviState.viewState != KNNaviViewState.DriveFullRoute && NaviState.viewState != KNNaviViewState.DriveSection)
                    }
                }
            }
        }
    }

    /**
     * All four arguments must be present with at least two ids each; otherwise every custom
     * setting is cleared and the built-in icons return. Only the first two ids are kept, as on and
     * off, and aRect is only null-checked. Nothing is redrawn here: the change shows at the next
     * updateUserLocationIcon.
     */
    fun setCustomCarImages(aRect: RectF? = null, aAnchor: FloatPoint? = null, aResIds: List<Int>? = null, aResIdsN: List<Int>? = null) {
        if (aRect == null || aAnchor == null || aResIds == null || aResIdsN == null ||
            aResIds.size < 2 || aResIdsN.size < 2) {
            carImageIds = null
            carImageIdsNight = null
            carImageAnchor = null
            return
        }

        carImageIds = mutableListOf(aResIds[0], aResIds[1])
        carImageIdsNight = mutableListOf(aResIdsN[0], aResIdsN[1])
        carImageAnchor = aAnchor
    }

    // 현재 mapView 의 중앙값 계산
    fun updateMapCenter(panelWidth : Int) {
        // Places the car on screen. It computes a pixel point per view state, where panelWidth
        // shifts the point left by half the panel width, and sets the camera anchor to that point
        // as a fraction of the display. Vertically, the car sits a dimension plus half of
        // computeCarIconSize().second above the bottom. Example: not tracking in DriveNormal,
        // width 1200, size_140 = 140 px, panel 300 gives x = 520 and an anchor x of about 0.433.
        if (viewWidth == 0 || viewHeight == 0) return

        val offset = Point()
        val carIconWidth = computeCarIconSize().second

        when(NaviState.viewState) {
            KNNaviViewState.DriveNormal -> {
                offset.set(if (NaviState.tracking) (viewWidth - panelWidth) / 2 else (viewWidth + context.resources.getDimension(R.dimen.size_140).toInt() - panelWidth) / 2,
                    if (NaviState.tracking) viewHeight - context.resources.getDimension(R.dimen.size_133).toInt() - carIconWidth / 2
                    else viewHeight - context.resources.getDimension(R.dimen.size_100).toInt() - carIconWidth / 2)
            }
            KNNaviViewState.DriveTouch -> {
                offset.set(if (NaviState.tracking) (viewWidth - panelWidth) / 2 else (viewWidth + context.resources.getDimension(R.dimen.size_96).toInt() - panelWidth) / 2,
                    if (NaviState.tracking) viewHeight - context.resources.getDimension(R.dimen.size_135).toInt() - carIconWidth / 2
                    else viewHeight - context.resources.getDimension(R.dimen.size_88).toInt() - carIconWidth / 2)
            }
            KNNaviViewState.SafetyNormal, KNNaviViewState.SafetyTouch -> {
                offset.set((viewWidth - panelWidth) / 2,
                    if (NaviState.tracking) viewHeight - context.resources.getDimension(R.dimen.size_135).toInt() - carIconWidth / 2
                    else viewHeight - context.resources.getDimension(R.dimen.size_88).toInt() - carIconWidth / 2)
            }
            // Full route and section fit the camera their own way, so the anchor is marked -1 and
            // the camera is left alone.
            KNNaviViewState.DriveFullRoute, KNNaviViewState.DriveSection -> {
                mapAnchorPoint.x = -1.0
                mapAnchorPoint.y = -1.0
                return
            }
            else -> offset.set((viewWidth - panelWidth) / 2, viewHeight / 2)
        }

        // A zero in either coordinate leaves both the anchor and the camera unchanged.
        if (offset.x != 0 && offset.y != 0) {
            mapAnchorPoint = DoublePoint(offset.x.toDouble(), offset.y.toDouble())
            val cameraUpdate = KNMapCameraUpdate.anchorTo(FloatPoint((mapAnchorPoint.x / viewWidth).toFloat(), (mapAnchorPoint.y / viewHeight).toFloat()))
            mapView.moveCamera(cameraUpdate, false, false)
        }
    }

    // 자동차 아이콘의 크기 구하기
    fun computeCarIconSize(): Pair<Int, Int> {
        // A 40 dp square in full route and section, and 84 × 92 dp otherwise, converted to pixels.
        // updateMapCenter uses the second value.
        val resources = context.resources
        return when(NaviState.viewState) {
            KNNaviViewState.DriveFullRoute,
            KNNaviViewState.DriveSection -> {
                return Pair(resources.getDimension(R.dimen.size_40).toInt(), resources.getDimension(R.dimen.size_40).toInt())
            }
            else -> {
                Pair(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 84f, resources.displayMetrics).toInt(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 92f, resources.displayMetrics).toInt())
            }
        }
    }

    // 길안내, 세이프티 화면 mapview 중앙값 계산
    fun updateRouteInfoOffset() {
        // Chooses how much panel width to leave beside the car. It is zero outside the two normal
        // views or while tracking. Otherwise it is size_138 or size_224 while the route panel is
        // visible (size_138 when the alert is visible), size_160 for the location panel, and zero
        // when neither panel is visible.
        if ((NaviState.viewState != KNNaviViewState.DriveNormal && NaviState.viewState != KNNaviViewState.SafetyNormal) || NaviState.tracking) {
            updateMapCenter(0)
        } else {
            if (NaviState.routeVisible.value) {
                updateMapCenter(resources.getDimension(if (NaviState.alertVisible.value) R.dimen.size_138 else R.dimen.size_224).toInt())
            } else if (NaviState.locationVisible.value) {
                updateMapCenter(resources.getDimension(R.dimen.size_160).toInt())
            } else {
                updateMapCenter(0)
            }
        }
    }

    // customObject custom image 적용
    fun updateUserLocationIcon() {
        // Picks an on/off icon pair: the built-in night or day icons unless custom ids were set,
        // with NaviState.running selecting night. Safety views swap in bike icons for the bike car
        // type, full route and section use one position icon for both states, and the other views
        // take bike or airport icons from the current trip, checking bike first.
        val icons : MutableList<Int>
        var originalIcon: Boolean

        if (NaviState.running) {
            if (carImageIdsNight == null) {
                icons = mutableListOf(R.drawable.navi_car_night_on, R.drawable.navi_car_night_off)
                originalIcon = true
            } else {
                icons = carImageIdsNight!!.toMutableList()
                originalIcon = false
            }
        } else {
            if (carImageIds == null) {
                icons = mutableListOf(R.drawable.navi_car_on, R.drawable.navi_car_off)
                originalIcon = true
            } else {
                icons = carImageIds!!.toMutableList()
                originalIcon = false
            }
        }

        // A custom anchor sets x. y becomes 0.63 in the safety views and the remaining drive
        // views, while full route and section keep the custom value or 0.5.
        var anchorX = carImageAnchor?.x ?: 0.5f
        var anchorY = carImageAnchor?.y ?: 0.5f

        when (NaviState.viewState) {
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.SafetyTouch -> {
                if (NaviState.carType == KNCarType.KNCarType_Bike) {
                    icons[0] = R.drawable.navi_car_on_bike
                    icons[1] = R.drawable.navi_car_off_bike

                    originalIcon = false
                }
                anchorY = 0.63f
            }
            KNNaviViewState.DriveFullRoute, KNNaviViewState.DriveSection -> {
                icons[0] = R.drawable.main_map_cur_position
                icons[1] = R.drawable.main_map_cur_position

                originalIcon = false
            }
            else -> {
                KNSDK.sharedGuidance()?.let { guide ->
                    guide.trip?.let {
                        if (it.routeConfig.carType == KNCarType.KNCarType_Bike) {
                            icons[0] = R.drawable.navi_car_on_bike
                            icons[1] = R.drawable.navi_car_off_bike

                            originalIcon = false
                        } else if (it.goal.name.contains(context.getString(R.string.mapview_label_intl_airport))) {
                            // Airport icons are used when the goal name contains the localized
                            // airport label.
                            icons[0] = R.drawable.navi_car_on_airport
                            icons[1] = R.drawable.navi_car_off_airport

                            originalIcon = false
                        }
                    }
                }
                anchorY = 0.63f
            }
        }

        var img1 = BitmapFactory.decodeResource(resources, icons[0])
        var img2 = BitmapFactory.decodeResource(resources, icons[1])

        // Only the built-in pairs are rescaled, to 80 × 92 dp times dp_magnification_ratio; that
        // ratio falls back to 1 when the string does not parse as a float.
        if (originalIcon) {
            img1 = Bitmap.createScaledBitmap(img1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f * (context.resources.getString(R.string.dp_magnification_ratio).toFloatOrNull()?: 1f), context.resources.displayMetrics).toInt(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 92f * (context.resources.getString(R.string.dp_magnification_ratio).toFloatOrNull()?: 1f), context.resources.displayMetrics).toInt(), true)
            img2 = Bitmap.createScaledBitmap(img2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80f * (context.resources.getString(R.string.dp_magnification_ratio).toFloatOrNull()?: 1f), context.resources.displayMetrics).toInt(), TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 92f * (context.resources.getString(R.string.dp_magnification_ratio).toFloatOrNull()?: 1f), context.resources.displayMetrics).toInt(), true)
        }

        // reset
        computeCarIconSize()
        // Cleared before refilling so that keys.first() and keys.last() in setComponentValue refer
        // to this on/off pair.
        vehicleObjectIcons.clear()

        // put on/off icon
        vehicleObjectIcons.put(icons[0], img1)
        vehicleObjectIcons.put(icons[1], img2)

        // The icon is placed at the current location when known, otherwise at the camera center.
        // It gets priority 9999 and stays hidden while unexposedFlag is set.
        val location = curLocation
        val matchedPos : DoublePoint = location?.pos ?: centerPoint

        mapView.userLocation?.let {
            it.icon = img1
            it.coordinate = matchedPos.toFloatPoint()
            it.isVisible = !unexposedFlag
            it.anchor = FloatPoint(anchorX, anchorY)
            it.priority = 9999
        }
    }

    /**
     * Table zoom for a location, computed without touching the camera; a null location counts as
     * non-highway. Unlike setComponentValue there is no indoor override, and computeMapScale still
     * updates mapScale.
     */
    internal fun getDriveScale(location: KNLocation?): Float {
        val isHighway = location?.roadType == KNRoadType.KNRoadType_Highway
        val scales = when (mapDriveScale) {
            KNMapDriveScale.Small -> if (isHighway) smallHighwayScales else smallScales
            KNMapDriveScale.Default -> if (isHighway) defaultHighwayScales else defaultScales
            KNMapDriveScale.Large -> if (isHighway) largeHighwayScales else largeScales
        }
        return scales[cameraModeIndex][computeMapScale()]
    }

    // 층 정보에 따라 실내 경로 마커 노출 여부 갱신
    internal fun checkVisibleMarker(floor: String?) {
        // Start and end markers are shown only on the matching floor when the trip's start or goal
        // has indoor info and a floor is given; otherwise they are shown. In the floor case their
        // info data must be a KNPOI.
        routeEndpointMarkers?.let { markers ->
            markers.filter { marker ->
                marker.info is KNMapObjectFactory.RouteObjParam && ((marker.info as KNMapObjectFactory.RouteObjParam).type == KNMapObjectFactory.KNRouteObjType.ROUTE_START ||
                        (marker.info as KNMapObjectFactory.RouteObjParam).type == KNMapObjectFactory.KNRouteObjType.ROUTE_END)
            }.forEach { marker ->
                val type = (marker.info as KNMapObjectFactory.RouteObjParam).type
                val hasIndoorInfo = (type == KNMapObjectFactory.KNRouteObjType.ROUTE_START && KNSDK.sharedGuidance()?.trip?.start?.indoorInfo != null) ||
                        (type == KNMapObjectFactory.KNRouteObjType.ROUTE_END && KNSDK.sharedGuidance()?.trip?.goal?.indoorInfo != null)
                if (hasIndoorInfo && floor != null) {
                    val poi = (marker.info as KNMapObjectFactory.RouteObjParam).data as KNPOI
                    marker.isVisible = poi.indoorInfo?.floorName == floor
                } else {
                    marker.isVisible = true
                }
            }
        }

        // Indoor U-turn markers carry their floor name as a String in their info data and are
        // shown only on that floor. A null floor hides all of them.
        indoorSafetyMarkers?.let { markers ->
            markers.filter { marker ->
                marker.info is KNMapObjectFactory.RouteObjParam &&
                        (marker.info as KNMapObjectFactory.RouteObjParam).type == KNMapObjectFactory.KNRouteObjType.ROUTE_UTURN_INDOOR
            }.forEach { marker ->
                if (floor != null) {
                    marker.isVisible = ((marker.info as KNMapObjectFactory.RouteObjParam).data as String) == floor
                } else {
                    marker.isVisible = false
                }
            }
        }
    }

    /**
     * Must run before any other use. It inflates the layout, binds mapView, creates empty marker
     * lists, picks the map theme from NaviState.running and binds the map to the SDK.
     * initKNMapView runs from the binding callback only when that callback reports no error.
     */
    override fun initialize() {
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.view_map, this, false)
        addView(rootView)

        // View 데이터 바인딩
        val mapViewId = R.id.map_view
        // Throws NullPointerException naming the resource when the layout has no map view.
        val foundMapView = ViewBindings.findChildViewById<KNMapView>(rootView, mapViewId)
            ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(mapViewId))
        _binding = MapBinding(rootView as ConstraintLayout, foundMapView)
        mapView = binding.mapView
        // Each list is replaced with a new empty one. Markers from an earlier run are only dropped
        // from the lists, not removed from the map.
        aroundPoiMarkers?.clear(); aroundPoiMarkers = null; aroundPoiMarkers = ArrayList<KNMapMarker>()
        routeEndpointMarkers?.clear(); routeEndpointMarkers = null; routeEndpointMarkers = ArrayList<KNMapMarker>()
        safetyMarkers?.clear(); safetyMarkers = null; safetyMarkers = ArrayList<KNMapMarker>()
        indoorSafetyMarkers?.clear(); indoorSafetyMarkers = null; indoorSafetyMarkers = ArrayList<KNMapMarker>()
        citsMarkers?.clear(); citsMarkers = null; citsMarkers = ArrayList<KNMapMarker>()
        extraMarkers?.clear(); extraMarkers = null; extraMarkers = ArrayList<KNMapMarker>()

        if (NaviState.running) {
            mapView.mapTheme = KNMapTheme.driveNight()
        } else {
            mapView.mapTheme = KNMapTheme.driveDay()
        }

        KNSDK.bindingMapView(mapView, mapView.mapTheme) { results: KNError? ->
            if (results == null) initKNMapView()
        }

        // 노출 값 리스너 등록 관리
        NaviState.cameraMode.addObserver(cameraModeListener)
        // Observers are registered after mapView is assigned because they write to it. Each one is
        // removed again in onDetachedFromWindow.
        NaviState.tiltEnabled.addObserver(trafficListener)
        NaviState.locationVisible.addObserver(carListener)
        NaviState.routeVisible.addObserver(carNightListener)
        NaviState.alertVisible.addObserver(sectionListener)
    }

    // knmapview 세팅
    private fun initKNMapView() {
        // Starts at the latest GPS position, or at a fixed fallback coordinate when there is none.
        // It then turns traffic off, enables every touch flag, moves the camera without animation
        // and sets the anchor, before registering this view as the map and marker event listener.
        val knGpsManager = KNSDK.sharedGpsManager()
        val recentGpsData = knGpsManager?.recentGpsData

        centerPoint = if (recentGpsData != null) {
            DoublePoint(recentGpsData.pos.x, recentGpsData.pos.y)
        } else {
            DoublePoint(309840.0, 552483.0)
        }

        with(mapView) {
            setZOrderMediaOverlay(true)
            isVisibleTraffic = false
            touchEnable.fill(true, 0, touchEnable.size)
        }

        applyCameraUpdate(cameraPitch, false, 0, false)
        updateRouteInfoOffset()

        // MapEventListener 등록
        mapView.mapViewEventListener = this@KNComponentMapView
        mapView.knMarkerEventListener = this@KNComponentMapView
    }

    /**
     * Reapplies the icons and themes for the current NaviState.running value: the drive route
     * theme in the two normal views, the traffic route theme elsewhere, plus the matching map
     * theme.
     */
    override fun setDarkMode() {
        updateUserLocationIcon()
        when(NaviState.viewState){
            KNNaviViewState.DriveNormal, KNNaviViewState.SafetyNormal -> mapView.routeTheme = if (NaviState.running) themeDriveNight else themeDriveDay
            else -> mapView.routeTheme = if (NaviState.running) themeTrafficNight else themeTrafficDay
        }

        if (NaviState.running) {
            mapView.mapTheme = KNMapTheme.driveNight()
        } else {
            mapView.mapTheme = KNMapTheme.driveDay()
        }
    }

    internal fun setMapDriveScale(scale: KNMapDriveScale) {mapDriveScale = scale}

    /**
     * Stores the lot and hides every safety marker whose coordinate lies inside it; with a null
     * lot, all safety markers become visible. Any exception ends the pass silently and leaves the
     * remaining markers unchanged.
     */
    fun setIndoorParkingLotBounds(aParkingLot: KNMapParkingLot?) {
        indoorParkingLot = aParkingLot
        try {
            val iterator = safetyMarkers?.iterator()
            if (iterator != null) {
                while (iterator.hasNext()) {
                    val allMarkers: KNMapMarker = iterator.next()
                    allMarkers.isVisible = !(indoorParkingLot?.isInParkingLot(allMarkers.coordinate) ?: false)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The map view is hidden only in highway mode.
     */
    override fun checkVisibility() {
        visibility = when (NaviState.viewState) {
            KNNaviViewState.DriveHighwayMode -> GONE
            else -> {
                View.VISIBLE
            }
        }
    }

    /**
     * Re-anchors the car and reloads its icon after a layout change.
     */
    override fun layoutSubViews() {
        updateRouteInfoOffset()
        updateUserLocationIcon()
    }

    /**
     * Called when the hide timer fires. In the two touch views it reports mapViewDidDoubleTap to
     * the delegate.
     */
    override fun hideAction() {
        when(NaviState.viewState) {
            KNNaviViewState.DriveTouch, KNNaviViewState.SafetyTouch -> {
                delegate?.mapViewDidDoubleTap()
            }
            else -> {}
        }
    }

    /**
     * Applies the current NaviState.viewState. It removes the guide line, stops the hide timer,
     * re-anchors, reloads the icon, shows every marker group and turns long press off; each state
     * then re-hides or reconfigures what it needs. previousViewState is written only at the end,
     * and both setComponentValue and the SafetyNormal branch depend on that.
     */
    override fun setViewState() {
        mapView.removePolyline(guidePolyline)
        stopHideTimer()
        updateRouteInfoOffset()
        updateUserLocationIcon()

        indoorSafetyMarkers?.forEach { it.isVisible = true }
        safetyMarkers?.forEach { it.isVisible = true }
        citsMarkers?.forEach { it.isVisible = true }
        aroundPoiMarkers?.forEach { it.isVisible = true }
        setMarkersUseLongPressed(false)

        // The section pin stays on the map only in full route and section.
        if (pinMarker != null) {
            if (NaviState.viewState != KNNaviViewState.DriveFullRoute && NaviState.viewState != KNNaviViewState.DriveSection) {
                mapView.removeMarker(pinMarker!!)
            }
        }

        when (NaviState.viewState) {
            // Normal driving shows the guide line and the multi-route pin, sets the traffic theme
            // and overlay from trafficMode, then runs an immediate camera update.
            KNNaviViewState.DriveNormal -> {
                mapView.addPolyline(guidePolyline)
                mapView.userLocation?.isVisibleGuideLine = true
                setPinVisible(true)
                applyMapSettings(useTilt = cameraMode.value.toBoolean(), useTrafficTheme = trafficMode, visibleTraffic = trafficMode)
                setComponentValue()
            }
            // Touch mode keeps the camera as it is and starts the hide timer; traffic visibility
            // follows NaviState.trafficVisible.
            KNNaviViewState.DriveTouch -> {
                mapView.addPolyline(guidePolyline)
                startHideTimer()
                applyMapSettings(useTilt = cameraMode.value.toBoolean(), visibleTraffic = NaviState.trafficVisible)
            }
            // Entering safety mode drops all guidance data. Coming from SafetyTouch, the safety
            // markers are kept; from any other state they are removed together with the other
            // route objects. Assigning null to multiRouteInfo hides the existing multi-route pin.
            KNNaviViewState.SafetyNormal -> {
                direction = null
                imageDirection = null
                multiRouteInfo = null
                if (previousViewState == KNNaviViewState.SafetyTouch) {
                    removeRouteCustomObjects(safetyMarkers)
                } else {
                    removeRouteCustomObjects()
                }
                mapView.removeRoutesAll()
                mapView.removeIndoorRoutesAll()
                mapView.userLocation?.isVisibleGuideLine = false
                setPinVisible(false)
                val trafficOn = NaviState.tiltEnabled.value
                applyMapSettings(useTilt = cameraMode.value.toBoolean(), visibleRoute = !trafficOn, useTrafficTheme = false, visibleTraffic = trafficOn)
                setComponentValue()
            }
            // Traffic stays visible when either trafficVisible or tiltEnabled is on.
            KNNaviViewState.SafetyTouch -> {
                startHideTimer()
                applyMapSettings(useTilt = cameraMode.value.toBoolean(), visibleTraffic = NaviState.trafficVisible || NaviState.tiltEnabled.value)
            }
            // Overview mode hides the safety, indoor safety, CITS and around markers, turns off
            // bearing and tilt gestures, widens the zoom range and enables long press so markers
            // can be selected.
            KNNaviViewState.DriveFullRoute, KNNaviViewState.DriveSection -> {
                setPinVisible(false)
                safetyMarkers?.forEach { it.isVisible = false }
                indoorSafetyMarkers?.forEach { it.isVisible = false }
                citsMarkers?.forEach { it.isVisible = false }
                aroundPoiMarkers?.forEach { it.isVisible = false }
                mapView.userLocation?.isVisibleGuideLine = false
                val trafficOn = NaviState.tiltEnabled.value
                applyMapSettings(useBearing = false, useTilt = false, visibleRGArrow = false, visibleRoute = !trafficOn,
                    useTrafficTheme = true, visibleTraffic = trafficOn, useZoomRange = true)
                setMarkersUseLongPressed(true)
            }
            else -> applyMapSettings(visibleRGArrow = false)
        }

        previousViewState = NaviState.viewState
        checkVisibility()
    }

    /**
     * Mirror of initialize. It stops the timer, unregisters every observer added there, clears and
     * drops all marker lists and releases the binding, so binding throws until initialize runs
     * again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopHideTimer()
        delegate = null

        NaviState.cameraMode.removeObserver(cameraModeListener)
        NaviState.tiltEnabled.removeObserver(trafficListener)
        NaviState.locationVisible.removeObserver(carListener)
        NaviState.routeVisible.removeObserver(carNightListener)
        NaviState.alertVisible.removeObserver(sectionListener)

        aroundPoiMarkers?.clear(); aroundPoiMarkers = null
        routeEndpointMarkers?.clear(); routeEndpointMarkers = null
        safetyMarkers?.clear(); safetyMarkers = null
        citsMarkers?.clear(); citsMarkers = null
        extraMarkers?.clear(); extraMarkers = null
        indoorSafetyMarkers?.clear(); indoorSafetyMarkers = null

        multiRouteMarker = null
        pinMarker = null
        direction = null
        imageDirection = null
        _binding = null
    }

    //
    // Other functions
    //

    // 지정 위치에 핀을 세우고 해당 위치로 지도 이동
    fun setPoint(point: IntPoint) { setPoint(DoublePoint(point.x.toDouble(), point.y.toDouble())) }
    /**
     * Creates the section pin once and moves it to the point on every call. It then centers the
     * camera there at zoom 1, north-up and flat, anchored at routeInfoRect's centre as in
     * scaleToRouteRect. The IntPoint overload converts its point and delegates here.
     */
    fun setPoint(point: DoublePoint) {
        if (pinMarker == null) {
            pinMarker = KNMapObjectFactory.createRoutePinMarker(context, KNMapObjectFactory.KNRouteObjType.ROUTE_SECTION, point)
        }

        mapView.addMarker(pinMarker!!)
        pinMarker!!.coordinate = FloatPoint(point.x.toFloat(), point.y.toFloat())

        val rect = routeInfoRect
        mapView.moveCamera(KNMapCameraUpdate().targetTo(point.toFloatPoint())
            .anchorTo(if (NaviState.tracking) FloatPoint(0.5f, rect.centerY()/viewHeight) else FloatPoint(rect.centerX()/viewWidth, 0.5f))
            .bearingTo(0f)
            .tiltTo(0f)
            .zoomTo(1f), false, false)
    }

    /**
     * Divides the zoom by 1.5 with a floor of 0.5: 3 becomes 2, and 0.6 becomes 0.5. The camera
     * jumps without animation, and around POIs are searched again at once.
     */
    fun zoomIn() {
        startHideTimer()

        cameraScale = max(cameraScale / 1.5f, 0.5f)

        mapView.moveCamera(KNMapCameraUpdate.zoomTo(cameraScale), false, false)
        refreshAroundPoi(false)
    }

    /**
     * Divides the zoom by 0.667, about ×1.5, capped at 2000: 2 becomes about 2.9985.
     */
    fun zoomOut() {
        startHideTimer()

        cameraScale = min(cameraScale / 0.667f, 2000f)

        mapView.moveCamera(KNMapCameraUpdate.zoomTo(cameraScale), false, false)
        refreshAroundPoi(false)
    }

    // 주변 POI 재검색 (연속 호출 시 5회마다 검색)
    fun refreshAroundPoi(continuous: Boolean) {
        // With no category, existing around markers are removed and the counter reset; if there
        // are none, nothing happens. With a category, a non-continuous call searches at once,
        // while continuous calls from location updates search only on every fifth call. Example:
        // from a counter of 0, four continuous calls are skipped and the fifth searches and resets
        // the counter to 0.
        if (currentCategoryCode == KNCategoryPoiCode.KNCategoryPoiCode_None) {
            if (!aroundPoiMarkers.isNullOrEmpty()) {
                updateAroundPoiMarkers(null)
                aroundPoiMarkers!!.clear()
                frameCounter = 0
                return
            }
        } else if (!continuous || ++frameCounter >= 5) {
            frameCounter = 0
            // Searches around the current location, or a fixed fallback coordinate, using the
            // map's drawn region and the selected oil type. Results arrive in the callback; errors
            // are only logged.
            val pos = locationGuide?.location?.pos ?: DoublePoint(309840.0, 552483.0)
            KNSDK.reqPoiSearchAround(currentCategoryCode.value, NaviState.oilType.value, pos, mapView.mapDrawMbr) { error: KNError?, result: KNPoiSearchAroundResult? ->
                if (error != null) {
                    LogUtils.log("aPoiSearchAroundResult is error $error")
                } else if (result != null) {
                    showPoiListByCategory(result)
                }
            }
        }
    }

    private fun showPoiListByCategory(result: KNPoiSearchAroundResult) {
        // The result may arrive after the category was cleared, and it is dropped in that case.
        // Markers whose tag matches no result entry are removed from the list and the map, and an
        // empty result removes all around markers. The remaining markers are kept, and
        // updateAroundPoiMarkers adds only the new entries.
        if (currentCategoryCode != KNCategoryPoiCode.KNCategoryPoiCode_None) {
            val poiList = result.poiList
            val removeList = ArrayList<KNMapMarker>()
            if (!poiList.isNullOrEmpty()) {
                aroundPoiMarkers?.forEach { marker ->
                    if (marker.info != null && marker.info is KNPoiAroundData) {
                        if (poiList.none { data -> marker.tag == PoiUtils.markerTag(data) }) {
                            removeList.add(marker)
                        }
                    }
                }
            } else {
                aroundPoiMarkers?.forEach { marker ->
                    if (marker.info != null && marker.info is KNPoiAroundData) {
                        removeList.add(marker)
                    }
                }
            }

            if (removeList.isNotEmpty()) {
                aroundPoiMarkers?.removeAll(removeList)
                mapView.markers.filter { removeList.contains(it) }.forEach { marker ->
                    mapView.removeMarker(marker)
                }
            }
            updateAroundPoiMarkers(result.poiList)
        }
    }

    // 주변 POI 마커 추가/삭제
    fun updateAroundPoiMarkers(list: List<KNPoiAroundData>?) {
        // Only the four drive and safety views show around POIs. New markers are built only for
        // entries whose tag is not yet in aroundPoiMarkers, and the factory depends on the
        // category; gas, oil and charge stations use the selected oil type. In any other view,
        // around markers are removed from the map but stay in the list.
        when (NaviState.viewState) {
            KNNaviViewState.DriveNormal, KNNaviViewState.DriveTouch,
            KNNaviViewState.SafetyNormal, KNNaviViewState.SafetyTouch -> {
                // With no category the markers are only removed from the map here;
                // refreshAroundPoi clears the list after this call.
                if (currentCategoryCode == KNCategoryPoiCode.KNCategoryPoiCode_None && !aroundPoiMarkers.isNullOrEmpty()) {
                    for (marker in mapView.markers) {
                        if (marker.info is KNPoiAroundData) {
                            mapView.removeMarker(marker)
                        }
                    }
                } else if (!list.isNullOrEmpty()) {
                    val newList = ArrayList<KNPoiAroundData>()
                    if (!aroundPoiMarkers.isNullOrEmpty()) {
                        for (data in list) {
                            val exists = aroundPoiMarkers!!.any { marker ->
                                marker.info != null && marker.info is KNPoiAroundData && PoiUtils.markerTag(data) == marker.tag
                            }
                            if (!exists) {
                                newList.add(data)
                            }
                        }
                    } else {
                        newList.addAll(list)
                    }

                    if (newList.isNotEmpty()) {
                        val markers = when (currentCategoryCode) {
                            KNCategoryPoiCode.KNCategoryPoiCode_GasSt,
                            KNCategoryPoiCode.KNCategoryPoiCode_OilSt,
                            KNCategoryPoiCode.KNCategoryPoiCode_ChargeSt -> KNMapObjectFactory.createAroundOilMarker(context, newList, NaviState.oilType.value)
                            KNCategoryPoiCode.KNCategoryPoiCode_PowSt -> KNMapObjectFactory.createAroundPowStMarker(context, newList)
                            else -> KNMapObjectFactory.createAroundPinMarker(context, newList)
                        }
                        mapView.addMarkers(markers)
                        aroundPoiMarkers?.addAll(markers)
                    }
                }
            }
            else -> {
                if (!aroundPoiMarkers.isNullOrEmpty()) {
                    for (marker in mapView.markers) {
                        if (marker.info is KNPoiAroundData) {
                            mapView.removeMarker(marker)
                        }
                    }
                }
            }
        }
    }

    // 마커/POI/경로의 롱프레스 사용 여부 설정
    fun setMarkersUseLongPressed(useLongPressed: Boolean) {
        // Applies to every marker group and to the POI and route properties. setViewState turns it
        // on only in full route and section.
        aroundPoiMarkers?.forEach { it.useLongPressed = useLongPressed }
        routeEndpointMarkers?.forEach { it.useLongPressed = useLongPressed }
        safetyMarkers?.forEach { it.useLongPressed = useLongPressed }
        citsMarkers?.forEach { it.useLongPressed = useLongPressed }
        indoorSafetyMarkers?.forEach { it.useLongPressed = useLongPressed }
        extraMarkers?.forEach { it.useLongPressed = useLongPressed }
        mapView.poiProperties?.useLongPressed = useLongPressed
        mapView.routeProperties?.useLongPressed = useLongPressed
    }

    /**
     * Picks the scale column and stores it in mapScale. The distances to the next direction
     * (distT) and to the multi-route start (distS) are -1 when absent. Checks run in this order:
     * image guidance within 550 of the direction, a plain direction within 550, the multi-route
     * start within 550, a tunnel beyond 550, and otherwise the speed bands. Without locationGuide
     * or a location, the previous mapScale is returned.
     */
    fun computeMapScale(): Int {
        locationGuide?.let { guide ->
            guide.location?.let {
                val distT = direction?.let { dir -> it.distToLocation(dir.location) } ?: -1
                val distS = multiRouteInfo?.let { info -> it.distToLocation(info.fromLocation) } ?: -1

                // Image guidance bands on a highway: under 101 gives Dist_250, under 250 Dist_350,
                // under 350 Dist_450, and up to 549 Dist_550. Other roads start one band closer,
                // at Dist_150. Example: distT 200 on a city road gives Dist_350. Without a
                // direction, or beyond 549, the result is Dist_550.
                mapScale = if (imageDirection != null) {
                    if (distT >= 0 && distT < 550) {
                        if (it.roadType == KNRoadType.KNRoadType_Highway) {
                            when (distT >= 0 && distT < 101) {
                                true -> MapViewScale.MapScale_Dist_250
                                else -> when (101 <= distT && distT < 250) {
                                    true -> MapViewScale.MapScale_Dist_350
                                    else -> when (250 <= distT && distT < 350) {
                                        true -> MapViewScale.MapScale_Dist_450
                                        else -> when (350 <= distT && distT < 450) {
                                            true -> MapViewScale.MapScale_Dist_550
                                            else -> MapViewScale.MapScale_Dist_550
                                        }
                                    }
                                }
                            }
                        } else {
                            when (distT >= 0 && distT < 101) {
                                true -> MapViewScale.MapScale_Dist_150
                                else -> when (101 <= distT && distT < 150) {
                                    true -> MapViewScale.MapScale_Dist_250
                                    else -> when (150 <= distT && distT < 250) {
                                        true -> MapViewScale.MapScale_Dist_350
                                        else -> when (250 <= distT && distT < 350) {
                                            true -> MapViewScale.MapScale_Dist_450
                                            else -> when (350 <= distT && distT < 450) {
                                                true -> MapViewScale.MapScale_Dist_550
                                                else -> MapViewScale.MapScale_Dist_550
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else MapViewScale.MapScale_Dist_550
                } else {
                    if (distT >= 0 && distT < 550) {
                        // distT can only be 0 or more when direction is set, so the !! here never
                        // meets null. Over- and underpass points and highway or city-way entry and
                        // exit points are marked for the closest band.
                        val sameCode: Boolean = when (direction!!.rgCode) {
                            KNRGCode.KNRGCode_OverPath, KNRGCode.KNRGCode_UnderPath, KNRGCode.KNRGCode_InHighway, KNRGCode.KNRGCode_OutHighway, KNRGCode.KNRGCode_InCityway, KNRGCode.KNRGCode_OutCityway ->
                                true
                            else -> false
                        }
                        if (it.roadType == KNRoadType.KNRoadType_Highway) {
                            when (distT >= 0 && distT < 250) {
                                true -> MapViewScale.MapScale_Dist_250
                                else -> when (250 <= distT && distT < 350) {
                                    true -> MapViewScale.MapScale_Dist_350
                                    else -> when (350 <= distT && distT < 450) {
                                        true -> MapViewScale.MapScale_Dist_450
                                        else -> MapViewScale.MapScale_Dist_550
                                    }
                                }
                            }
                        } else {
                            // Example off the highway: distT 80 at an over-path code gives
                            // Dist_100, 80 at a plain turn gives Dist_150, and 300 gives Dist_350.
                            when (distT >= 0 && distT < 101) {
                                true -> if (sameCode) MapViewScale.MapScale_Dist_100 else MapViewScale.MapScale_Dist_150
                                else -> when (101 <= distT && distT < 150) {
                                    true -> MapViewScale.MapScale_Dist_150
                                    else -> when (150 <= distT && distT < 250) {
                                        true -> MapViewScale.MapScale_Dist_250
                                        else -> when (250 <= distT && distT < 350) {
                                            true -> MapViewScale.MapScale_Dist_350
                                            else -> when (350 <= distT && distT < 450) {
                                                true -> MapViewScale.MapScale_Dist_450
                                                else -> MapViewScale.MapScale_Dist_550
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (distS >= 0 && distS < 550) {
                        // The multi-route start uses the same bands as a plain direction, without
                        // the Dist_100 case.
                        if (it.roadType == KNRoadType.KNRoadType_Highway) {
                            when (distS >= 0 && distS < 250) {
                                true -> MapViewScale.MapScale_Dist_250
                                else -> when (250 <= distS && distS < 350) {
                                    true -> MapViewScale.MapScale_Dist_350
                                    else -> when (350 <= distS && distS < 450) {
                                        true -> MapViewScale.MapScale_Dist_450
                                        else -> MapViewScale.MapScale_Dist_550
                                    }
                                }
                            }
                        } else {
                            when (distS >= 0 && distS < 150) {
                                true -> MapViewScale.MapScale_Dist_150
                                else -> when (150 <= distS && distS < 250) {
                                    true -> MapViewScale.MapScale_Dist_250
                                    else -> when (250 <= distS && distS < 350) {
                                        true -> MapViewScale.MapScale_Dist_350
                                        else -> when (350 <= distS && distS < 450) {
                                            true -> MapViewScale.MapScale_Dist_450
                                            else -> MapViewScale.MapScale_Dist_550
                                        }
                                    }
                                }
                            }
                        }
                    } else if (it.facilityType == KNFacilityType.KNFacilityType_Tunnel && distT > 550) {
                        MapViewScale.MapScale_Dist_650
                    } else {
                        // Speed is taken in tens. Even bands map directly, while an odd band moves
                        // to the higher scale only if mapScale is already above the lower one.
                        // Example: speed 35 is band 3, giving Spd_40 if the previous scale was
                        // above Spd_20 and Spd_20 otherwise; a speed of 100 or more gives Spd_100.
                        when (locationGuide!!.gpsMatched.speed / 10) {
                            0 -> MapViewScale.MapScale_Spd_0
                            1 -> if (mapScale.value > MapViewScale.MapScale_Spd_0.value) MapViewScale.MapScale_Spd_20 else MapViewScale.MapScale_Spd_0
                            2 -> MapViewScale.MapScale_Spd_20
                            3 -> if (mapScale.value > MapViewScale.MapScale_Spd_20.value) MapViewScale.MapScale_Spd_40 else MapViewScale.MapScale_Spd_20
                            4 -> MapViewScale.MapScale_Spd_40
                            5 -> if (mapScale.value > MapViewScale.MapScale_Spd_40.value) MapViewScale.MapScale_Spd_60 else MapViewScale.MapScale_Spd_40
                            6 -> MapViewScale.MapScale_Spd_60
                            7 -> if (mapScale.value > MapViewScale.MapScale_Spd_60.value) MapViewScale.MapScale_Spd_80 else MapViewScale.MapScale_Spd_60
                            8 -> MapViewScale.MapScale_Spd_80
                            9 -> if (mapScale.value > MapViewScale.MapScale_Spd_80.value) MapViewScale.MapScale_Spd_100 else MapViewScale.MapScale_Spd_80
                            else -> MapViewScale.MapScale_Spd_100
                        }
                    }
                }
            }
        }
        return mapScale.value
    }

    // 경로 따라서 세팅
    fun setRoutes(aRoutes: MutableList<KNRoute>, transId: String) {
        // Hands the routes to the map and sends a copied list to NavigationSession.dispatcher.
        val guideArr = arrayListOf<KNRoute>()
        for (i in aRoutes.indices) {
            guideArr.add(aRoutes[i])
        }

        // 경로 업데이트
        mapView.setRoutes(aRoutes)
        NavigationSession.dispatcher.onRoutesChanged(guideArr)
    }

    /**
     * Centers the camera on a point at zoom 1, north-up and flat, without animation. Used when a
     * route endpoint is tapped in the overview.
     */
    private fun setRoutePoint(point: IntPoint) {
        mapView.moveCamera(KNMapCameraUpdate()
            .targetTo(FloatPoint(point.x.toFloat(), point.y.toFloat()))
            .zoomTo(1f)
            .bearingTo(0f)
            .tiltTo(0f), false, false)
    }

    /**
     * Null arguments restore the SDK default themes. The map keeps its current theme until
     * applyMapSettings, setDarkMode or scaleToRouteRect assigns one again.
     */
    fun setRouteTheme(driveDay: KNMapRouteTheme? = null, driveNight: KNMapRouteTheme? = null, trafficDay: KNMapRouteTheme? = null, trafficNight: KNMapRouteTheme? = null) {
        themeDriveDay = driveDay ?: KNMapRouteTheme.driveDay()
        themeDriveNight = driveNight ?: KNMapRouteTheme.driveNight()
        themeTrafficDay = trafficDay ?: KNMapRouteTheme.trafficDay()
        themeTrafficNight = trafficNight ?: KNMapRouteTheme.trafficNight()
    }

    @JvmOverloads
    fun removeRouteCustomObjects(avoidMarker : List<KNMapMarker>? = null) {
        listOf(
            routeEndpointMarkers,
            safetyMarkers,
            indoorSafetyMarkers,
            citsMarkers,
            extraMarkers
        ).forEach { markers ->
            if (markers != avoidMarker) {
                markers?.let { list ->
                    list.forEach { mapView.removeMarker(it) }
                    list.clear()
                }
            }
        }

        multiRouteMarker?.let { mapView.removeMarker(it) }

        multiRouteMarker = null
    }

    /**
     * Turns on parking lot display and attaches the receiver; there is no effect while the map has
     * no parking lot properties.
     */
    fun registParkingLotReceiver(parkingLotReceiver: KNMapParkingLotReceiver) {
        mapView.parkingLotProperties?.isVisibleParkingLot = true
        mapView.parkingLotProperties?.parkingLotReceiver = parkingLotReceiver
    }

    //
    // MapEventListener
    //

    override fun onPanningStarted(mapView: KNMapView?, screenPoint: IntPoint, coordinate: FloatPoint) {
        // At the start of a gesture, a normal view reports mapViewWillMoveToMap, while a touch
        // view calls stopHideTimer so the timer does not fire mid-gesture; the end handlers
        // restart it.
        delegate?.mapViewPanningStarted()
        when (NaviState.viewState) {
            KNNaviViewState.DriveNormal, KNNaviViewState.SafetyNormal -> {
                delegate?.mapViewWillMoveToMap()
            }
            KNNaviViewState.DriveTouch, KNNaviViewState.SafetyTouch -> {
                stopHideTimer()
            }
            else -> {}
        }
    }
    override fun onPanningChanging(mapView: KNMapView?, screenPoint: IntPoint, coordinate: FloatPoint) {}
    override fun onPanningEnded(mapView: KNMapView?, screenPoint: IntPoint, coordinate: FloatPoint) {

        // Searches around POIs for the new area, restarts the hide timer in touch views and stores
        // the gesture's end coordinate as centerPoint.
        refreshAroundPoi(false)

        when (NaviState.viewState) {
            KNNaviViewState.DriveTouch, KNNaviViewState.SafetyTouch -> {
                startHideTimer()
            }
            else -> {}
        }
        centerPoint = DoublePoint(coordinate.x.toDouble(), coordinate.y.toDouble())
    }

    override fun onBearingStarted(mapView: KNMapView?, screenPoint: IntPoint, bearing: Float) {}
    /**
     * Bearing gestures update cameraYaw continuously, and its setter writes each new value to
     * NaviState.
     */
    override fun onBearingChanging(mapView: KNMapView?, screenPoint: IntPoint, bearing: Float) { this.cameraYaw = bearing }
    override fun onBearingEnded(mapView: KNMapView?, screenPoint: IntPoint, bearing: Float) {
        this.cameraYaw = bearing
        when (NaviState.viewState) {
            KNNaviViewState.DriveNormal, KNNaviViewState.SafetyNormal -> { delegate?.mapViewWillMoveToMap() }
            KNNaviViewState.DriveTouch, KNNaviViewState.SafetyTouch -> { startHideTimer() }
            else -> {}
        }
    }

    override fun onZoomingStarted(mapView: KNMapView?, screenPoint: IntPoint, zoom: Float) {
        // Same pattern as panning: the delegate is notified, a normal view reports the move, and a
        // touch view stops the hide timer.
        delegate?.mapViewZoomingStarted()

        when (NaviState.viewState) {
            KNNaviViewState.DriveNormal, KNNaviViewState.SafetyNormal -> {
                delegate?.mapViewWillMoveToMap()
            }
            KNNaviViewState.DriveTouch, KNNaviViewState.SafetyTouch -> {
                stopHideTimer()
            }
            else -> {}
        }
    }
    override fun onZoomingChanging(mapView: KNMapView?, screenPoint: IntPoint, zoom: Float) {}
    override fun onZoomingEnded(mapView: KNMapView?, screenPoint: IntPoint, zoom: Float) {
        refreshAroundPoi(false)

        when (NaviState.viewState) {
            KNNaviViewState.DriveTouch, KNNaviViewState.SafetyTouch -> {
                startHideTimer()
            }
            else -> {}
        }
        // Keeps the gesture's zoom so that later zoomIn and zoomOut calls start from it.
        this.cameraScale = zoom
    }

    override fun onTiltStarted(mapView: KNMapView?, screenPoint: IntPoint, tilt: Float) {}
    override fun onTiltChanging(mapView: KNMapView?, screenPoint: IntPoint, tilt: Float) {}
    override fun onTiltEnded(mapView: KNMapView?, screenPoint: IntPoint, tilt: Float) {
        cameraPitch = mapView?.tilt ?: 0f

        // As with bearing, a tilt in a normal view reports the move, and a touch view restarts the
        // hide timer.
        when (NaviState.viewState) {
            KNNaviViewState.DriveNormal, KNNaviViewState.SafetyNormal -> { delegate?.mapViewWillMoveToMap() }
            KNNaviViewState.DriveTouch, KNNaviViewState.SafetyTouch -> { startHideTimer() }
            else -> {}
        }
    }

    override fun onSingleTapped(mapView: KNMapView?, screenPoint: IntPoint, coordinate: FloatPoint) {
        // Collects every marker whose screen region overlaps the tap, then handles one kind in
        // priority order: the multi-route pin, around POIs, road events, route endpoints. With no
        // overlap the tap is a plain single tap; overlapping markers of other kinds produce no
        // callback.
        val markers = mutableListOf<KNMapMarker>()

        mapView?.let { map ->
            map.markers.forEach { marker ->
                val region = KNMapCoordinateRegion.initWithMarkers(listOf(marker))
                if (map.isOverlappedWithScreenPoint(FloatPoint(screenPoint.x.toFloat(), screenPoint.y.toFloat()), region)) {
                    markers.add(marker)
                }
            }
        }

        if (markers.isNotEmpty()) {
            val aroundPins = markers.filter { it.info is KNPoiAroundData }
            // The multi-route marker is recognized by a tag equal to the hash code of this string.
            val multiRoutePins = markers.filter { it.tag == "TAG_MULTIROUTE".hashCode() }
            val roadEventPins = markers.filter {
                val r = (it.info as? KNMapObjectFactory.RouteObjParam)
                r != null && r.data is KNRoadEvent
            }
            val routeEndpointPins = markers.filter {
                val r = (it.info as? KNMapObjectFactory.RouteObjParam)
                r != null && r.data is KNPOI && (
                        r.type == KNMapObjectFactory.KNRouteObjType.ROUTE_VIA||
                                r.type == KNMapObjectFactory.KNRouteObjType.ROUTE_VIAS||
                                r.type == KNMapObjectFactory.KNRouteObjType.ROUTE_START||
                                r.type == KNMapObjectFactory.KNRouteObjType.ROUTE_END
                        )
            }

            if (multiRoutePins.isNotEmpty()) {
                delegate?.mapViewChangeRoute(null)
            } else if (aroundPins.isNotEmpty()) {
                // All overlapping around POIs are reported together, with the tap point.
                delegate?.mapViewAroundPoiTouched(screenPoint,aroundPins.map { it.info as KNPoiAroundData }, currentCategoryCode)
                startHideTimer()
            } else if (roadEventPins.isNotEmpty()) {
                roadEventPins.first().info.let { info ->
                    (info as? KNMapObjectFactory.RouteObjParam)?.data?.let { roadInfo ->
                        delegate?.mapViewYugoPointTouched(roadInfo as KNRoadEvent)
                    } ?: run {
                        delegate?.mapViewDidSingleTap()
                    }
                }
            } else if (routeEndpointPins.isNotEmpty()) {
                // In the driving views only via points are reported, and other endpoints count as
                // a plain tap. In the overview the camera moves to the tapped POI, and a single
                // tap is reported as well.
                val pinInfo = routeEndpointPins.first().info as? KNMapObjectFactory.RouteObjParam
                when(NaviState.viewState){
                    KNNaviViewState.DriveNormal, KNNaviViewState.DriveTouch -> {
                        // 경유지만 선택 처리
                        if (pinInfo?.type != KNMapObjectFactory.KNRouteObjType.ROUTE_VIA &&
                            pinInfo?.type != KNMapObjectFactory.KNRouteObjType.ROUTE_VIAS) {
                            delegate?.mapViewDidSingleTap()
                        } else {
                            pinInfo!!.data?.let { vio ->
                                delegate?.mapViewViaPointTouched(vio as KNPOI)
                            } ?: run {
                                delegate?.mapViewDidSingleTap()
                            }
                        }
                    }
                    KNNaviViewState.DriveFullRoute, KNNaviViewState.DriveSection-> {
                        pinInfo?.let { info ->
                            info.data?.let { vio ->
                                setRoutePoint((vio as KNPOI).pos)
                            }
                        }
                        delegate?.mapViewDidSingleTap()
                    }
                    else -> {}
                }

            }
        } else {
            delegate?.mapViewDidSingleTap()
        }
    }
    override fun onDoubleTapped(mapView: KNMapView?, userLocation: KNMapUserLocation?) {}
    override fun onLongPressed(mapView: KNMapView?, userLocation: KNMapUserLocation?) {}
    override fun onSingleTapped(mapView: KNMapView?, userLocation: KNMapUserLocation?) {}
    override fun onDoubleTapped(mapView: KNMapView?, screenPoint: IntPoint, coordinate: FloatPoint) {
        delegate?.mapViewDidDoubleTap()
    }
    override fun onLongPressed(mapView: KNMapView?, screenPoint: IntPoint, coordinate: FloatPoint) {
        delegate?.mapViewLongPress(coordinate)
    }
    override fun onCalloutBubbleSelected(mapView: KNMapView?, marker: KNMapMarker) {}

    override fun onSingleTapped(mapView: KNMapView?, marker: KNMapMarker) {
        // For an around POI, every around marker whose screen rectangle overlaps the tapped one,
        // edges included, is reported at the centre of the tapped rectangle. Example: the rect
        // (100,200)-(140,260) gives the centre (120,230).
        if (marker.info is KNPoiAroundData) {
            var markerRect: RectF? = null
            var overlapped: MutableList<KNMapMarker> = ArrayList()

            if (mapView != null) {
                val rect = mapView.getScreenRect(KNMapCoordinateRegion().initWithMarkers(listOf(marker)))
                markerRect = rect
                overlapped = aroundPoiMarkers?.filter { other ->
                    val otherRect = this.mapView.getScreenRect(KNMapCoordinateRegion().initWithMarkers(listOf(other)))
                    max(rect.left, otherRect.left) <= min(rect.right, otherRect.right) &&
                            max(rect.top, otherRect.top) <= min(rect.bottom, otherRect.bottom)
                }?.toMutableList() ?: ArrayList()
            }

            if (overlapped.isNotEmpty()) {
                markerRect?.let { rect ->
                    val center = IntPoint(((rect.right - rect.left) / 2 + rect.left).toInt(), ((rect.bottom - rect.top) / 2 + rect.top).toInt())
                    delegate?.mapViewAroundPoiTouched(center, overlapped.map { it.info as KNPoiAroundData }, currentCategoryCode)
                }
                startHideTimer()
                return
            }
            // Reached when no around marker overlaps, for example when mapView is null.
            delegate?.mapViewDidSingleTap()
        } else if (marker.info is KNMapObjectFactory.RouteObjParam) {
            // For route objects, road events go to mapViewYugoPointTouched. POIs are handled like
            // a screen-point tap, but only for via, start and end types, and other POI types are
            // ignored. Missing data counts as a plain tap.
            val data = (marker.info as KNMapObjectFactory.RouteObjParam).data
            if (data != null) {
                if (data is KNRoadEvent) {
                    delegate?.mapViewYugoPointTouched(data)
                } else if (data is KNPOI) {
                    val type = (marker.info as KNMapObjectFactory.RouteObjParam).type
                    if (type != KNMapObjectFactory.KNRouteObjType.ROUTE_VIA &&
                        type != KNMapObjectFactory.KNRouteObjType.ROUTE_VIAS &&
                        type != KNMapObjectFactory.KNRouteObjType.ROUTE_START &&
                        type != KNMapObjectFactory.KNRouteObjType.ROUTE_END) {
                        return
                    }

                    val pinInfo = marker.info as? KNMapObjectFactory.RouteObjParam
                    when (NaviState.viewState) {
                        KNNaviViewState.DriveNormal, KNNaviViewState.DriveTouch -> {
                            if (pinInfo?.type != KNMapObjectFactory.KNRouteObjType.ROUTE_VIA &&
                                pinInfo?.type != KNMapObjectFactory.KNRouteObjType.ROUTE_VIAS) {
                                delegate?.mapViewDidSingleTap()
                            } else {
                                pinInfo!!.data?.let { vio ->
                                    delegate?.mapViewViaPointTouched(vio as KNPOI)
                                } ?: run {
                                    delegate?.mapViewDidSingleTap()
                                }
                            }
                        }
                        KNNaviViewState.DriveFullRoute, KNNaviViewState.DriveSection -> {
                            pinInfo?.data?.let { vio ->
                                setRoutePoint((vio as KNPOI).pos)
                            }
                            delegate?.mapViewDidSingleTap()
                        }
                        else -> {}
                    }
                }
            } else {
                delegate?.mapViewDidSingleTap()
            }
        } else {
            // Any other marker reacts only when it is the multi-route pin.
            if (marker.tag == "TAG_MULTIROUTE".hashCode()) {
                delegate?.mapViewChangeRoute(null)
            }
        }
    }

    override fun onDoubleTapped(mapView: KNMapView?, marker: KNMapMarker) {}

    override fun onLongPressed(mapView: KNMapView?, marker: KNMapMarker) {
        // A long press reports via points only in full route and section, the only views where
        // setViewState enables long press.
        when (NaviState.viewState) {
            KNNaviViewState.DriveFullRoute, KNNaviViewState.DriveSection -> {
                val pinInfo = marker.info as? KNMapObjectFactory.RouteObjParam
                if (pinInfo?.type == KNMapObjectFactory.KNRouteObjType.ROUTE_VIA ||
                    pinInfo?.type == KNMapObjectFactory.KNRouteObjType.ROUTE_VIAS) {
                    (pinInfo!!.data as? KNPOI)?.let { vio ->
                        delegate?.mapViewViaPointTouched(vio)
                    }
                }
            }
            else -> {}
        }
    }

    override fun onLongPressed(mapView: KNMapView?, route: KNRoute, routeIndex: Int) {
        TODO("Not yet implemented")
    }
    override fun onDoubleTapped(mapView: KNMapView?, route: KNRoute, routeIndex: Int) {
        TODO("Not yet implemented")
    }

    /**
     * In the overview, only a tap on route index 1 is passed on as a route change.
     */
    override fun onSingleTapped(mapView: KNMapView?, route: KNRoute, routeIndex: Int) {
        when (NaviState.viewState) {
            KNNaviViewState.DriveFullRoute, KNNaviViewState.DriveSection -> {
                if (routeIndex == 1) {
                    delegate?.mapViewChangeRoute(route)
                }
            }
            else -> {}
        }

    }

    override fun onCameraAnimationChanging(mapView: KNMapView?, cameraUpdate: KNMapCameraUpdate?) { }
    /**
     * When a camera animation ends or is cancelled, centerPoint is resynced from the map's
     * coordinate, so the next applyCameraUpdate starts from where the camera actually is.
     */
    override fun onCameraAnimationCanceled(mapView: KNMapView?, cameraUpdate: KNMapCameraUpdate?) {
        mapView?.let {
            it.coordinate?.let {
                centerPoint = DoublePoint(it.x.toDouble(), it.y.toDouble())
            }
        }
    }
    override fun onCameraAnimationEnded(mapView: KNMapView?, cameraUpdate: KNMapCameraUpdate?) {
        mapView?.let {
            it.coordinate?.let {
                centerPoint = DoublePoint(it.x.toDouble(), it.y.toDouble())
            }
        }
    }
    /**
     * The end of a user-location animation resyncs centerPoint the same way.
     */
    override fun userLocationAnimationEnded(mapView: KNMapView?, userLocation: KNMapUserLocation?) {
        mapView?.let {
            it.coordinate?.let {
                centerPoint = DoublePoint(it.x.toDouble(), it.y.toDouble())
            }
        }
    }
    override fun onMarkerAnimateEnded(mapView: KNMapView?, marker: KNMapMarker) { }
    override fun setStatusBarHeight() {}
}
