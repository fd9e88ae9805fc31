/*
 * KNMapImage gathers what a static map snapshot should show and hands itself to the map manager's
 * message handler for rendering. That content includes markers, circles, polylines, polygons,
 * routes, camera values, padding and size. Adding markers or routes, or moving the camera, builds
 * knMapCoordinateRegion. The first such call creates the region and later calls merge into it.
 * generateMapWithCompletion stores the listener and calls snapShot, which flags the current
 * renderer as cancelled, drops pending messages and posts message 0 carrying this image after 100
 * ms. Coordinate and overlap queries delegate to the renderer given to the constructor.
 */
package com.brisavik.knsdk.map.knmapimage

import android.content.Context
import android.graphics.RectF
import android.view.View
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.map.KNMapManager
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCoordinateRegion
import com.brisavik.knsdk.map.knmapview.idl.KNMapImageApi
import com.brisavik.knsdk.map.knmapview.idl.KNMiniMapImageLoadListener
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapCircle
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolygon
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import kotlin.math.max
import kotlin.math.min

/**
 * The context comes from ctx when given, otherwise from targetView; if both are null, rectF falls
 * back to a fixed 150 by 150 size and snapShot always releases the manager's renderer.
 */
class KNMapImage internal constructor(
    internal val knMapManager : KNMapManager,
    targetView: View? = null,
    ctx: Context? = null,
    rect: RectF,
    minSize: RectF? = null,
    knRenderer: AbstractMapRenderer,
) : KNMapImageApi {

    companion object {}

    var mapTheme: KNMapTheme? = null
    var routeTheme: KNMapRouteTheme? = null

    /**
     * Written only by generateMapWithCompletion, so each new request replaces the previous
     * listener.
     */
    internal var imageLoadListener: KNMiniMapImageLoadListener? = null
        private set

    class PrevMoveDataInfo

    internal var forceCancel = false
        private set

    @Deprecated("do not used internal call.")
    internal fun setPreviousCallCancel(isCancel: Boolean) {
        forceCancel = isCancel
    }

    private var isAutoScale = false

    internal fun getIsAutoScale(): Boolean = isAutoScale

    fun setAutoScale(isAutoScale: Boolean) {
        this.isAutoScale = isAutoScale
    }

    internal var knMapCoordinateRegion: KNMapCoordinateRegion? = null
    /**
     * The setter copies each non-null camera field into the public camera properties and keeps the
     * old value for each null field. Setting null, or an update whose camera has a null zoom,
     * leaves zoom at its last value (1.0 at start).
     */
    internal var knMapCameraUpdate: KNMapCameraUpdate? = null
        set(value) {
            field = value
            coordinate = value?.camera?.position ?: coordinate // 위치
            anchor = value?.camera?.anchor ?: anchor // 앵커
            bearing = value?.camera?.bearing ?: bearing // 방향
            tilt = value?.camera?.tilt ?: tilt // 기울기
            zoom = value?.camera?.zoom ?: zoom // 줌 배율
        }

    var coordinate: FloatPoint = FloatPoint(0.0f, 0.0f)
        internal set
    /**
     * The anchor starts at the centre (0.5, 0.5) and the zoom at 1.0 until a camera update
     * supplies other values.
     */
    var anchor: FloatPoint = FloatPoint(0.5f, 0.5f)
        internal set
    var bearing = 0f
        internal set
    var tilt = 0f
        internal set
    var zoom = 1.0f
        internal set
    var isVisibleTraffic: Boolean = false
    var isVisibleBuilding: Boolean = true
    var isVisiblePOI: Boolean = true

    private val baseRect = rect
    internal var routeHashCode = -1
        private set

    internal val kNMapCameraUpdate: KNMapCameraUpdate?
        get() = knMapCameraUpdate

    internal val kNMapCameraRegion: KNMapCoordinateRegion?
        get() = knMapCoordinateRegion

    /**
     * Always false in this class.
     */
    internal val hasCustomMbr: Boolean
        // MbrList가 활성화 되어있는지 여부.
        get() {
            return false
        }

    /**
     * Always null in this class.
     */
    internal val prevMoveDataInfo: PrevMoveDataInfo?
        get() = null


    /**
     * setRoutes stores the caller's list object itself, not a copy, so removeRoutesAll clears that
     * same list.
     */
    internal var routeArray: MutableList<KNRoute> = ArrayList<KNRoute>()
        private set
    /**
     * setRoutes adds one degenerate MBR per route point, keyed "route_<route hash>_<point>".
     * removeRoutesAll deletes every key containing "route_".
     */
    internal val mbrList: HashMap<String, MBR> = HashMap<String, MBR>()
    private val rect = rect
    internal val minRectF = minSize
    internal val renderer = knRenderer
    internal val context = ctx ?: targetView?.context
    /**
     * The order is left, top, right, bottom, matching setPadding.
     */
    internal val padding = intArrayOf(0, 0, 0, 0)
    private val isRouteTrafficShow = true

    internal val markerList = ArrayList<KNMapMarker>()
    internal val circleList = ArrayList<KNMapCircle>()
    internal val polygonList = ArrayList<KNMapPolygon>()
    internal val polylineList = ArrayList<KNMapPolyline>()

    internal fun getIsRouteTrafficShow(): Boolean = isRouteTrafficShow

    // 크기가 비어 있으면 최소 크기, 화면 크기 기준 정사각형, 기본 150 순으로 대체한다.
    internal val rectF: RectF
        get() {
            // A zero or negative width alone is enough to fall back, even when the height is
            // positive.
            if (!(rect.width() <= 0f) && !(rect.height() <= 0f)) {
                return rect
            }
            val minRect = minRectF
            if (minRect != null) {
                return minRect
            }
            val currentContext = context
            if (currentContext != null) {
                val metrics = DisplayMetricsHelper(currentContext, false)
                // On a 1080 by 2340 screen, for example, this gives a 1080 by 1080 square.
                val size = min(metrics.screenWidth, metrics.screenHeight)
                return RectF(0f, 0f, size, size)
            }
            return RectF(0f, 0f, 150f, 150f)
        }

    /**
     * The listener is stored before the snapshot is requested; calling again replaces the listener
     * and restarts the request.
     */
    fun generateMapWithCompletion(aCompletion: KNMiniMapImageLoadListener) {
        imageLoadListener = aCompletion
        snapShot()
    }

    override fun setRoute(route: KNRoute) {
        setRoutes(arrayListOf(route))
    }

    /**
     * The four corners of the region's screen bound are converted to world points through one
     * reused buffer, which is copied after each call. The left and top edges take the minimum of
     * the left-side corners and the right and bottom edges take the maximum of the right-side
     * corners. The indexed assignment calls RectF.set(left, top, right, bottom).
     */
    override fun getScreenRect(region: KNMapCoordinateRegion): RectF {
        val rectF = RectF()
        val bound = region.getScreenBound(renderer)
        val point = FloatPoint(0f, 0f)
        renderer.screenToWorld(bound.left, bound.top, point)
        val p0 = FloatPoint(point.x, point.y)
        renderer.screenToWorld(bound.right, bound.top, point)
        val p1 = FloatPoint(point.x, point.y)
        renderer.screenToWorld(bound.right, bound.bottom, point)
        val p2 = FloatPoint(point.x, point.y)
        renderer.screenToWorld(bound.left, bound.bottom, point)
        val p3 = FloatPoint(point.x, point.y)
        rectF[min(p0.x, p3.x), min(p0.y, p3.y), max(p1.x, p2.x)] = max(p1.y, p2.y)
        return rectF
    }


    override fun isOverlappedWithScreenPoint(screenPoint: FloatPoint, region: KNMapCoordinateRegion): Boolean {
        return renderer.isOverlappedWithScreenPoint(screenPoint, region)
    }

    override fun isOverlappedWithScreenRect(screenRect: RectF, region: KNMapCoordinateRegion): Boolean {
        return renderer.isRegionVisible(screenRect, region)
    }

    /**
     * When no region exists yet, the first batch creates it; later batches merge into it.
     */
    override fun addMarkers(markers: List<KNMapMarker>) {
        markerList.addAll(markers)
        if(knMapCoordinateRegion == null) {
            knMapCoordinateRegion = KNMapCoordinateRegion.initWithMarkers(markers)
        } else {
            knMapCoordinateRegion?.mergeWithMarkers(markers)
        }

    }

    /**
     * The coordinate region object is kept; only its markers are removed.
     */
    override fun removeMarkersAll() {
        markerList.clear()
        knMapCoordinateRegion?.removeMarkerAll();

    }

    override fun addMarker(marker: KNMapMarker) {
        markerList.add(marker)
        if(knMapCoordinateRegion == null)
            knMapCoordinateRegion = KNMapCoordinateRegion.initWithMarkers(listOf(marker))
        else
            knMapCoordinateRegion?.mergeWithMarkers(listOf(marker))
    }

    override fun removeMarker(marker: KNMapMarker) {
        markerList.remove(marker)
        knMapCoordinateRegion?.removeMarker(marker)
    }

    override fun addCircle(circle: KNMapCircle) {
        circleList.add(circle)
    }

    override fun removeCircle(circle: KNMapCircle) {
        circleList.remove(circle)
    }

    override fun removeCirclesAll() {
        circleList.clear()
    }

    override fun addPolyline(polyline: KNMapPolyline) {
        polylineList.add(polyline)
    }

    override fun removePolyline(polyline: KNMapPolyline) {
        polylineList.remove(polyline)
    }

    override fun removePolylinesAll() {
        polylineList.clear()
    }

    override fun addPolygon(polygon: KNMapPolygon) {
        polygonList.add(polygon)
    }

    override fun removePolygon(polygon: KNMapPolygon) {
        polygonList.remove(polygon)
    }

    override fun removePolygonsAll() {
        polygonList.clear()
    }

    /**
     * Route MBRs, the route list and the region's routes are cleared, but routeHashCode keeps its
     * last value.
     */
    override fun removeRoutesAll() {
        mbrList.keys.filter { it.contains("route_") }.forEach { mbrList.remove(it) }
        routeArray.clear()
        knMapCoordinateRegion?.removeRoutes()
    }

    /**
     * Posts message 151 to the manager's handler; snapShot removes any pending 151.
     */
    fun stopWork() {
        knMapManager.mapOptions.sendEmptyMessage(151)
    }

    internal fun snapShot() {
        // Locks on the shared manager so that two images cannot interleave renderer teardown and
        // message posting.
        synchronized(knMapManager) {
            // With no renderer and nothing busy, there is nothing to cancel, so only the delayed
            // request is posted.
            if (knMapManager.mapOptions.renderer == null && !knMapManager.mapOptions.busy.get()) {
                knMapManager.mapOptions.sendMessageDelayed(
                    knMapManager.mapOptions.obtainMessage(0, this),
                    100
                )
                return
            }

            // Flags the running render as cancelled before its queued messages are removed.
            knMapManager.mapOptions.renderer?.cancelled?.set(true)
            knMapManager.mapOptions.removeMessages(0)
            knMapManager.mapOptions.removeMessages(1)
            knMapManager.mapOptions.removeMessages(knMapManager.mapOptions.imageMessageType)
            knMapManager.mapOptions.removeMessages(151)
            knMapManager.mapOptions.removeMessages(152)
            // A renderer built for a different context is released, and busy is cleared so the
            // next request starts fresh. A null context on this image also takes this path.
            if (context == null || context != knMapManager.mapOptions.renderer?.mapImage?.context) {
                knMapManager.mapOptions.renderer?.release()
                knMapManager.mapOptions.renderer = null
                knMapManager.mapOptions.busy.set(false)
            }
            // When the renderer is still busy under the same context, it is ended at once with
            // code 1.
            if (knMapManager.mapOptions.busy.get()) {
                knMapManager.mapOptions.renderer?.let { r ->
                    r.cancelled.set(true)
                    r.finishWithCode(knMapManager.mapOptions, 1)
                }
            }
            // The 100 ms delay applies after cancellation as well; repeated calls within that
            // window replace each other, since message 0 is removed first.
            knMapManager.mapOptions.sendMessageDelayed(
                knMapManager.mapOptions.obtainMessage(
                    0,
                    this
                ), 100
            )
        }
    }

    /**
     * Any side left out resets to 0 rather than keeping its earlier value.
     */
    fun setPadding(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
        padding[0] = left
        padding[1] = top
        padding[2] = right
        padding[3] = bottom
    }

    /**
     * These getters return the live backing lists, not copies.
     */
    override fun getRoutes(): List<KNRoute> {
        return routeArray
    }

    override fun getMarkers(): List<KNMapMarker> {
        return markerList
    }

    override fun getPolylines(): List<KNMapPolyline> {
        return polylineList
    }

    override fun getPolygons(): List<KNMapPolygon> {
        return polygonList
    }

    override fun getCircles(): List<KNMapCircle> {
        return circleList
    }

    /// 카메라 변경 요청.
    /// 지도의 포지션, 기울기 등 카메라 업데이트를 진행합니다.
    override fun moveCamera(cameraUpdate: KNMapCameraUpdate) {
        // Assigning here runs the setter, which copies the camera values into coordinate, anchor,
        // bearing, tilt and zoom.
        knMapCameraUpdate = cameraUpdate

        if (knMapCameraUpdate?.camera?.bounds == null) {
            // A missing bounds value takes the raw constructor rect, not the rectF fallback, so an
            // empty rect is passed on as it is.
            knMapCameraUpdate?.camera?.bounds = rect
        }

        // An existing region absorbs the camera region when one is given. Otherwise the camera's
        // region, possibly null, becomes the image's region.
        if (knMapCoordinateRegion != null) {
            val region = cameraUpdate.camera.region
            if (region != null) {
                knMapCoordinateRegion?.mergeWithRegion(region)
            }
        } else {
            knMapCoordinateRegion = cameraUpdate.camera.region
        }
    }

    override fun cullPassedRoute(guideLocation: KNLocation) {
        // The location is forwarded to the renderer with false as the second argument.
        renderer.updateLocation(guideLocation, false)
    }

    override fun katecToScreen(katec: FloatPoint): FloatPoint {
        val ret = FloatPoint(0.0f, 0.0f )
        renderer.worldToScreen(katec.x, katec.y, ret)
        return ret
    }

    override fun screenToKatec(screen: FloatPoint): FloatPoint {
        var ret = FloatPoint(0.0f, 0.0f )
        // This uses unproject2, while getScreenRect converts screen to world with screenToWorld.
        renderer.unproject2(screen.x, screen.y, ret)
        return ret
    }


    override fun setRoutes(routes: List<KNRoute>) {
        // List hashCode depends on the contents, so two lists holding the same routes in the same
        // order give the same value.
        routeHashCode = routes.hashCode()
        // setRoute passes an arrayListOf, so that path always hands in a mutable list.
        routeArray = routes as MutableList<KNRoute>
        if (knMapCoordinateRegion == null) {
            knMapCoordinateRegion = KNMapCoordinateRegion.initWithRoute(routes)
        } else {
            knMapCoordinateRegion?.mergeWithRoutes(routes)
        }
        // MBR entries from earlier calls stay until removeRoutesAll, and repeated points within
        // one route collapse to a single key.
        for (r in routes) {
            r?.routeShape()?.polyline?.points?.forEach {
                mbrList["route_" + r.hashCode() + "_" + it] = MBR(it, it)
            }
        }
    }
}
