/*
 * Keeps the state for drawing direction arrows along a normal and an alternative route, and
 * schedules the background work that rebuilds them. Most state comes in normal/alternative pairs,
 * and the get* methods pick one by an isAlter flag. The constructor decodes five arrow and tail
 * textures; initRenderer must then run once to fill the quad buffers and corner transforms and to
 * start two handler threads, one that starts the pending arrow job and one that receives draw
 * indices. updateRoute checks whether the scale text, the link under the current location or the
 * redraw and dirty flags changed, stores the new route index, creates a lazy background job and
 * posts a delayed message so arrowHandler starts it. The companion builders turn a point list into
 * triangle vertices of four floats each, and group indoor link indices by node name.
 */
package com.brisavik.knsdk.animation2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.util.SparseArray
import com.brisavik.knsdk.R
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.geometry.isDrawableLink
import com.brisavik.knsdk.geometry.routeActor
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.map.knmapview.options.KNRouteColor
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapCircle
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.converter.KNRouteColorToGLCode
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.routecolor.RouteColorSet
import com.brisavik.knsdk.state2.MapSettings
import com.brisavik.knsdk.texture.BitmapTexture
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteSource
import java.math.RoundingMode
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.text.DecimalFormat
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.atan2
import kotlin.math.sqrt
import kotlin.math.tan
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class RouteArrowRenderer(absRenderer: AbstractMapRenderer) {
    /**
     * Supplies the context for texture loading, night mode, camera scale and zoom limits, marker
     * scale and thickness, animation state and the floor and label lookups used by getDrawIndex.
     */
    val renderer: AbstractMapRenderer = absRenderer
    val indoorIndexMap = HashMap<String, HashMap<String, SparseArray<Int>>>()
    val indexRangeMap = HashMap<String, HashMap<String, IntRange>>()
    val indexPairMap = HashMap<String, HashMap<String, List<ConcurrentHashMap<Int, List<Pair<Int, Int>>>>>>()
    val normalVertexMap = HashMap<String, HashMap<String, ArrayList<FloatArray>>>()
    val alterVertexMap = HashMap<String, HashMap<String, ArrayList<FloatArray>>>()

    /**
     * Shared formatter; updateRoute switches it to RoundingMode.DOWN before use, so a scale of
     * 1500.789 becomes "1500.78" and scale changes under 0.01 never cause a rebuild by themselves.
     */
    val decimalFormat = DecimalFormat("#.##")

    /**
     * Set by initRenderer to whether the device runs SDK level 30 or later; true until then.
     */
    var isApi30Plus: Boolean = true
    var showNormalArrow: Boolean = true
    var showAlterArrow: Boolean = true

    val routes = ArrayList<KNRoute>()
    val routeVertices = ArrayList<FloatArray>()
    val borderVertices = HashMap<Int, ArrayList<FloatArray>>()
    val alterRoutes = ArrayList<KNRoute>()

    /**
     * Same shape as buildIndoorIndexMap's result: via-node name, then start-node name, then an
     * index range.
     */
    var rangeMap = ConcurrentHashMap<String, LinkedHashMap<String, IntRange>>()
    /**
     * Replaced as a whole by buildIndoorIndexMap with lists of (index, link kind) pairs, keyed the
     * same way as rangeMap.
     */
    var indoorPairMap = ConcurrentHashMap<String, LinkedHashMap<String, MutableList<Pair<Int, Int>>>>()
    val rangeSection = ConcurrentHashMap<String, Pair<LinkedHashMap<String, List<RouteLink>>, LinkedHashMap<String, List<IntRange>>>>()
    val sectionMap = ConcurrentHashMap<String, ConcurrentHashMap<String, List<Int>>>()
    val rangeInfoMap = ConcurrentHashMap<Int, List<ConcurrentHashMap<String, List<IntRange>>>>()
    val rangeByIndex = ConcurrentHashMap<Int, IntRange>()
    val rotationMap = HashMap<String, HashMap<String, FloatArray>>()
    val borderVertexMap = HashMap<String, HashMap<String, ArrayList<FloatArray>>>()
    val indexedVertices = HashMap<Int, ArrayList<FloatArray>>()
    val alterBorderVertexMap = HashMap<String, HashMap<String, ArrayList<FloatArray>>>()

    /**
     * Direct and in native byte order, as native graphics calls need; initRenderer writes eight
     * floats into each buffer: 1, 0, -1, 1, -0.4, 0, -1, -1.
     */
    val arrowBuffer: FloatBuffer = ByteBuffer.allocateDirect(8 * java.lang.Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer()
    val tailBuffer: FloatBuffer = ByteBuffer.allocateDirect(8 * java.lang.Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer()

    val scaleA: Float = 0.76f
    val scaleB: Float = 0.8f
    val scaleC: Float = 0.62f

    var normalStartPoint: FloatPoint = GeometryUtil.zeroFloatPoint()
    var normalEndPoint: FloatPoint = GeometryUtil.zeroFloatPoint()
    var alterStartPoint: FloatPoint = GeometryUtil.zeroFloatPoint()
    var alterEndPoint: FloatPoint = GeometryUtil.zeroFloatPoint()

    /**
     * Four RGBA floats; initRenderer replaces both.
     */
    var normalColor: FloatArray = floatArrayOf(0.0f, 0.0f, 0.0f, 1.0f)
    var alterColor: FloatArray = floatArrayOf(0.0f, 0.0f, 0.0f, 1.0f)

    /**
     * -1 until updateRoute stores a link cost; the reset methods put it back so the next call sees
     * any found link as a change.
     */
    var normalRouteIdx: Int = -1
    var alterRouteIdx: Int = -1

    /**
     * Both start true so the first updateRoute for each side gets past its pending check; that
     * check clears them.
     */
    val normalPending: AtomicBoolean = AtomicBoolean(true)
    val normalDirty: AtomicBoolean = AtomicBoolean(true)
    val alterPending: AtomicBoolean = AtomicBoolean(true)
    val alterDirty: AtomicBoolean = AtomicBoolean(true)

    /**
     * Four groups of four floats, filled by initRenderer.
     */
    var normalTransform = FloatArray(16)

    var alterTransform = FloatArray(16)

    /**
     * Scale text of the last accepted update, shared by both sides, so updating one side changes
     * what the other compares against.
     */
    var lastDistanceText: String = "0.0"
    val normalOffset: FloatPoint = GeometryUtil.zeroFloatPoint()

    val alterOffset: FloatPoint = GeometryUtil.zeroFloatPoint()
    internal val routeColorTheme: RouteColorSet = RouteColorSet(KNRouteColor("4088ea"))
    val indexPairNormal = HashMap<Int, List<ConcurrentHashMap<Int, List<Pair<Int, Int>>>>>()

    val indexPairAlter = HashMap<Int, List<ConcurrentHashMap<Int, List<Pair<Int, Int>>>>>()

    val normalPairMap = HashMap<String, HashMap<String, List<ConcurrentHashMap<Int, List<Pair<Int, Int>>>>>>()

    val alterPairMap = HashMap<String, HashMap<String, List<ConcurrentHashMap<Int, List<Pair<Int, Int>>>>>>()
    var normalEnabled: Boolean = true

    var alterEnabled: Boolean = true
    val routeDirty: AtomicBoolean = AtomicBoolean(false)
    val pendingRedraw: AtomicBoolean = AtomicBoolean(false)
    val arrowReady: AtomicBoolean = AtomicBoolean(true)
    val routeUpdating: AtomicBoolean = AtomicBoolean(false)

    val normalNameMap = HashMap<Int, String>()

    val alterNameMap = HashMap<Int, String>()

    /**
     * The hash code in the name keeps the threads of several renderers apart; both threads start
     * only in initRenderer.
     */
    val arrowThread = HandlerThread("rg_arrow_thread_#" + hashCode())
    val routeIdxThread = HandlerThread("update_route_idx_thread_#" + hashCode())

    /**
     * Read once while the object is built; later changes to routeUpdating don't reach it.
     */
    val wasUpdating: Boolean = routeUpdating.get()

    var renderEnabled: Boolean = true
    var arrowHeadPoint: FloatPoint = FloatPoint(0.0f, 0.0f)
    var arrowTailPoint: FloatPoint = FloatPoint(0.0f, 0.0f)
    var normalFocusIdx: Int = -1
    val alterFocusIdx: Int = -1

    val movementSectionMap = ConcurrentHashMap<Boolean, ArrayList<FloatPoint>>()
    val circles = ArrayList<KNMapCircle>()

    /**
     * Decoded once in init and kept for the renderer's lifetime.
     */
    val arrowShapeTexture: BitmapTexture
    val arrowShadowTexture: BitmapTexture
    val tailShapeTexture: BitmapTexture
    val tailOnlyTexture: BitmapTexture
    val tailShadowTexture: BitmapTexture

    /**
     * Lazy job created by updateRoute and started on arrowHandler's thread; each updateRoute
     * replaces the reference.
     */
    var renderJob: Job? = null
    var arrowHandler: Handler? = null
    var routeIdxHandler: Handler? = null

    /**
     * Written by routeIdxHandler's thread and read by getDrawIndex; a set ready flag makes
     * getDrawIndex return 0 instead.
     */
    var normalDrawIdx: Int = 0
    var alterDrawIdx: Int = 0
    var normalIdxReady: Boolean = false
    var alterIdxReady: Boolean = false
    var normalArrowIndex: Int = 0
    var alterArrowIndex: Int = 0

    /**
     * updateRoute copies the side's location into currentLocation and turns its distance from
     * start into a link cost.
     */
    var normalLocation: KNLocation? = null

    var alterLocation: KNLocation? = null
    var currentLocation: KNLocation? = null

    /**
     * Grown by the vertex builders when the count exceeds the array length and never shrunk, so an
     * array may be longer than its count.
     */
    var normalVertices: FloatArray? = null
    var alterVertices: FloatArray? = null
    var normalWidth: Float = 0.0f

    var alterWidth: Float = 0.0f
    var normalVertexCount: Int = 0

    var alterVertexCount: Int = 0
    /**
     * Set by initRenderer from markerScale and thickness; see the worked value there.
     */
    var arrowTipOffset: Float = 0.0f

    var visible: Boolean = false
    var alterRedrawRequested: Boolean = false
    var normalRedrawRequested: Boolean = false
    // The redraw request and the index flag under the names the colour and arrow jobs use.
    var normalNeedsUpdate by this::normalRedrawRequested
    var alterNeedsUpdate by this::alterRedrawRequested
    var indexReached by this::normalIdxReady
    /**
     * Becomes true the first time updateRoute stores a route index of 0 or more, and nothing in
     * this class sets it back.
     */
    var hasDrawnArrow: Boolean = false

    /**
     * getTheme falls back from alterTheme to normalTheme.
     */
    var normalTheme: KNMapRouteTheme? = null
    var alterTheme: KNMapRouteTheme? = null

    init {
        // Each texture is decoded with its own Options: premultiplication off and 8-bit ARGB, so
        // the colour channels stay as stored instead of being scaled by alpha.
        val resources = renderer.context.resources
        val options = BitmapFactory.Options()
        options.inPremultiplied = false
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        arrowShapeTexture = BitmapTexture(
            BitmapFactory.decodeResource(
                resources,
                R.drawable.arrow_shape_with_stroke,
                options
            )
        )
        val arrowShadowOptions = BitmapFactory.Options()
        arrowShadowOptions.inPremultiplied = false
        arrowShadowOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        arrowShadowTexture = BitmapTexture(
            BitmapFactory.decodeResource(
                resources,
                R.drawable.arrow_shadow,
                arrowShadowOptions
            )
        )
        val tailShapeOptions = BitmapFactory.Options()
        tailShapeOptions.inPremultiplied = false
        tailShapeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        tailShapeTexture = BitmapTexture(
            BitmapFactory.decodeResource(
                resources,
                R.drawable.tail_shape_with_stroke,
                tailShapeOptions
            )
        )
        val tailOnlyOptions = BitmapFactory.Options()
        tailOnlyOptions.inPremultiplied = false
        tailOnlyOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        tailOnlyTexture = BitmapTexture(
            BitmapFactory.decodeResource(
                resources,
                R.drawable.tail_shape_only,
                tailOnlyOptions
            )
        )
        val tailShadowOptions = BitmapFactory.Options()
        tailShadowOptions.inPremultiplied = false
        tailShadowOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        tailShadowTexture = BitmapTexture(
            BitmapFactory.decodeResource(
                resources,
                R.drawable.tail_shadow,
                tailShadowOptions
            )
        )
    }

    fun getVertices(isAlter: Boolean): FloatArray? {
        return if (isAlter) alterVertices else normalVertices
    }

    fun getVertexCount(isAlter: Boolean): Int {
        return if (isAlter) alterVertexCount else normalVertexCount
    }

    fun getStartPoint(isAlter: Boolean): FloatPoint {
        return if (isAlter) alterStartPoint else normalStartPoint
    }

    fun getWidth(isAlter: Boolean): Float {
        return if (isAlter) alterWidth else normalWidth
    }

    fun getColor(isAlter: Boolean): FloatArray {
        return if (isAlter) alterColor else normalColor
    }

    fun getTransform(isAlter: Boolean): FloatArray {
        return if (isAlter) alterTransform else normalTransform
    }

    fun getOffset(isAlter: Boolean): FloatPoint {
        return if (isAlter) alterOffset else normalOffset
    }

    fun getRouteIdx(isAlter: Boolean): Int {
        return if (isAlter) alterRouteIdx else normalRouteIdx
    }

    /**
     * Each of the four entries falls back on its own, so a theme lacking one stroke colour still
     * supplies the other three.
     */
    fun getColors(isAlter: Boolean): List<FloatArray> {
        // Theme colours win; otherwise day or night colours are chosen by renderer.isNight. The
        // list order is fixed: alternative line, alternative border, normal line, normal border.
        val colorCode = getTheme(isAlter)?.glColorInfo?.getAlterLine() ?: if (renderer.isNight) routeColorTheme.alternativeNight else routeColorTheme.alternativeDay
        val borderCode = getTheme(isAlter)?.glColorInfo?.getAlterStroke() ?: if (renderer.isNight) routeColorTheme.alternativeNightBorder else routeColorTheme.alternativeDayBorder

        val colorCode2 = getTheme(isAlter)?.glColorInfo?.getNormalLine() ?: if (renderer.isNight) routeColorTheme.driveRouteLineNight else routeColorTheme.driveRouteLineDay
        val borderCode2 = getTheme(isAlter)?.glColorInfo?.getNormalStroke() ?: if (renderer.isNight) routeColorTheme.driveRouteLineNightBorder else routeColorTheme.driveRouteLineDayBorder
        return listOf(colorCode, borderCode, colorCode2, borderCode2)
    }

    fun getNameMap(isAlter: Boolean): HashMap<Int, String> {
        return if (isAlter) alterNameMap else normalNameMap
    }

    /**
     * Returns 0 once the side's ready flag is set. Otherwise the normal side returns normalDrawIdx
     * as it is, while the alternative side floors alterDrawIdx at 0, so -3 gives 0 and 7 gives 7.
     */
    fun getDrawIndex(isAlter: Boolean): Int {
        return if (isAlter) {
            if (alterIdxReady) {
                0
            } else {
                renderer.getLabel(renderer.layerA)
                    ?.let { rangeMap[it] }
                    ?.let { if (renderer.selectedFloor == "nothings") it.values.firstOrNull() else it[renderer.selectedFloor] }
                    ?.first
                0.coerceAtLeast(alterDrawIdx)
            }
        } else if (normalIdxReady) {
            0
        } else {
            normalDrawIdx
        }
    }

    /**
     * The alternative side gets alterTheme only when it is set; the normal side always gets
     * normalTheme.
     */
    fun getTheme(isAlter: Boolean): KNMapRouteTheme? {
        return if (isAlter && alterTheme != null) alterTheme else normalTheme
    }

    /**
     * Empties the route lists, vertex caches, range maps and circles; scalar state such as route
     * indexes, flags, vertex arrays, themes and handlers stays as it is.
     */
    fun clearAll() {
        this@RouteArrowRenderer.routes.clear()
        this@RouteArrowRenderer.routeVertices.clear()
        this@RouteArrowRenderer.borderVertices.clear()
        this@RouteArrowRenderer.indexedVertices.clear()
        this@RouteArrowRenderer.alterRoutes.clear()
        this@RouteArrowRenderer.rangeMap.clear()
        this@RouteArrowRenderer.indoorPairMap.clear()
        this@RouteArrowRenderer.rangeSection.clear()
        this@RouteArrowRenderer.sectionMap.clear()
        this@RouteArrowRenderer.rangeInfoMap.clear()
        this@RouteArrowRenderer.rangeByIndex.clear()
        this@RouteArrowRenderer.rotationMap.clear()
        this@RouteArrowRenderer.borderVertexMap.clear()
        this@RouteArrowRenderer.alterBorderVertexMap.clear()
        this@RouteArrowRenderer.indexPairNormal.clear()
        this@RouteArrowRenderer.normalPairMap.clear()
        this@RouteArrowRenderer.alterPairMap.clear()
        this@RouteArrowRenderer.movementSectionMap.clear()
        this@RouteArrowRenderer.circles.clear()
        this@RouteArrowRenderer.indexPairMap.clear()
        this@RouteArrowRenderer.normalVertexMap.clear()
        this@RouteArrowRenderer.alterVertexMap.clear()
    }

    /**
     * Call once after construction: until it runs arrowHandler is null, so jobs from updateRoute
     * are never started, and a second call would start threads that already run, which Thread
     * rejects.
     */
    fun initRenderer() {
        isApi30Plus = android.os.Build.VERSION.SDK_INT >= 30
        normalColor = KNRouteColorToGLCode.glToCode3(Color.parseColor("#222222"))
        KNRouteColorToGLCode.glToCode3(Color.parseColor("#ffffff"))
        // Assigns the same array, not a copy, so writing an element of one colour changes the
        // other until one of them is replaced.
        alterColor = normalColor
        // Absolute puts leave the buffer position at 0, so readers start at the first float.
        arrowBuffer.put(0, 1.0f)
        arrowBuffer.put(1, 0.0f)
        arrowBuffer.put(2, -1.0f)
        arrowBuffer.put(3, 1.0f)
        arrowBuffer.put(4, -0.4f)
        arrowBuffer.put(5, 0.0f)
        arrowBuffer.put(6, -1.0f)
        arrowBuffer.put(7, -1.0f)
        tailBuffer.put(0, 1.0f)
        tailBuffer.put(1, 0.0f)
        tailBuffer.put(2, -1.0f)
        tailBuffer.put(3, 1.0f)
        tailBuffer.put(4, -0.4f)
        tailBuffer.put(5, 0.0f)
        tailBuffer.put(6, -1.0f)
        tailBuffer.put(7, -1.0f)
        // Read once here; later renderer changes don't reach the tip offset or the transforms.
        val markerScale = renderer.markerScale
        val thickness = renderer.thickness
        // With both at 1, atan2 gives pi/4, the half angle is pi/8 and arrowTipOffset is
        // tan(pi/8) * 1, about 0.414.
        val halfAngle = atan2(markerScale, thickness) / 2f
        arrowTipOffset = tan(halfAngle) * thickness
        // Four groups of 4 floats, each ending in a corner: (-t,-m), (t,-m), (t,m), (-t,m). Here t
        // is markerScale and m is thickness.
        normalTransform[0] = 0.0f
        normalTransform[1] = 0.0f
        normalTransform[2] = -markerScale
        normalTransform[3] = -thickness
        normalTransform[4] = 0.0f
        normalTransform[5] = 0.0f
        normalTransform[6] = markerScale
        normalTransform[7] = -thickness
        normalTransform[8] = 0.0f
        normalTransform[9] = 0.0f
        normalTransform[10] = markerScale
        normalTransform[11] = thickness
        normalTransform[12] = 0.0f
        normalTransform[13] = 0.0f
        normalTransform[14] = -markerScale
        normalTransform[15] = thickness
        tan(atan2(markerScale, thickness) / 2f)
        // Same values as normalTransform in a separate array, so either can be changed alone.
        alterTransform[0] = 0.0f
        alterTransform[1] = 0.0f
        alterTransform[2] = -markerScale
        alterTransform[3] = -thickness
        alterTransform[4] = 0.0f
        alterTransform[5] = 0.0f
        alterTransform[6] = markerScale
        alterTransform[7] = -thickness
        alterTransform[8] = 0.0f
        alterTransform[9] = 0.0f
        alterTransform[10] = markerScale
        alterTransform[11] = thickness
        alterTransform[12] = 0.0f
        alterTransform[13] = 0.0f
        alterTransform[14] = -markerScale
        alterTransform[15] = thickness
        // Started before the handler is built because a HandlerThread has no looper until it runs.
        arrowThread.start()
        // Any message restarts the pending arrow job, cancelling a running one first.
        arrowHandler = object : Handler(arrowThread.looper) {
            override fun handleMessage(msg: Message) {
                // A job from updateRoute is lazy and not yet active, so the first message starts
                // it; start on a job that already finished returns false and does nothing.
                if (renderJob?.isActive != true) {
                    try {
                        renderJob?.start()
                    } catch (error: Error) {
                    }
                    return
                }
                renderJob?.cancel()
                try {
                    renderJob?.start()
                } catch (error2: Error) {
                }
            }
        }
        routeIdxThread.start()
        // what == 1 carries the alternative route's draw index, anything else the normal one.
        routeIdxHandler = object : Handler(routeIdxThread.looper) {
            override fun handleMessage(msg: Message) {
                // obj must be a boxed Int; anything else throws ClassCastException on this thread.
                if (msg.what == 1) {
                    alterDrawIdx = msg.obj as Int
                    return
                }
                normalDrawIdx = msg.obj as Int
            }
        }
    }

    /**
     * With -1 stored, updateRoute treats any link it finds as a change.
     */
    fun resetAlterRouteIdx() {
        alterRouteIdx = -1
    }

    /**
     * Without a handler updateRoute still creates jobs but posts no message, so none of them
     * starts.
     */
    fun clearArrowHandler() {
        arrowHandler = null
    }

    fun resetNormalRouteIdx() {
        normalRouteIdx = -1
    }

    /**
     * A message still queued then finds no job and does nothing.
     */
    fun clearRenderJob() {
        renderJob = null
    }

    fun clearRouteIdxHandler() {
        routeIdxHandler = null
    }

    /**
     * Blocks the calling thread until a freshly made route actor answers one request, then closes
     * that actor. The cast checks only that the answer is an ArrayList; another type throws
     * ClassCastException, and element types are not checked.
     */
    fun loadVerticesBlocking(): ArrayList<FloatArray> = runBlocking {
        val actor = routeActor(renderer)
        val deferred = CompletableDeferred<Any?>()
        actor.send(WorkPool<Any, Any?>(36, response = deferred))
        val result = deferred.await() as ArrayList<FloatArray>
        actor.close()
        result
    }

    /**
     * Same round trip as loadVerticesBlocking with a different request, answered as a map from an
     * Int key to vertex lists.
     */
    fun loadIndexedVerticesBlocking(): HashMap<Int, ArrayList<FloatArray>> = runBlocking {
        val actor = routeActor(renderer)
        val deferred = CompletableDeferred<Any?>()
        actor.send(WorkPool<Any, Any?>(35, response = deferred))
        val result = deferred.await() as HashMap<Int, ArrayList<FloatArray>>
        actor.close()
        result
    }

    companion object {
        /**
         * Groups the links of each indoor route by start-node name: for non-drawable links a list
         * of (index, link kind) pairs for every index from cost to width, and for all links one
         * range from the first link's cost to the last link's width. The route's two maps are
         * stored under the via-node name of each link that has one; the pair maps go to
         * me.indoorPairMap and the range maps are returned.
         */
        @JvmStatic
        fun buildIndoorIndexMap(me: RouteArrowRenderer, routes: List<KNRoute>): ConcurrentHashMap<String, LinkedHashMap<String, IntRange>> {
            val rangeParent = ConcurrentHashMap<String, LinkedHashMap<String, IntRange>>()
            val indexParent = ConcurrentHashMap<String, LinkedHashMap<String, MutableList<Pair<Int, Int>>>>()
            routes.forEach { route ->
                if (route.routeSource == KNRouteSource.KNRouteSource_Indoor) {
                    // Fresh maps per route, so a via-node name shared by two indoor routes keeps
                    // only the later route's maps.
                    val indexMap = LinkedHashMap<String, IntRange>()
                    val indexList = LinkedHashMap<String, MutableList<Pair<Int, Int>>>()
                    route.links?.forEach { link ->
                        link.startNode?.name?.let { nodeName ->
                            if (!isDrawableLink(link) && !indexList.containsKey(nodeName)) {
                                // Only non-drawable links add pairs; the first such link for a
                                // name creates its list and later ones append to it.
                                indexList[nodeName] = ArrayList<Pair<Int, Int>>()
                                val cost = link.cost
                                val width = link.width
                                // Walks cost..width inclusive and breaks on equality before
                                // incrementing, so a width of Int.MAX_VALUE ends the loop without
                                // overflow. E.g. cost 3, width 5, link kind 2 add (3,2), (4,2),
                                // (5,2); a cost above the width adds nothing.
                                if (cost <= width) {
                                    var index = cost
                                    while (true) {
                                        indexList[nodeName]?.add(index to link.linkKind.toInt())
                                        if (index == width) {
                                            break
                                        } else {
                                            index += 1
                                        }
                                    }
                                }
                            } else if (!isDrawableLink(link) && indexList.containsKey(nodeName) && indexList[nodeName] != null) {
                                // Same enumeration, appending to the list the name already has.
                                val cost = link.cost
                                val width = link.width
                                if (cost <= width) {
                                    var index = cost
                                    while (true) {
                                        indexList[nodeName]?.add(index to link.linkKind.toInt())
                                        if (index == width) {
                                            break
                                        } else {
                                            index += 1
                                        }
                                    }
                                }
                            }
                            // The first link seen for a name sets the start from its cost; every
                            // later one, drawable or not, moves only the end to its width. E.g.
                            // links (cost 3, width 5) then (cost 10, width 12) give 3..12.
                            if (indexMap.containsKey(nodeName)) {
                                indexMap[nodeName]?.let {
                                    indexMap[nodeName] = IntRange(it.first, link.width)
                                }
                            } else {
                                indexMap[nodeName] = IntRange(link.cost, link.width)
                            }
                        }
                        // Stores the maps themselves, not copies, so links read after this point
                        // still show up under this via name; a via node with a null name throws
                        // NullPointerException.
                        link.viaNode?.let { viaNode ->
                            indexParent[viaNode.name!!] = indexList
                            rangeParent[viaNode.name!!] = indexMap
                        }
                    }
                }
            }
            // The pair map is kept on the renderer; the range map goes back to the caller.
            me.indoorPairMap = indexParent
            return rangeParent
        }

        /**
         * Fills the side's vertex array with triangles for a polyline, four floats per vertex: a
         * point on the line and a unit extrusion direction from it. With d the unit direction of a
         * segment, +n is (-d.y, d.x). The first segment gives a quad of six vertices; each later
         * point adds a two-triangle fan at the joint and then the quad to the next point, twelve
         * vertices. The side's vertex count must be at least 24 + 48 × (points − 2) floats, e.g.
         * 72 for three points, and the list needs two points or more.
         */
        @JvmStatic
        fun buildTailVertices(me: RouteArrowRenderer, points: ArrayList<FloatPoint>, isAlter: Boolean) {
            val targetVertices: FloatArray?
            if (isAlter) {
                // Reuses the array when it is long enough; a larger count swaps in a new
                // zero-filled array.
                if (me.alterVertices == null) {
                    me.alterVertices = FloatArray(me.alterVertexCount)
                } else if (me.alterVertexCount > me.alterVertices!!.size) {
                    me.alterVertices = FloatArray(me.alterVertexCount)
                }
                targetVertices = me.alterVertices
            } else {
                if (me.normalVertices == null) {
                    me.normalVertices = FloatArray(me.normalVertexCount)
                } else if (me.normalVertexCount > me.normalVertices!!.size) {
                    me.normalVertices = FloatArray(me.normalVertexCount)
                }
                targetVertices = me.normalVertices
            }
            val point = points[0]
            val point2 = points[1]
            val dx = point2.x - point.x
            val dy = point2.y - point.y
            val length = sqrt(dx * dx + dy * dy)
            val normalizedX = dx / length
            val normalizedY = dy / length
            targetVertices!!.let { vertices ->
                var outputIndex = 0
                // Two triangles spanning the first segment, split along the diagonal from p2 on
                // the +n side to p1 on the -n side.
                vertices[outputIndex++] = point2.x
                vertices[outputIndex++] = point2.y
                vertices[outputIndex++] = -normalizedY
                vertices[outputIndex++] = normalizedX
                vertices[outputIndex++] = point.x
                vertices[outputIndex++] = point.y
                vertices[outputIndex++] = -normalizedY
                vertices[outputIndex++] = normalizedX
                vertices[outputIndex++] = point.x
                vertices[outputIndex++] = point.y
                vertices[outputIndex++] = normalizedY
                vertices[outputIndex++] = -normalizedX
                vertices[outputIndex++] = point2.x
                vertices[outputIndex++] = point2.y
                vertices[outputIndex++] = -normalizedY
                vertices[outputIndex++] = normalizedX
                vertices[outputIndex++] = point.x
                vertices[outputIndex++] = point.y
                vertices[outputIndex++] = normalizedY
                vertices[outputIndex++] = -normalizedX
                vertices[outputIndex++] = point2.x
                vertices[outputIndex++] = point2.y
                vertices[outputIndex++] = normalizedY
                vertices[outputIndex++] = -normalizedX
                // Each later point closes the segment before it with a joint at current, so n
                // points yield n − 2 joints.
                for (index in 2 until points.size) {
                    val previous = points[index - 2]
                    val current = points[index - 1]
                    val next = points[index]
                    val nextDx = next.x - current.x
                    val nextDy = next.y - current.y
                    val nextLength = sqrt(nextDx * nextDx + nextDy * nextDy)
                    val nextNormalX = nextDx / nextLength
                    val nextNormalY = nextDy / nextLength
                    val prevDx = current.x - previous.x
                    val prevDy = current.y - previous.y
                    val prevLength = sqrt(prevDx * prevDx + prevDy * prevDy)
                    val prevNormalX = prevDx / prevLength
                    val prevNormalY = prevDy / prevLength
                    // The turn direction decides which side the miter points to.
                    val crossProduct = previous.x * (next.y - current.y) + next.x * (current.y - previous.y) + current.x * (previous.y - next.y)
                    var normalX: Float
                    var normalY: Float
                    // E.g. previous (0,0), current (1,0), next (1,1): crossProduct is -1, the
                    // directions are (1,0) and (0,1), the sum gives (1,-1) and the miter becomes
                    // about (0.707,-0.707), pointing away from the inside of the bend.
                    if (crossProduct <= 0.0f) {
                        normalX = nextNormalY + prevNormalY
                        normalY = -nextNormalX - prevNormalX
                    } else {
                        normalX = -nextNormalY - prevNormalY
                        normalY = nextNormalX + prevNormalX
                    }
                    // When the path doubles back, e.g. directions (1,0) then (-1,0), both sums
                    // fall within 0.001 of zero; the previous direction (1,0) is used instead, so
                    // the normalisation below never divides by zero.
                    if (normalX.toDouble() in -0.001..0.001 && normalY.toDouble() in -0.001..0.001) {
                        normalX = prevNormalX
                        normalY = prevNormalY
                    }
                    val normalLength = sqrt(normalX * normalX + normalY * normalY)
                    val miterDirX = normalX / normalLength
                    val miterDirY = normalY / normalLength
                    // Joint fan: the previous segment's two sides with the miter, then the next
                    // segment's two sides with the miter; all six vertices sit at current and
                    // differ only in direction.
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = -prevNormalY
                    vertices[outputIndex++] = prevNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = prevNormalY
                    vertices[outputIndex++] = -prevNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = miterDirX
                    vertices[outputIndex++] = miterDirY
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = nextNormalY
                    vertices[outputIndex++] = -nextNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = -nextNormalY
                    vertices[outputIndex++] = nextNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = miterDirX
                    vertices[outputIndex++] = miterDirY
                    // Quad from current to next, split along the same diagonal as the first quad.
                    vertices[outputIndex++] = next.x
                    vertices[outputIndex++] = next.y
                    vertices[outputIndex++] = -nextNormalY
                    vertices[outputIndex++] = nextNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = -nextNormalY
                    vertices[outputIndex++] = nextNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = nextNormalY
                    vertices[outputIndex++] = -nextNormalX
                    vertices[outputIndex++] = next.x
                    vertices[outputIndex++] = next.y
                    vertices[outputIndex++] = -nextNormalY
                    vertices[outputIndex++] = nextNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = nextNormalY
                    vertices[outputIndex++] = -nextNormalX
                    vertices[outputIndex++] = next.x
                    vertices[outputIndex++] = next.y
                    vertices[outputIndex++] = nextNormalY
                    vertices[outputIndex++] = -nextNormalX
                }
            }
        }

        /**
         * Builds the same triangles as buildTailVertices, into the same array with the same layout
         * and count rule, but in a different order: within each pair the two triangles are
         * swapped, and for every later point the quad to the next point comes before the joint fan
         * instead of after it.
         */
        @JvmStatic
        fun buildHeadVertices(me: RouteArrowRenderer, points: ArrayList<FloatPoint>, isAlter: Boolean) {
            val targetVertices: FloatArray?
            if (isAlter) {
                if (me.alterVertices == null) {
                    me.alterVertices = FloatArray(me.alterVertexCount)
                } else if (me.alterVertexCount > me.alterVertices!!.size) {
                    me.alterVertices = FloatArray(me.alterVertexCount)
                }
                targetVertices = me.alterVertices
            } else {
                if (me.normalVertices == null) {
                    me.normalVertices = FloatArray(me.normalVertexCount)
                } else if (me.normalVertexCount > me.normalVertices!!.size) {
                    me.normalVertices = FloatArray(me.normalVertexCount)
                }
                targetVertices = me.normalVertices
            }
            val point = points[0]
            val point2 = points[1]
            val dx = point2.x - point.x
            val dy = point2.y - point.y
            val length = sqrt(dx * dx + dy * dy)
            val normalizedX = dx / length
            val normalizedY = dy / length
            targetVertices?.let { vertices ->
                var outputIndex = 0
                vertices[outputIndex++] = point2.x
                vertices[outputIndex++] = point2.y
                vertices[outputIndex++] = -normalizedY
                vertices[outputIndex++] = normalizedX
                vertices[outputIndex++] = point.x
                vertices[outputIndex++] = point.y
                vertices[outputIndex++] = normalizedY
                vertices[outputIndex++] = -normalizedX
                vertices[outputIndex++] = point2.x
                vertices[outputIndex++] = point2.y
                vertices[outputIndex++] = normalizedY
                vertices[outputIndex++] = -normalizedX
                vertices[outputIndex++] = point2.x
                vertices[outputIndex++] = point2.y
                vertices[outputIndex++] = -normalizedY
                vertices[outputIndex++] = normalizedX
                vertices[outputIndex++] = point.x
                vertices[outputIndex++] = point.y
                vertices[outputIndex++] = -normalizedY
                vertices[outputIndex++] = normalizedX
                vertices[outputIndex++] = point.x
                vertices[outputIndex++] = point.y
                vertices[outputIndex++] = normalizedY
                vertices[outputIndex++] = -normalizedX
                for (index in 2 until points.size) {
                    val previous = points[index - 2]
                    val current = points[index - 1]
                    val next = points[index]
                    val nextDx = next.x - current.x
                    val nextDy = next.y - current.y
                    val nextLength = sqrt(nextDx * nextDx + nextDy * nextDy)
                    val nextNormalX = nextDx / nextLength
                    val nextNormalY = nextDy / nextLength
                    val prevDx = current.x - previous.x
                    val prevDy = current.y - previous.y
                    val prevLength = sqrt(prevDx * prevDx + prevDy * prevDy)
                    val prevNormalX = prevDx / prevLength
                    val prevNormalY = prevDy / prevLength
                    // The turn direction decides which side the miter points to.
                    val crossProduct = previous.x * (next.y - current.y) + next.x * (current.y - previous.y) + current.x * (previous.y - next.y)
                    var normalX: Float
                    var normalY: Float
                    if (crossProduct <= 0.0f) {
                        normalX = nextNormalY + prevNormalY
                        normalY = -nextNormalX - prevNormalX
                    } else {
                        normalX = -nextNormalY - prevNormalY
                        normalY = nextNormalX + prevNormalX
                    }
                    if (normalX.toDouble() in -0.001..0.001 && normalY.toDouble() in -0.001..0.001) {
                        normalX = prevNormalX
                        normalY = prevNormalY
                    }
                    val normalLength = sqrt(normalX * normalX + normalY * normalY)
                    val miterDirX = normalX / normalLength
                    val miterDirY = normalY / normalLength
                    vertices[outputIndex++] = next.x
                    vertices[outputIndex++] = next.y
                    vertices[outputIndex++] = -nextNormalY
                    vertices[outputIndex++] = nextNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = nextNormalY
                    vertices[outputIndex++] = -nextNormalX
                    vertices[outputIndex++] = next.x
                    vertices[outputIndex++] = next.y
                    vertices[outputIndex++] = nextNormalY
                    vertices[outputIndex++] = -nextNormalX
                    vertices[outputIndex++] = next.x
                    vertices[outputIndex++] = next.y
                    vertices[outputIndex++] = -nextNormalY
                    vertices[outputIndex++] = nextNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = -nextNormalY
                    vertices[outputIndex++] = nextNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = nextNormalY
                    vertices[outputIndex++] = -nextNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = nextNormalY
                    vertices[outputIndex++] = -nextNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = -nextNormalY
                    vertices[outputIndex++] = nextNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = miterDirX
                    vertices[outputIndex++] = miterDirY
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = -prevNormalY
                    vertices[outputIndex++] = prevNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = prevNormalY
                    vertices[outputIndex++] = -prevNormalX
                    vertices[outputIndex++] = current.x
                    vertices[outputIndex++] = current.y
                    vertices[outputIndex++] = miterDirX
                    vertices[outputIndex++] = miterDirY
                }
            }
        }

        /**
         * Decides whether one side's arrow must be rebuilt and, if so, schedules the rebuild; only
         * the first route in the list is used. It returns early on missing input, when the current
         * link lies behind the draw index, or when neither the scale text, the link, a redraw
         * request nor the dirty flag changed. Otherwise it stores the link cost as the route
         * index, builds a lazy ArrowPathUpdater job on a background dispatcher and posts a delayed
         * message so arrowHandler starts it.
         */
        @JvmStatic
        fun updateRoute(
            me: RouteArrowRenderer,
            isAlter: Boolean,
            routeArrayCloned: List<KNRoute>,
            routeVerticesCloned: List<*>,
            routeBorderColorCloned: HashMap<Int, ArrayList<FloatArray>> = HashMap(),
            routeIndoorColorCloned: ArrayList<FloatArray> = ArrayList()
        ) {
            val renderer = me.renderer
            // The alternative side needs indoor colours and the normal side border colours;
            // without them, or without routes or vertices, nothing changes.
            val hasColors = if (isAlter) routeIndoorColorCloned.isNotEmpty() else routeBorderColorCloned.isNotEmpty() && routeBorderColorCloned.values.isNotEmpty()
            if (routeArrayCloned.isEmpty() || routeVerticesCloned.isEmpty() || !hasColors) {
                return
            }
            val mapInfo = MapSettings.mapData
            // Missing map data, or data with levels, uses the first level's maxScale, falling back
            // to 2000 when there is none; data without levels uses 2000.
            val maxScale = if (mapInfo == null || mapInfo.hasLevels()) {
                MapSettings.mapData?.levels?.firstOrNull()?.maxScale ?: 2000.0f
            } else {
                2000.0f
            }
            // Clamped only when neither unlimited zoom nor a custom zoom range is on: a camera
            // scale of 3500 with maxScale 2000 becomes 2000 and formats as "2000".
            val scale = if (!renderer.unlimitedZoom.get() && renderer.cameraState.scale > maxScale && !renderer.dipUtils.useCustomZoomRange) {
                maxScale
            } else {
                renderer.cameraState.scale
            }
            val decimalFormat = me.decimalFormat
            decimalFormat.roundingMode = RoundingMode.DOWN
            val scaleText = decimalFormat.format(scale)
            val route = routeArrayCloned[0]
            val points = route.routeShape?.polygon?.points
            me.currentLocation = if (isAlter) me.alterLocation else me.normalLocation
            val drawIndex = me.getDrawIndex(isAlter)
            val location = me.currentLocation
            // Cost of the link at the location's distance from start; -1 when there is no location
            // or findLocation finds no link.
            val linkIndex = if (location != null) {
                route.findLocation(location.distFromS)?.link?.cost ?: -1
            } else {
                -1
            }
            // Skips when the current link is behind the drawn part: a draw index of 4 with link
            // cost 2 returns here. With no location the cost is -1, so the alternative side, whose
            // draw index is never negative, always returns here.
            if (linkIndex < drawIndex) {
                return
            }
            val forceUpdate = (if (isAlter) me.alterRedrawRequested else me.normalRedrawRequested) || me.wasUpdating
            val routeIdx = me.getRouteIdx(isAlter)
            val dirty = if (isAlter) me.alterDirty else me.normalDirty
            val pending = if (isAlter) me.alterPending else me.normalPending
            // Nothing to do when the scale text and link match the last update and no redraw
            // request or dirty flag asks for one.
            if (points == null || (me.lastDistanceText == scaleText && linkIndex == routeIdx && !forceUpdate && !dirty.get())) {
                return
            }
            // && binds tighter than ||, so this reads (link changed and pending) or dirty. Either
            // case clears both flags and goes on; otherwise a cleared pending flag stops here and
            // a set one goes on without clearing.
            if (linkIndex != routeIdx && pending.get() || dirty.get()) {
                pending.set(false)
                dirty.set(false)
            } else if (!pending.get()) {
                return
            }
            val newRouteIdx = if (drawIndex - linkIndex <= 1) linkIndex else drawIndex
            if (isAlter) {
                me.alterRouteIdx = newRouteIdx
            } else {
                me.normalRouteIdx = newRouteIdx
            }
            val currentIdx = me.getRouteIdx(isAlter)
            // The draw index is read again because routeIdxHandler's thread may have moved it; the
            // new route index stays stored even if this returns.
            if (currentIdx < me.getDrawIndex(isAlter)) {
                return
            }
            if (me.normalRedrawRequested) {
                me.normalRedrawRequested = false
            }
            me.lastDistanceText = scaleText
            if (currentIdx >= 0 && !me.hasDrawnArrow) {
                me.hasDrawnArrow = true
            }
            if ((if (isAlter) me.alterFocusIdx else me.normalFocusIdx) == currentIdx && forceUpdate) {
                me.normalFocusIdx = -1
            }
            // The alternative side uses its indoor colour list; the normal side takes entry 0 of
            // the border colours, or an empty list.
            var indoorColors = routeIndoorColorCloned
            if (!isAlter) {
                indoorColors = if (routeBorderColorCloned.containsKey(0)) {
                    routeBorderColorCloned[0] ?: ArrayList()
                } else {
                    ArrayList()
                }
            }
            // Lazy, so the job does nothing until arrowHandler starts it; a job replaced here
            // before its message is handled is never started.
            me.renderJob = CoroutineScope(CoroutineDispatchers.background()).async(
                start = CoroutineStart.LAZY,
                block = { ArrowPathUpdater(me, maxScale, isAlter, indoorColors, points, scaleText).run() }
            )
            // Dropping the queued message and posting a new one debounces bursts: calls within the
            // delay start only the last job.
            me.arrowHandler?.removeMessages(0)
            // 20 ms unless the map is animating or a normal redraw is requested, then 5 ms.
            val delayMillis = if (!me.renderer.isAnimating.get() && !me.normalRedrawRequested) 20L else 5L
            me.arrowHandler?.sendEmptyMessageDelayed(0, delayMillis)
        }
    }
}
