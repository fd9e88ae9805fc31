package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import com.brisavik.knsdk.KN_DEBUG_MODE
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.animation2.CameraAnimator
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.concurrent.AtomicIntBox
import com.brisavik.knsdk.geometry.LabelClickListener
import com.brisavik.knsdk.geometry.MapEventListener
import com.brisavik.knsdk.geometry.RouteClickListener
import com.brisavik.knsdk.geometry.UserLocationClickListener
import com.brisavik.knsdk.map.knmaploader.parking.settings.KNMapParkingLotProperties
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmapview.KNBaseMapView
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.TouchType
import com.brisavik.knsdk.map.knmapview.idl.KNMapPOIProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapRouteProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.knmapview.idl.OnKNMoveCameraListener
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapCircle
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapUserLocation
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme
import com.brisavik.knsdk.mapview.AnimationListener
import com.brisavik.knsdk.mapview.SurfaceManager
import com.brisavik.knsdk.style.RenderUpdateListener
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

internal class KNMapControlManager constructor(
    knMapView: KNBaseMapView
) : KNMapViewApi,
    KNCameraUpdateAnimationObserver,
    KNRouteThemeStateObserver,
    AnimationListener,
    RenderUpdateListener {
    private val tag =
        "localLog_" + SimpleDateFormat("yy.MM.dd HH:mm", Locale.getDefault()).format(Date(System.currentTimeMillis()))
    private val maxRetryCount = 45

    private var renderUpdateThread = HandlerThread("render_update_handler_${this.hashCode()}").also { it.start() }

    /**
     * 렌더링 갱신을 요청하는 핸들러
     **/
    private var renderUpdateHandler = object : Handler(renderUpdateThread.looper) {
        // Runs on renderUpdateThread. A render is requested only in dirty mode. In continuous mode
        // the surface redraws anyway, so the handler returns early. When the view is not in dirty
        // mode, the render thread's own mode decides, read under SurfaceManager.lock. With no
        // render thread, it counts as continuous and nothing is requested.
        override fun handleMessage(msg: Message) {
            try {
                // 렌더 모드가 WHEN_DIRTY 일 때만 갱신을 요청한다.
                if (getKnMapView()?.renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                    val surfaceManager = getSurfaceManager() ?: return
                    val renderThread = surfaceManager.renderThread
                    val renderMode = if (renderThread != null) {
                        synchronized(SurfaceManager.lock) {
                            renderThread.renderMode
                        }
                    } else {
                        GLSurfaceView.RENDERMODE_CONTINUOUSLY
                    }
                    if (renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY) return
                }

                // Without a view, the request goes straight to the surface manager.
                if (getKnMapView() == null) {
                    getSurfaceManager()?.requestRender()
                } else {
                    getKnMapView()?.requestRender()
                }

                /**
                 * 오더가 실렸는데 일정 시간 이후에도 갱신이 되지 않는다면
                 * 루프를 일정 시간 동안 돌린다.
                 */
                val sendRetryCount = maxOf(msg.obj as? Int ?: maxRetryCount, maxRetryCount)
                // Until the update is reported complete, the message re-posts itself every 14 ms.
                // The limit is msg.obj as Int, raised to at least maxRetryCount. With the default
                // 45, that is about 45 × 14 = 630 ms. The re-posted messages carry no obj, so they
                // compare against maxRetryCount.
                if (!getCompleteUpdate()) {
                    setRetryCount(getRetryCount().plus(1))
                    if (getRetryCount() < sendRetryCount) {
                        renderUpdateHandler?.sendEmptyMessageDelayed(0, 14)
                    } else {
                        // Giving up marks the update complete and zeroes the counter, so the next
                        // order starts counting from 0.
                        setCompleteUpdate(true)
                        setRetryCount(0)
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * A helper location object that is never drawn. Its priority is the largest Int, and the guide
     * line is off.
     */
    val userLocation = KNMapUserLocation().apply {
        priority = Int.MAX_VALUE // 가장 높은 값
        isVisible = false // 지도에 그려지면 안됨
        visibleGuideLine = false
        renderUpdateCommand = this@KNMapControlManager
    }

    val minScale = AtomicIntBox(309840.0f)
    val maxScale = AtomicIntBox(552483.0f)

    private var coordinate = FloatPoint(309840.0f, 552483.0f)

    private var flingEventDestCoordinate = FloatPoint(0f, 0f)

    val busyFlag = AtomicBoolean(false)

    private var anchor = FloatPoint(0.5f, 0.5f)

    /**
     * bearing
     */
    private val bearingBits = AtomicIntBox(0f)

    /**
     * tilt
     */
    private val tiltBits = AtomicIntBox(0f)

    /**
     * 확대/축소비율값
     */
    private val zoomBits = AtomicIntBox(1.0f)
    private var zoom = 1.0f

    private var visibleBuilding = true

    // 지도 테마
    private var mapTheme = (if (getDisplayType() == KNDisplayType.KNDisplayType_DRIVE) {
        if (getNight()) {
            KNMapTheme.driveNight()
        }
        else {
            KNMapTheme.driveDay()
        }
    }
            else {
                if (getNight()) {
                    KNMapTheme.searchNight()
                }
                else {
                    KNMapTheme.searchDay()
                }
            }).apply {
        dummy = true
    }

    var visibleTraffic = false

    /**
     * Evaluated once at construction, while visibleTraffic is still false. So the starting route
     * theme is always the drive day or night variant. Setting visibleTraffic later does not re-run
     * this choice.
     */
    private var routeTheme = if (!visibleTraffic) {
        if (getNight()) {
            KNMapRouteTheme.driveNight().apply {
                dummy = true
            }
        }
        else {
            KNMapRouteTheme.driveDay().apply {
                dummy = true
            }
        }
    }
    else {
        if (getNight()) {
            KNMapRouteTheme.trafficNight().apply {
                dummy = true
            }
        }
        else {
            KNMapRouteTheme.trafficDay().apply {
                dummy = true
            }
        }
    }

    /**
     * 각 지도 화면에 대한 자세한 옵션들
     */
    var useTiltGesture = true
    var useZoomGesture = true
    var useBearingGesture = true
    var usePanningGesture = true
    var usePanningGestureOnZoom = true
    /**
     * "!= false" means a missing configuration also creates the properties. They stay null only
     * when a configuration exists and reports not ready.
     */
    var parkingLotProperties = if (KNSDK.getConfiguration()?.isReady() != false) {
        KNMapParkingLotProperties(this@KNMapControlManager)
    }
    else {
        null
    }

    /**
     * 디버그 모드에서만 쓰임
     */
    var circleQueue: Queue<KNMapCircle>? = if (KN_DEBUG_MODE()) {
        LinkedList()
    }
    else {
        null
    }

    /**
     * Null outside debug mode, like circleQueue.
     */
    val debugEvents = if (KN_DEBUG_MODE()) {
        LinkedList<Any>()
    } else {
        null
    }

    var lastDrawMbr = MBR(IntPoint(), IntPoint())
    var cameraMoving = false

////////////////////////////////////////////////////// 카메라 변경하기 [동기화 이벤트 발생 블락] //////////////////////////////////////////////////////

    private var syncCameraThread = HandlerThread("sync_camera_handler_thread[${this.hashCode()}]").also { it.start() }

    /**
     * Camera work is serialized on one thread, so applies, the move finish and the animation
     * finish run in the order they were posted. what 0 applies a camera, what 1 ends the move,
     * what 2 calls the animation finish listener.
     */
    private var syncCameraHandler = object : Handler(syncCameraThread.looper) {
        var toggleCount = 0

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    (msg.obj as? Pair<*, *>)?.let {
                        // The flag alternates per message: the 1st, 3rd, 5th… apply after a finish
                        // get true, the others false.
                        applyCamera(
                            it.first as? MapCamera,
                            it.second as? KNMapCameraUpdate,
                            (toggleCount % 2 == 0)
                        )
                    }
                    // Counted even when obj is not a Pair, so parity follows the number of what-0
                    // messages, not the number applied.
                    toggleCount += 1
                }
                1 -> {
                    onMoveFinish(msg.obj as? KNMapCameraUpdate)
                    cameraMoving = false
                    // Reset so the first apply of the next move again gets true.
                    toggleCount = 0
                }
                2 -> { // 애니메이션 Listener 호출
                    getKnAnimateCamera().finishListener?.onFinish()
                }
            }
        }
    }

////////////////////////////////////////////////// 카메라 변경하기 [동기화 이벤트 발생 블락] //////////////////////////////////////////////////

    private val cameraCallback = object : OnKNMoveCameraListener {
        override fun onMoveFinish() {
            // Recorded before the delegate runs, so callbackDelay sees the bounds of the finished
            // move.
            lastDrawMbr = getMapDrawMbr()
            callbackDelay?.onMoveFinish()
        }
    }

    /**
     * 마커 객체의 콜백을 신호를 처리하고 옵저버 들에게 알리는 객체
     */
    private val markerActionObserver = object : KNMarkerActionObserver {
        override fun finishMoveMarker(knMapMarker: KNMapMarker) {
            knMapMarker.markerObject?.let {
                // Reported only for a KNMapView or when there is no view. Any other KNBaseMapView
                // subclass gets no event. The view passed may be null.
                if (getKnMapView() is KNMapView || getKnMapView() == null) {
                    getKnMarkerEventListener()?.onMarkerAnimateEnded(getKnMapView() as? KNMapView, knMapMarker)
                }
            }
        }

        override fun onClick(marker: KNMapMarker, isCallout: Boolean) {
            if (getKnMapView() is KNMapView || getKnMapView() == null) {
                // callType 1 is a tap on the marker body, 0 a tap on its callout.
                // dispatchPendingEvents reads 0 as a callout selection.
                getPriorityClickListener().onMarkerClick(getKnMapView() as? KNMapView, marker, if (!isCallout) 1 else 0)
            }
        }

        override fun onMissClick() {
            // A miss stores no marker data. It only marks the state and posts the pending update,
            // so dispatch still runs for the other targets.
            getEventData()?.states?.let {
                it.markerState = EventData.StateType.RECEIVING
                postPendingEventUpdate()
            }
        }
    }

    /**
     * 포지션 마커 객체의 콜백을 신호를 처리하고 옵저버 들에게 알리는 객체
     */
    private val userLocationClickObserver = object : UserLocationClickListener {
        override fun onUserLocationSelected(userLocation: KNMapUserLocation) {
            getPriorityClickListener().onUserLocationChanged(getKnMapView() as? KNMapView, userLocation)
        }

        override fun onMissClick() {
            // As with markers, a miss marks the state without storing location data.
            getEventData()?.states?.userLocationState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }
    }

    /**
     * poi 콜백을 신호를 처리하고 옵저버 들에게 알리는 객체
     */
    private val poiClickObserver = object : LabelClickListener {
        override fun onLabelClick(poiId: Long, poiName: Array<String>?, coordinate: FloatPoint) {
            getPriorityClickListener().onLabelTouch(poiId, poiName, coordinate)
        }

        override fun onMissClick() {
            getEventData()?.states?.poiState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }
    }

    /**
     * 경로 클릭 콜백을 신호를 처리하고 옵저버 들에게 알리는 객체
     */
    private val routeClickObserver = object : RouteClickListener {
        override fun onRouteSelected(route: KNRoute, index: Int) {
            getPriorityClickListener().onRouteChanged(route, index)
        }

        override fun onMissClick() {
            getEventData()?.states?.routeState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }
    }

    /**
     * poiProperties 의 visible 속성을 렌더러에 반영해주는 consumer
     */
    private val poiPropertiesObserver = object : KNMapPOIProperties.StateChangeListener {
        // POI visibility is applied to the renderer's wireframeEnabled flag. It does nothing when
        // no renderer is active.
        override fun onVisibleChanged(visible: Boolean) {
            val renderer = activeRenderer() ?: return
            renderer.wireframeEnabled = visible
        }
    }

    /**
     * routeProperties 의 상태 변경을 경로 테마와 렌더러에 반영해주는 consumer
     */
    private val routePropertiesObserver = object : KNMapRouteProperties.StateChangeListener {
        override fun onVisibleChanged(visible: Boolean) {
            // Written on the current route theme. It does nothing if the properties or their theme
            // are null.
            getRouteProperties()?.theme?.visibleRoute = visible
        }

        override fun onVisibleRGArrowChanged(visible: Boolean) {
            getRouteProperties()?.theme?.visibleRGArrow = visible
        }

        override fun onVisibleFullRouteChanged(visible: Boolean) {
            val renderer = activeRenderer() ?: return
            // Showing the full route is passed on as the route repository's pendingBounds flag. It
            // does nothing without an active renderer.
            renderer.routeRepository.pendingBounds = visible
        }

        override fun onThemeChanged(theme: KNMapRouteTheme) {
            setRouteTheme(theme)
        }
    }

    private var multiWindowEnter = AtomicBoolean(false)

    enum class TouchTarget(value: Int) {
        MARKER(0),
        USER_LOCATION(1),
        POI(2),
        ROUTE_LINE(3),
        NORMAL_TOUCH(4)
    }

    private var lastTouchType = TouchType.TOUCH_IDLE
    private var upToTouchType = TouchType.TOUCH_IDLE
    private var upToDoubleTapTouchType = TouchType.TOUCH_IDLE

    private var viewWidth = -1f
    private var viewHeight = -1f

    /**
     * 지도 애니메이션을 담당하는 전용 객체
     */
    private var cameraAnimator = CameraAnimator(this@KNMapControlManager)

    /**
     * 만약 지도 관련 이벤트가 있다면 그것을 원하는 객체에게 전달 시켜주는 놈들
     */
    private val animationController = object : MapEventListener {
        // Each callback stores the event data, marks its state RECEIVING and posts the pending
        // update. Delivery to user listeners happens later, in dispatchPendingEvents.
        override fun onMarkerClick(
            mapView: KNMapView?,
            marker: KNMapMarker?,
            callType: Int
        ) {
            getEventData()?.marker = EventDataMarker(mapView, marker, callType)
            getEventData()?.states?.markerState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }

        override fun onUserLocationChanged(
            mapView: KNMapView?,
            userLocation: KNMapUserLocation?
        ) {
            getEventData()?.userLocation = EventDataUserLocation(mapView, userLocation)
            getEventData()?.states?.userLocationState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }

        override fun onLabelTouch(poiId: Long, poiName: Array<String>?, coordinate: FloatPoint) {
            getEventData()?.poi = EventDataPOI(poiId, poiName, coordinate)
            getEventData()?.states?.poiState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }

        override fun onRouteChanged(route: KNRoute, index: Int) {
            getEventData()?.route = EventDataRoute(route, index)
            getEventData()?.states?.routeState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }

        override fun onMapTouch(
            mapView: KNMapView?,
            screenPoint: IntPoint,
            coordinate: FloatPoint,
            touchType: TouchType
        ) {
            getEventData()?.touch = EventDataTouch(mapView, screenPoint, coordinate, touchType)
            getEventData()?.states?.touchState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }

        // Targets are tried in the order of priority. The first target that has data, is visible
        // and accepts the gesture gets the event. The loop then stops. A target that does not
        // accept the gesture passes the event on to the next one.
        fun dispatchPendingEvents() {
            // 멀티 터치가 아니면 우선순위 순서대로 처음 처리되는 이벤트 하나만 전달한다.
            if (getTouchCount() >= 2) {
                // With two or more touches, all pending data is dropped and no listener is called.
                getEventData()?.reset()
                return
            }
            loop@ for (touchTarget in priority) {
                // No touch data means the event is treated as a single tap.
                val touchType = getEventData()?.touch?.touchType ?: TouchType.TOUCH_SINGLE_TAP
                when (touchTarget) {
                    TouchTarget.MARKER -> {
                        val eventMarker = getEventData()?.marker ?: continue@loop
                        // A marker that is missing or not visible passes the event on.
                        val marker = eventMarker.marker.takeIf { it?.isVisible == true } ?: continue@loop
                        val mapView = getKnMapView() as? KNMapView
                        activeRenderer()
                        when (touchType) {
                            TouchType.TOUCH_DOUBLE_TAP -> {
                                if (!marker.useDoubleTapped) {
                                    continue@loop
                                }
                                else {
                                    getKnMarkerEventListener()?.onDoubleTapped(mapView, marker)
                                    getEventData()?.reset()
                                }
                            }
                            TouchType.TOUCH_LONG_PRESS -> {
                                if (!marker.useLongPressed) {
                                    continue@loop
                                }
                                else {
                                    getKnMarkerEventListener()?.onLongPressed(mapView, marker)
                                    getEventData()?.reset()
                                }
                            }
                            else -> {
                                // On a single tap, a visible marker always ends the search, even
                                // if useSingleTapped is false and no listener is called. A callout
                                // tap (callType 0) ignores useSingleTapped.
                                if (eventMarker.callType == 0) {
                                    getKnMarkerEventListener()?.onCalloutBubbleSelected(mapView, marker)
                                }
                                else {
                                    if (marker.useSingleTapped) {
                                        getKnMarkerEventListener()?.onSingleTapped(mapView, marker)
                                    }
                                }
                                getEventData()?.reset()
                            }
                        }
                        break@loop
                    }
                    TouchTarget.USER_LOCATION -> {
                        val userLocation = getEventData()?.userLocation
                        val mapUserLocation = userLocation?.userLocation ?: continue@loop
                        // A hidden user location passes the event on to lower-priority targets.
                        if (!mapUserLocation.isVisible) {
                            continue@loop
                        }

                        val mapView = getKnMapView() as? KNMapView
                        activeRenderer()
                        val eventListener = mapUserLocation.eventListener
                        when (touchType) {
                            TouchType.TOUCH_DOUBLE_TAP -> {
                                if (!mapUserLocation.useDoubleTapped) {
                                    continue@loop
                                }
                                else {
                                    eventListener?.onDoubleTapped(mapView, mapUserLocation)
                                    getEventData()?.reset()
                                }
                            }
                            TouchType.TOUCH_LONG_PRESS -> {
                                if (!mapUserLocation.useLongPressed) {
                                    continue@loop
                                }
                                else {
                                    eventListener?.onLongPressed(mapView, mapUserLocation)
                                    getEventData()?.reset()
                                }
                            }
                            else -> {
                                // Unlike markers, a user location with single tap disabled passes
                                // the event on.
                                if (!mapUserLocation.useSingleTapped) {
                                    continue@loop
                                }
                                else {
                                    eventListener?.onSingleTapped(mapView, mapUserLocation)
                                    getEventData()?.reset()
                                }
                            }
                        }
                        break@loop
                    }
                    TouchTarget.POI -> {
                        val eventPOI = getEventData()?.poi ?: continue@loop
                        // POI events are delivered only while the POI properties exist and are
                        // visible. Each gesture also needs its own use flag set to true.
                        if (getPoiProperties()?.isVisible != true) {
                            continue@loop
                        }
                        else {
                            val mapView = getKnMapView() as? KNMapView
                            activeRenderer()
                            val eventListener = getPoiProperties()?.eventListener
                            when (touchType) {
                                TouchType.TOUCH_DOUBLE_TAP -> {
                                    if (getPoiProperties()?.useDoubleTapped != true) {
                                        continue@loop
                                    }
                                    else {
                                        eventListener?.onDoubleTapped(mapView, eventPOI.poiId, eventPOI.poiName, eventPOI.coordinate)
                                        getEventData()?.reset()
                                    }
                                }
                                TouchType.TOUCH_LONG_PRESS -> {
                                    if (getPoiProperties()?.useLongPressed != true) {
                                        continue@loop
                                    }
                                    else {
                                        eventListener?.onLongPressed(mapView, eventPOI.poiId, eventPOI.poiName, eventPOI.coordinate)
                                        getEventData()?.reset()
                                    }
                                }
                                else -> {
                                    if (getPoiProperties()?.useSingleTapped != true) {
                                        continue@loop
                                    }
                                    else {
                                        eventListener?.onSingleTapped(mapView, eventPOI.poiId, eventPOI.poiName, eventPOI.coordinate)
                                        getEventData()?.reset()
                                    }
                                }
                            }
                           break@loop
                        }
                    }
                    TouchTarget.ROUTE_LINE -> {
                        val eventRoute = getEventData()?.route ?: continue@loop
                        // Route events follow the same rules as POI events, using the route
                        // properties.
                        if (getRouteProperties()?.isVisible != true) {
                            continue@loop
                        }
                        else {
                            val mapView = getKnMapView() as? KNMapView
                            activeRenderer()
                            val eventListener = getRouteProperties()?.eventListener

                            when (touchType) {
                                TouchType.TOUCH_DOUBLE_TAP -> {
                                    if (getRouteProperties()?.useDoubleTapped != true) {
                                        continue@loop
                                    }
                                    else {
                                        eventListener?.onDoubleTapped(mapView, eventRoute.route, eventRoute.index)
                                        getEventData()?.reset()
                                    }
                                }
                                TouchType.TOUCH_LONG_PRESS -> {
                                    if (getRouteProperties()?.useLongPressed != true) {
                                        continue@loop
                                    }
                                    else {
                                        eventListener?.onLongPressed(mapView, eventRoute.route, eventRoute.index)
                                        getEventData()?.reset()
                                    }
                                }
                                else -> {
                                    if (getRouteProperties()?.useSingleTapped != true) {
                                        continue@loop
                                    }
                                    else {
                                        eventListener?.onSingleTapped(mapView, eventRoute.route, eventRoute.index)
                                        getEventData()?.reset()
                                    }
                                }
                            }
                           break@loop
                        }
                    }
                    // The last resort: any gesture is delivered to the map view listener, with no
                    // use flags checked.
                    TouchTarget.NORMAL_TOUCH -> {
                        val eventTouch = getEventData()?.touch ?: continue@loop

                        activeRenderer()
                        when (touchType) {
                            TouchType.TOUCH_DOUBLE_TAP -> {
                                getMapViewEventListener()?.onDoubleTapped(eventTouch.mapView, eventTouch.screenPoint, eventTouch.coordinate)
                            }
                            TouchType.TOUCH_LONG_PRESS -> {
                                getMapViewEventListener()?.onLongPressed(eventTouch.mapView, eventTouch.screenPoint, eventTouch.coordinate)
                            }
                            else -> {
                                getMapViewEventListener()?.onSingleTapped(eventTouch.mapView, eventTouch.screenPoint, eventTouch.coordinate)
                            }
                        }
                        getEventData()?.reset()
                        break@loop
                    }
                }
            }
            // Runs even when no target handled the event. Stale data and states are then not seen
            // by the next dispatch.
            getEventData()?.reset()
        }
    }

    private var logTag = ""

    private val mainHandler = Handler(Looper.getMainLooper())

    private val lastCamera = MapCamera()

    private val pendingCamera = MapCamera()

    private val cameraLiveData = MutableLiveData<MapCamera>()

    private val eventQueue = LinkedList<Any>()

    private var comparableRouteLink = mutableListOf<List<Long>>()

    private val maxDistance = 5000f
    /**
     * Unlike maxDistance, this pair is a var, so the range can be changed at run time.
     */
    private var zoomRange = Pair(0.16f, 5000f)
    private var eventData = EventData()

    private val context = knMapView.context

    private var mapView: KNBaseMapView = knMapView

    init {
        // Registered under this instance's hashCode, the same value used in both handler thread
        // names.
        KNSDK.getKnStylePublisher()?.register(this@KNMapControlManager, hashCode())
    }

    data class EventDataRoute(
        val route: KNRoute,
        val index: Int
    )
}
