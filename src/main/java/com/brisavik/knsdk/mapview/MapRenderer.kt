/*
 * Holds the state of a map renderer built on CameraFrustumAnimation: listeners, atomic flags,
 * caches for routes, parking lots and buildings, and the values that size the camera. A marker
 * proxy passes marker events to whichever observer is set when each event arrives. The
 * building-mode setter keeps the flat-mode flag and the building cache in line with the chosen
 * mode. updateLayout turns the zoom ratio and screen metrics into camera range values and picks
 * the active and fallback zoom bounds, which boundsFor then returns. Until updateLayout runs, both
 * bounds lists hold the defaults.
 */
package com.brisavik.knsdk.mapview

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import com.brisavik.knsdk.KNBaseSDK
import com.brisavik.knsdk.animation2.MemoryBudget
import com.brisavik.knsdk.audio.RectCache
import com.brisavik.knsdk.camera2.MeshOverlapChecker
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.common.util.PointProjector
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.geometry.LabelClickListener
import com.brisavik.knsdk.geometry.RouteClickListener
import com.brisavik.knsdk.geometry.RouteSessionListener
import com.brisavik.knsdk.geometry.UserLocationClickListener
import com.brisavik.knsdk.map.knmaploader.parking.idl.KNMapParkingLotReceiver
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLot
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMarkerActionObserver
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.converter.KNRouteColorToGLCode
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

