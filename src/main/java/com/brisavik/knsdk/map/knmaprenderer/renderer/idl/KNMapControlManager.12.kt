package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.opengl.GLSurfaceView
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.KN_DEBUG_MODE
import com.brisavik.knsdk.animation2.CameraAnimator
import com.brisavik.knsdk.atomic.AtomicIntBox
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.DebugFlags
import com.brisavik.knsdk.geometry.LabelClickListener
import com.brisavik.knsdk.geometry.MapEventListener
import com.brisavik.knsdk.geometry.RouteClickListener
import com.brisavik.knsdk.geometry.UserLocationClickListener
import com.brisavik.knsdk.map.knmaploader.parking.settings.KNMapParkingLotProperties
import com.brisavik.knsdk.map.knmaprenderer.objects.KNCarCanvas
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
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
import com.brisavik.knsdk.mapview.EglSurfaceRenderer
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.style.RenderUpdateListener
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

class KNMapControlManager(
    context: Context,
    surfaceManager: EglSurfaceRenderer,
    width: Float,
    height: Float,
    isCarApp: Boolean
) : KNMapViewApi, KNCameraUpdateAnimationObserver, KNRouteThemeStateObserver,
    AnimationListener, RenderUpdateListener {
    var cameraMoving = false
    var visibleTraffic = false
    /**
     * The tag carries the construction time to the minute, in the default locale.
     */
    private val tag = "localLog_" + SimpleDateFormat("yy.MM.dd HH:mm", Locale.getDefault()).format(Date(System.currentTimeMillis()))
    private val maxRetryCount = 45

    // handler update rendering
    private var renderUpdateHandler: Handler?
    private var renderUpdateThread: HandlerThread

    init {
        // The hashCode suffix gives each instance's thread a distinct name.
        val thread = HandlerThread("render_update_handler_".plus(hashCode()))
        thread.start()
        // Keeps requesting renders until the update completes or the retry limit is reached
        renderUpdateHandler = object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                try {
                    // Renders are only pumped in RENDERMODE_WHEN_DIRTY. In continuous mode the
                    // surface redraws by itself, so the message is dropped.
                    if (knMapView?.renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                        val renderer = this@KNMapControlManager.surfaceManager ?: return
                        val renderMode = renderer.renderThread?.let {
                            // The mode is read under glLock so it is not read while the GL thread
                            // is changing it.
                            synchronized(EglSurfaceRenderer.glLock) { it.renderMode }
                        } ?: 1
                        if (renderMode != GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                            return
                        }
                    }

                    when (knMapView) {
                        null -> {
                            this@KNMapControlManager.surfaceManager?.requestRender()
                        }
                        else -> {
                            knMapView?.requestRender()
                        }
                    }
                    // The retry ceiling is the larger of the message's Int payload and
                    // maxRetryCount, so a caller can raise it but never lower it. A payload of 100
                    // allows 100 passes; 10 or a non-Int payload gives 45.
                    val max = maxOf(msg.obj as? Int ?: maxRetryCount, maxRetryCount)
                    // If completeUpdate is already true, this message produces one render and
                    // schedules nothing more.
                    if (!completeUpdate) {
                        retryCount++
                        if (retryCount < max) {
                            // Passes run about 14 ms apart, so the default 45 passes keep frames
                            // coming for roughly 630 ms.
                            renderUpdateHandler?.sendEmptyMessageDelayed(0, 14)
                        } else {
                            // When the ceiling is hit, the update is forced to complete and the
                            // counter returns to zero, so the next round starts from a fresh
                            // count.
                            completeUpdate = true
                            retryCount = 0
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }
        // The handler above is bound to this thread's looper and is already running when the
        // thread is stored.
        renderUpdateThread = thread
    }

    /**
     * The user location starts hidden, with its guide line off. Its render update requests come
     * back to this manager.
     */
    private val userLocation = KNMapUserLocation().apply {
        priority = Int.MAX_VALUE
        isVisible = false
        visibleGuideLine = false
        renderUpdateCommand = this@KNMapControlManager
    }

    val minScale = AtomicIntBox(309840f)
    val maxScale = AtomicIntBox(552483f)
    private var coordinate = FloatPoint(309840f, 552483f)
    private var flingEventDestCoordinate = FloatPoint(0f, 0f)
    private val busyFlag = AtomicBoolean(false)
    var anchor = FloatPoint(0.5f, 0.5f)
        private set
    val bearingBits = AtomicIntBox(0f)
    private val tiltBits = AtomicIntBox(0f)
    private val zoomBits = AtomicIntBox(1f)
    private var zoom = 1f
    var visibleBuilding = true
    /**
     * Chosen once at construction from displayType and night. Later changes to those values do not
     * replace this theme.
     */
    var mapTheme: KNMapTheme = run {
        if (displayType == KNDisplayType.KNDisplayType_DRIVE) {
            if (night) {
                KNMapTheme.driveNight()
            } else {
                KNMapTheme.driveDay()
            }
        } else {
            if (night) {
                KNMapTheme.searchNight()
            } else {
                KNMapTheme.searchDay()
            }
        }
    }.apply {
        dummy = true
    }
    /**
     * This starting theme is replaced whenever onRouteThemeChanged is called.
     */
    var routeTheme: KNMapRouteTheme = if (!visibleTraffic) {
        if (night) KNMapRouteTheme.Companion.driveNight().apply { dummy = true }
        else KNMapRouteTheme.Companion.driveDay().apply { dummy = true }
    } else {
        if (night) KNMapRouteTheme.Companion.trafficNight().apply { dummy = true }
        else KNMapRouteTheme.Companion.trafficDay().apply { dummy = true }
    }
        internal set
    private var useTiltGesture = true
    private var useZoomGesture = true;
    private var useBearingGesture = true;
    private var usePanningGesture = true;
    private var usePanningGestureOnZoom = true;

    /**
     * No parking-lot properties are created while a configuration exists but is not ready. With no
     * configuration at all, they are created.
     */
    private var parkingLotProperties: KNMapParkingLotProperties? = KNSDK.configuration.let { config ->
        if (config != null && !config.isReady()) null else KNMapParkingLotProperties(this)
    }

    /**
     * The circle queue and debugEvents exist only in debug mode. Otherwise they are null.
     */
    protected var circleQueue: Queue<KNMapCircle>? = if (!KN_DEBUG_MODE()) null else LinkedList<KNMapCircle>()
    val debugEvents: LinkedList<Any>? = if (!KN_DEBUG_MODE()) null else LinkedList<Any>()
    private var lastDrawMbr = MBR(IntPoint(), IntPoint())
    /**
     * The handler below is bound to this thread's looper, so the thread has to be started here
     * first.
     */
    private var syncCameraThread: HandlerThread? = HandlerThread("sync_camera_handler_thread[${hashCode()}]").apply {
        start()
    }
    private var syncCameraHandler: Handler = object : Handler(syncCameraThread!!.looper) {
        // Tracks alternate calls within one camera move: the first, third and later odd-numbered
        // moves pass true to moveCamera.
        var toggleCount = 0
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    (msg.obj as? Pair<*, *>)?.let {
                        moveCamera(
                            it.first as? MapCamera,
                            it.second as? KNMapCameraUpdate,
                            (toggleCount % 2 == 0)
                        )
                    }
                    toggleCount++
                }
                // Finishing a move clears cameraMoving and restarts the toggle, so the next move
                // again begins with true.
                1 -> {
                    onMoveFinish(msg.obj as? KNMapCameraUpdate)
                    cameraMoving = false
                    toggleCount = 0
                }
                2 -> {
                    knAnimateCamera.finishListener?.onFinish()
                }
            }
        }
    }

    private val cameraCallback: OnKNMoveCameraListener = object : OnKNMoveCameraListener {
        override fun onMoveFinish() {
            // The drawn MBR is recorded before the delayed callback runs, so that callback sees
            // the bounds of the finished move.
            lastDrawMbr = mapDrawMbr
            callbackDelay?.onMoveFinish()
        }
    }

    private val markerActionObserver: KNMarkerActionObserver = object : KNMarkerActionObserver {
        override fun finishMoveMarker(marker: KNMapMarker) {
            // Markers with no markerObject get no animation-end callback. The callback also fires
            // only when the view is a KNMapView or is absent.
            if (marker.markerObject != null && (knMapView is KNMapView || knMapView == null)) {
                knMarkerEventListener?.onMarkerAnimateEnded(knMapView as? KNMapView, marker)
            }
        }

        override fun onClick(marker: KNMapMarker, isInfoWindowClicked: Boolean) {
            if (knMapView is KNMapView || knMapView == null) {
                // The info-window flag becomes callType 0 and a marker-body hit becomes 1,
                // matching the check in dispatchPendingEvents.
                priorityClickListener.onMarkerClick(knMapView as? KNMapView, marker, if (isInfoWindowClicked) 0 else 1)
            }
        }

        // A miss still marks this target as RECEIVING, so the pending dispatch can go ahead
        // without marker data.
        override fun onMissClick() {
            eventData?.states?.let {
                it.markerState = EventData.StateType.RECEIVING
                postPendingEventUpdate()
            }
        }
    }

    private val userLocationClickObserver: UserLocationClickListener =
        object : UserLocationClickListener {
            override fun onUserLocationClick(userLocation: KNMapUserLocation) {
                priorityClickListener.onUserLocationClick(
                    knMapView as? KNMapView,
                    userLocation,
                )
            }

            override fun onMissClick() {
                eventData?.states?.userLocationState = EventData.StateType.RECEIVING
                postPendingEventUpdate()
            }
        }

    private val poiClickObserver: LabelClickListener = object : LabelClickListener {
        override fun onPoiClick(
            id: Long,
            name: Array<String>?,
            coordinate: FloatPoint
        ) {
            priorityClickListener.onPoiClick(id, name, coordinate)
        }

        override fun onMissClick() {
            eventData?.states?.poiState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }
    }

    private val routeClickObserver: RouteClickListener = object : RouteClickListener {
        override fun onRouteClick(
            route: KNRoute,
            index: Int
        ) {
            priorityClickListener.onRouteClick(route, index)
        }

        override fun onMissClick() {
            eventData?.states?.routeState = EventData.StateType.RECEIVING
            postPendingEventUpdate()
        }

    }

    private val poiPropertiesObserver: KNMapPOIProperties.PoiPropertiesObserver = object : KNMapPOIProperties.PoiPropertiesObserver {
        override fun onPoiVisibleChanged(visible: Boolean) {
            // POI visibility is copied into the renderer's wireframeEnabled. Nothing happens when
            // no renderer is active.
            activeRenderer()?.apply {
                wireframeEnabled = visible
            } ?: return
        }
    }

    private val routePropertiesObserver = object : KNMapRouteProperties.RoutePropertiesObserver {
        override fun onRouteVisibleChanged(visible: Boolean) {
            routeProperties?.theme?.apply {
                this.visibleRoute = visible
            } ?: return
        }

        override fun onRouteArrowVisibleChanged(visible: Boolean) {
            routeProperties?.theme?.apply {
                this.visibleRGArrow = visible
            } ?: return
        }

        override fun onRouteTrafficChanged(visible: Boolean) {
            activeRenderer()?.run {
                // The traffic flag is stored as the route repository's pendingBounds.
                routeRepository.pendingBounds = visible
            }
        }

        override fun onRouteThemeChanged(theme: KNMapRouteTheme) {
            routeTheme = theme
        }
    }


    private var multiWindowEnter = AtomicBoolean(false)

    private var lastTouchType = TouchType.TOUCH_IDLE
    private var upToTouchType = TouchType.TOUCH_IDLE
    private var upToDoubleTapTouchType = TouchType.TOUCH_IDLE

    /**
     * -1 marks a view that has not been sized yet. The constructor overwrites both values.
     */
    private var viewWidth = -1f
    private var viewHeight = -1f

    internal var knAnimateCamera = CameraAnimator(this@KNMapControlManager)

    /**
     * Equality and hashing use only route and index. For example, hashCode is 31 *
     * route.hashCode() + index.
     */
    class EventDataRoute(val route: KNRoute, val index: Int) {
        override fun equals(other: Any?): Boolean {
            return when {
                (this === other) -> true
                (other !is EventDataRoute) -> false
                (route != other.route) -> false
                (index != other.index) -> false
                else -> true
            }
        }

        override fun hashCode(): Int {
            var result = route.hashCode()
            result = 31 * result + index.hashCode()
            return result
        }

        override fun toString(): String {
            return "EventDataRoute(route=$route, index=$index)"
        }
    }

    /**
     * value is only a constructor argument, not a property. Each entry's ordinal equals its value.
     */
    enum class TouchTarget(value: Int) {
        MARKER(0),
        USER_LOCATION(1),
        POI(2),
        ROUTE_LINE(3),
        NORMAL_TOUCH(4)
    }

    /**
     * Each click stores only the latest event of its kind and marks it RECEIVING. A later event of
     * the same kind replaces the earlier one before dispatch.
     */
    private val animationController =
        object : MapEventListener {
            override fun onMarkerClick(
                view: KNMapView?,
                marker: KNMapMarker?,
                callType: Int
            ) {
                eventData?.marker = EventDataMarker(view, marker, callType)
                eventData?.states?.markerState = EventData.StateType.RECEIVING
                postPendingEventUpdate()
            }

            override fun onUserLocationClick(
                view: KNMapView?,
                userLocation: KNMapUserLocation?
            ) {
                eventData?.userLocation = EventDataUserLocation(view, userLocation)
                eventData?.states?.userLocationState = EventData.StateType.RECEIVING
                postPendingEventUpdate()
            }

            override fun onPoiClick(
                id: Long,
                name: Array<String>?,
                coordinate: FloatPoint
            ) {
                eventData?.poi = EventDataPOI(id, name, coordinate)
                eventData?.states?.poiState = EventData.StateType.RECEIVING
                postPendingEventUpdate()
            }

            override fun onRouteClick(
                route: KNRoute,
                index: Int
            ) {
                eventData?.route = EventDataRoute(route, index)
                eventData?.states?.routeState = EventData.StateType.RECEIVING
                postPendingEventUpdate()
            }

            override fun onMapTouch(
                view: KNMapView?,
                screenPoint: IntPoint,
                coordinate: FloatPoint,
                touchType: TouchType
            ) {
                eventData?.touch = EventDataTouch(view, screenPoint, coordinate, touchType)
                eventData?.states?.touchState = EventData.StateType.RECEIVING
                postPendingEventUpdate()
            }

            // Delivers the pending touch to the first target, in priority order, that handles it
            fun dispatchPendingEvents() {
                // Only touches made with fewer than two fingers are delivered. In every other case
                // the pending data is cleared without any callback.
                if (touchCount < 2) {
                    // Targets are tried in priority order. A `continue` hands the event to the
                    // next target when this one has no data or has not opted in. The first target
                    // that handles it resets eventData and stops the loop.
                    for (target in priority) {
                        // With no touch recorded, the event is treated as a single tap.
                        val touchType = eventData?.touch?.touchType ?: TouchType.TOUCH_SINGLE_TAP

                        when (target) {
                            TouchTarget.MARKER -> {
                                val markerInfo = eventData?.marker ?: continue
                                if (markerInfo.marker?.isVisible != true) continue
                                val view = knMapView as? KNMapView
                                activeRenderer()
                                when (touchType) {
                                    TouchType.TOUCH_DOUBLE_TAP -> {
                                        if (!markerInfo.marker.useDoubleTapped) continue
                                        knMarkerEventListener?.onDoubleTapped(
                                            view,
                                            markerInfo.marker
                                        )
                                        eventData?.reset()
                                    }

                                    TouchType.TOUCH_LONG_PRESS -> {
                                        if (!markerInfo.marker.useLongPressed) continue
                                        knMarkerEventListener?.onLongPressed(
                                            view,
                                            markerInfo.marker
                                        )
                                        eventData?.reset()
                                    }

                                    else -> {
                                        // A callType of 0 means the info window was hit, and it
                                        // goes to onCalloutBubbleSelected even if useSingleTapped
                                        // is off.
                                        if (markerInfo.callType == 0) {
                                            knMarkerEventListener?.onCalloutBubbleSelected(
                                                view,
                                                markerInfo.marker
                                            )
                                        } else if (markerInfo.marker.useSingleTapped) {
                                            knMarkerEventListener?.onSingleTapped(
                                                view,
                                                markerInfo.marker
                                            )
                                        }
                                        // This reset also runs when useSingleTapped is off, so a
                                        // single tap on a visible marker never reaches a
                                        // lower-priority target.
                                        eventData?.reset()
                                    }
                                }
                            }

                            TouchTarget.USER_LOCATION -> {
                                val info = eventData?.userLocation ?: continue
                                val location = info.userLocation
                                if (location?.isVisible != true) continue
                                val view = knMapView as? KNMapView
                                activeRenderer()
                                val listener = location.eventListener
                                when (touchType) {
                                    TouchType.TOUCH_DOUBLE_TAP -> {
                                        if (!location.useDoubleTapped) continue
                                        listener?.onDoubleTapped(view, location)
                                        eventData?.reset()
                                    }

                                    TouchType.TOUCH_LONG_PRESS -> {
                                        if (!location.useLongPressed) continue
                                        listener?.onLongPressed(view, location)
                                        eventData?.reset()
                                    }

                                    else -> {
                                        if (!location.useSingleTapped) continue
                                        listener?.onSingleTapped(view, location)
                                        eventData?.reset()
                                    }
                                }
                            }

                            TouchTarget.POI -> {
                                val poiInfo = eventData?.poi ?: continue
                                if (poiProperties?.isVisible != true) continue

                                val view = knMapView as? KNMapView
                                activeRenderer()
                                val listener = poiProperties?.eventListener

                                when (touchType) {
                                    TouchType.TOUCH_DOUBLE_TAP -> {
                                        if (poiProperties?.useDoubleTapped != true) continue
                                        listener?.onDoubleTapped(
                                            view,
                                            poiInfo.poiId,
                                            poiInfo.poiName,
                                            poiInfo.coordinate
                                        )
                                        eventData?.reset()
                                    }

                                    TouchType.TOUCH_LONG_PRESS -> {
                                        if (poiProperties?.useLongPressed != true) continue
                                        listener?.onLongPressed(
                                            view,
                                            poiInfo.poiId,
                                            poiInfo.poiName,
                                            poiInfo.coordinate
                                        )
                                        eventData?.reset()
                                    }

                                    else -> {
                                        if (poiProperties?.useSingleTapped != true) continue
                                        listener?.onSingleTapped(
                                            view,
                                            poiInfo.poiId,
                                            poiInfo.poiName,
                                            poiInfo.coordinate
                                        )
                                        eventData?.reset()
                                    }
                                }
                            }

                            TouchTarget.ROUTE_LINE -> {
                                val routeInfo = eventData?.route ?: continue
                                if (routeProperties?.isVisible != true) continue

                                val view = knMapView as? KNMapView
                                activeRenderer()
                                val listener = routeProperties?.eventListener

                                when (touchType) {
                                    TouchType.TOUCH_DOUBLE_TAP -> {
                                        if (routeProperties?.useDoubleTapped != true) continue
                                        listener?.onDoubleTapped(
                                            view,
                                            routeInfo.route,
                                            routeInfo.index
                                        )
                                        eventData?.reset()
                                    }

                                    TouchType.TOUCH_LONG_PRESS -> {
                                        if (routeProperties?.useLongPressed != true) continue
                                        listener?.onLongPressed(
                                            view,
                                            routeInfo.route,
                                            routeInfo.index
                                        )
                                        eventData?.reset()
                                    }

                                    else -> {
                                        if (routeProperties?.useSingleTapped != true) continue
                                        listener?.onSingleTapped(
                                            view,
                                            routeInfo.route,
                                            routeInfo.index
                                        )
                                        eventData?.reset()
                                    }
                                }
                            }

                            // Plain map touches need no opt-in flag. Any recorded touch is
                            // delivered here.
                            TouchTarget.NORMAL_TOUCH -> {
                                val touchInfo =
                                    eventData?.touch ?: continue
                                activeRenderer()
                                when (touchType) {
                                    TouchType.TOUCH_DOUBLE_TAP -> mapViewEventListener?.onDoubleTapped(
                                        touchInfo.mapView,
                                        touchInfo.screenPoint,
                                        touchInfo.coordinate
                                    )

                                    TouchType.TOUCH_LONG_PRESS -> mapViewEventListener?.onLongPressed(
                                        touchInfo.mapView,
                                        touchInfo.screenPoint,
                                        touchInfo.coordinate
                                    )

                                    else -> mapViewEventListener?.onSingleTapped(
                                        touchInfo.mapView,
                                        touchInfo.screenPoint,
                                        touchInfo.coordinate
                                    )
                                }
                                eventData?.reset()
                            }
                        }
                        break
                    }
                    // Reached after a handled target or after every target declined. Either way,
                    // no stale data remains for the next event.
                    eventData?.reset()
                    return
                }
                eventData?.reset()
            }

        }
    protected var logTag = ""

    private val mainHandler = Handler(Looper.getMainLooper())
    val camera = MapCamera()
    val cameraOnStartMotion = MapCamera()
    protected val cameraLiveData = MutableLiveData<MapCamera>()
    private val eventQueue = LinkedList<Any>()
    private var comparableRouteLink: List<List<Long>> = ArrayList()
    private val maxDistance = 5000f
    /**
     * The zoom limits are 0.16 to 5000.
     */
    private var zoomRange: Pair<Float, Float> = Pair(0.16f, 5000.0f)
    private val lockTargetUpdateForReport : AtomicBoolean = AtomicBoolean(false)
    internal var eventData: EventData? = EventData()
    private val context: Context
    internal var surfaceManager: EglSurfaceRenderer?

    init {
        this.context = context
        this.surfaceManager = surfaceManager
        // A car app attaches the surface callback and starts rendering from here, because nothing
        // else drives it.
        if (isCarApp) {
            attachSurfaceCallback()
            resumeRendering()
            if (DebugFlags.isEnabled()) {
                // In debug builds a hidden 250 x 250 car canvas and a white serif paint are
                // installed.
                surfaceManager.renderer?.setCarCanvas(KNCarCanvas(250, 250, true).also {
                    it.isVisible = false
                })

                surfaceManager.renderer?.setPaint(Paint().apply {
                    typeface = Typeface.SERIF
                    textSize = localDipUtils.voFloat() * 15f
                    color = Color.WHITE
                    isAntiAlias = true
                })
            }
        }
        // The size is stored before initSurfaceHelper runs.
        this@KNMapControlManager.viewWidth = width
        this@KNMapControlManager.viewHeight = height
        surfaceManager.initSurfaceHelper(context, isCarApp)
        // Registered with this instance's hashCode as the key. When no publisher exists, no style
        // updates arrive.
        KNSDK.knStylePublisher?.run {
            register(this@KNMapControlManager, this@KNMapControlManager.hashCode())
        }
        // The animation observer is attached only if a renderer is already active when the
        // constructor runs.
        activeRenderer()?.apply {
            setAnimationObserver(this@KNMapControlManager)
        }
    }

}