open class MapRenderer internal constructor(
    ctX: Context,
    distance: Float,
    dipUtils: DisplayMetricsHelper
) : CameraFrustumAnimation(distance, dipUtils) {

    var frameCount = 0
    var lastFrameTime: Long = 0L
    var ready: Boolean = false
    var updateInterval: Long = 0L
    var frozen: Boolean = false
    var labelClickListener: LabelClickListener? = null
    var timestamp: Long = 0L
    var userLocationClickListener: UserLocationClickListener? = null
    var initialized: Boolean = false
    var routeClickListener: RouteClickListener? = null
    var routeSessionListener: RouteSessionListener? = null
    var displayLevel: Int = 0
    var pollInterval: Long = 0L
    var layerCount: Int = 0
    var routePoints: List<FloatPoint>? = null
    var parkingReceiver: KNMapParkingLotReceiver? = null
    var logCallback: ((String) -> Unit)? = null
    var lastLabel: String? = null
    var zoomDistance: Float = 0.0f
    var lastUpdateTime: Long = 0L
    var needsUpdate: Boolean = false
    var handler: Handler? = null
    var markerObserver: KNMarkerActionObserver? = null

    val context: Context = ctX
    val markerList = ArrayList<Any>()
    /**
     * Two colors parsed from fixed hex strings, each converted once by glToCode2 at construction
     * and kept together as one pair.
     */
    private val colorPair: kotlin.Pair<FloatArray, FloatArray> =
        (KNRouteColorToGLCode.glToCode2(Color.parseColor("#F3F2F0")) to KNRouteColorToGLCode.glToCode2(Color.parseColor("#383C44")))
    private val defaultDelay: Long = 33
    val moving = AtomicBoolean(false)
    /**
     * 400 when dipUtils reports a phone, otherwise 950; it is computed once at construction and
     * never changes afterwards.
     */
    val animationDuration: Int = if (dipUtils.isPhoneDetected()) 400 else 950
    val markerRadius: Float = 40.0f
    /**
     * About 16.67, the milliseconds in one frame at 60 frames per second.
     */
    val frameDelta: Float = 1000.0f / 60.0f
    var animationInterval: Float = 133.33334f
    val enabled = AtomicBoolean(true)
    val routeStore = MeshOverlapChecker
    val visibleIds = ArrayList<Int>(1)
    val viewBounds: MBR = MBR(IntPoint(0, 0), IntPoint(0, 0))
    val rendering = AtomicBoolean(false)
    val loading = AtomicBoolean(false)
    val needsRedraw = AtomicBoolean(false)
    val animating = AtomicBoolean(false)
    var rectCache: RectCache? = RectCache()
    val dirty = AtomicBoolean(false)
    private val buildingCache = LinkedHashMap<Any, Any>()
    private val flatMode = AtomicBoolean(false)

    // Leaving 3D mode switches to flat rendering; returning to 3D drops the cached buildings.
    var buildingMode: KNBaseSDK.BuildingMode = KNBaseSDK.BuildingMode.THREE_DIMENSION
        set(value) {
            // Assigning the mode that is already set skips both branches, so the cache survives;
            // the backing field is still written.
            if (field != value) {
                if (value == KNBaseSDK.BuildingMode.THREE_DIMENSION) {
                    flatMode.set(false)
                    buildingCache.clear()
                } else {
                    // Any mode other than THREE_DIMENSION only sets flatMode and keeps the cache,
                    // so cached buildings stay until 3D is chosen again.
                    flatMode.set(true)
                }
            }
            field = value
        }
    private val maxZoom: Int = 4
    private val minZoom: Int = 3
    private val baseZoom: Int = 1

    init {
        if (dipUtils.multiplyMargin != 0.0f) {
            MemoryBudget.maxMemoryUnits
        }
        PointProjector()
        PointProjector()
    }

    private val labelBuffer = PointProjector()
    private var baseSize: Float = 62.856.toFloat()
    private var scaleFactor: Float = if (dipUtils.marginDisabled) 2.5f else 2.0f
    /**
     * One pair whose values depend on the margin settings: multiplyMargin 1.0 with marginDisabled
     * gives (5.55, 0.475), multiplyMargin 1.0 without it gives (5.0, 0.425), and any other
     * multiplyMargin gives (6.5, 0.5).
     */
    private val defaultBounds = listOf(
        kotlin.Pair(
            if (dipUtils.multiplyMargin == 1.0f) {
                if (dipUtils.marginDisabled) 5.55f else 5.0f
            } else {
                6.5f
            },
            if (dipUtils.multiplyMargin == 1.0f) {
                if (dipUtils.marginDisabled) 0.475f else 0.425f
            } else {
                0.5f
            }
        )
    )
    val lineWidth = 1.25.toFloat()
    /**
     * An empty list means no override. updateLayout then uses defaultBounds for activeBounds, and
     * it leaves boundsFallback as it is when pendingBoundsFallback is empty.
     */
    private var pendingBounds: List<kotlin.Pair<Float, Float>> = emptyList()
    var activeBounds: List<kotlin.Pair<Float, Float>> = defaultBounds
    private var pendingBoundsFallback: List<kotlin.Pair<Float, Float>> = emptyList()
    private var boundsFallback: List<kotlin.Pair<Float, Float>> = defaultBounds

    init {
        FloatPoint(0.0f, 0.0f)
    }

    /**
     * With marginDisabled false this is dpToPx(62.856 × 2.0) = dpToPx(125.712), and with it true
     * dpToPx(157.14); updateLayout later recomputes the same value.
     */
    internal var screenSize: Float = dipUtils.dpToPx(baseSize * scaleFactor)
    internal val markerScale: Float = 3.0f
    internal val thickness: Float = 2.5f
    val markerReady = AtomicBoolean(false)
    val zoomChanged = AtomicBoolean(false)
    val trafficReady = AtomicBoolean(false)
    /**
     * Seven flags in each array, all false at the start.
     */
    val routeFlags = Array(7) { AtomicBoolean(false) }
    val altRouteFlags = Array(7) { AtomicBoolean(false) }
    val pinned = AtomicBoolean(false)

    init {
        AtomicBoolean(true)
    }

    var routeCache: ConcurrentHashMap<Long, kotlin.Pair<Array<String>, kotlin.Pair<FloatPoint, List<FloatPoint>>>>? = ConcurrentHashMap()
    var center: FloatPoint = FloatPoint()
    val cameraMoving = AtomicBoolean(false)
    var tag: String = "nothings".intern()
    val parkingLots = ConcurrentHashMap<Int, KNMapParkingLot>()
    private val enabledFlag = AtomicBoolean(true)
    private val hidden = AtomicBoolean(true)
    var selectedIndex: Int = -1
    init {
        frameIndex = -99
    }
    val counter = AtomicInteger(-1)
    val timestamps = HashMap<Int, Long>()
    val indexMap = HashMap<Int, Int>()
    val pendingMarkers = ArrayList<Any>()
    /**
     * The name includes this instance's hashCode, so each renderer's thread has its own name. The
     * thread is only constructed here and does not run until it is started.
     */
    var analyzerThread: HandlerThread? = HandlerThread("analyzer_handler_" + hashCode())

    // Forwards marker events to the currently registered observer, if any.
    var markerProxy: KNMarkerActionObserver? = object : KNMarkerActionObserver {
        // Each event reads markerObserver when it arrives, so changing the observer takes effect
        // without replacing this proxy; while the observer is null, events are dropped.
        override fun finishMoveMarker(marker: KNMapMarker) {
            markerObserver?.finishMoveMarker(marker)
        }

        override fun onClick(marker: KNMapMarker, isMega: Boolean) {
            markerObserver?.onClick(marker, isMega)
        }

        override fun onMissClick() {
            markerObserver?.onMissClick()
        }
    }

    // The zoom ratio and the camera range that updateLayout works out from it and the screen.
    var ratio = 1.0f
    var ratioFactor = 1.0f
    private val baseFactor get() = baseSize
    private val sizeFactor get() = scaleFactor
    var scaledSize = 0f
    var densityRatio = 1f
    var clampedSize = 0f
    var maxScreenSide = 0f
    var sideOffset = 0f
    var rangeSize = 0f
    var defaultRangeSize = 0f
    var effectiveRange = 0f
    var rangeMultiplier = 1f

    // Recomputes the camera range and the zoom bounds from the current ratio and screen metrics.
    fun updateLayout() {
        // Ratios up to 0.8 give 2 − ratio (0.5 → 1.5), and higher ratios give 1.8 × ratio (1.0 →
        // 1.8). The factor jumps at the boundary: 0.8 gives 1.2, while 0.81 gives about 1.46.
        ratioFactor = if (ratio - 0.8f <= 0.0f) 2.0f - ratio else 1.8f * ratio
        // With the default sizes and ratio 1.0: 62.856 × 2.0 × 1.0 = 125.712, or 157.14 with
        // marginDisabled.
        scaledSize = baseFactor * sizeFactor * ratio
        val size = scaledSize
        val densityInverse = 3.0f / dipUtils.density
        densityRatio = densityInverse
        // The density factor can only shrink the size: density 2 gives 1.5, which is capped at 1,
        // so clampedSize equals size; density 3.5 gives about 0.857, which scales the size down.
        clampedSize = size * (if (densityInverse > 1.0f) 1.0f else densityInverse)
        min(dipUtils.screenWidth, dipUtils.screenHeight)
        maxScreenSide = max(dipUtils.screenWidth, dipUtils.screenHeight)
        sideOffset = 1.0f
        // density cancels out here, leaving (round(scaledDensity) + 1) × ratioFactor;
        // scaledDensity 3.0 at ratio 1.0 gives (3 + 1) × 1.8 = 7.2.
        val length = ((dipUtils.density * dipUtils.displayMetrics.scaledDensity / dipUtils.density).roundToInt() + sideOffset) * ratioFactor * 1.0f
        // The longer screen side times length, converted to dp; a 2400 px side with length 7.2
        // gives pxToDp(17280).
        val range = dipUtils.pxToDp(maxScreenSide * length)
        rangeSize = range
        defaultRangeSize = range
        // The only range value scaled by clampedSize and rangeMultiplier; rangeSize and
        // defaultRangeSize keep the unscaled range.
        effectiveRange = range * clampedSize * rangeMultiplier
        activeBounds = if (pendingBounds.isNotEmpty()) pendingBounds else defaultBounds
        boundsFallback = if (pendingBoundsFallback.isNotEmpty()) pendingBoundsFallback else boundsFallback
        // These restore the values the constructor sets, so screenSize comes out the same as at
        // construction for the same marginDisabled.
        baseSize = 62.856f
        scaleFactor = if (dipUtils.marginDisabled) 2.5f else 2.0f
        screenSize = dipUtils.dpToPx(scaleFactor * 62.856f)
    }

    /**
     * true returns the bounds last chosen for activeBounds, false the fallback list; both hold
     * defaultBounds until updateLayout picks overrides.
     */
    fun boundsFor(useActive: Boolean): List<kotlin.Pair<Float, Float>> {
        if (useActive) {
            return activeBounds
        }
        return boundsFallback
    }
}
