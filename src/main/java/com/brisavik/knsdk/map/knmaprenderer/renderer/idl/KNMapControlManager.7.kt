package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNGetZipDir
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.bridge.EngineBridge
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.map.knmaprenderer.objects.KNCarCanvas
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapCircle
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolygon
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapSegmentPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.mapview.AnimationListener
import com.brisavik.knsdk.state2.ManagerHolder
import com.brisavik.knsdk.state2.QueryResetCallback
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.view.LogView
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File
import java.io.FileOutputStream
import kotlin.math.cos
import kotlin.math.sin

class KNMapControlManager() :
    KNMapViewApi, KNCameraUpdateAnimationObserver, KNRouteThemeStateObserver, AnimationListener, RenderUpdateListener {

    enum class TouchTarget(value: Int) {
        MARKER(0),
        USER_LOCATION(1),
        POI(2),
        ROUTE_LINE(3),
        NORMAL_TOUCH(4)
    }

    data class EventDataRoute(
        val route: KNRoute,
        val index: Int
    )

    var renderRequested = false

    var renderDelay = 0

    var renderHandler: RenderHandler? = null

    lateinit var routeTheme: KNMapRouteTheme

    var logText: String = ""

    val mainHandler = Handler(Looper.getMainLooper())

    var comparableRouteLink: MutableList<List<Long>>? = null

    /**
     * Low-end devices get double the delay, but the branch is chosen from the unscaled value. For
     * example, 240 on a low-end device becomes 480 and is sent immediately as 480 / 60 = 8 steps,
     * while 40 becomes an 80 ms delay.
     */
    override fun onUpdateRenderer(delay: Int) {
        val scaledDelay = if (localDipUtils.isLowEndDevice) delay * 2 else delay
        renderDelay = scaledDelay
        if (delay < 60) {
            renderHandler?.sendEmptyMessageDelayed(0, scaledDelay.toLong())
        } else {
            // Longer delays are handed to the handler as a step count instead of a delay.
            renderHandler?.let { it.sendMessageDelayed(Message.obtain(it, 0, scaledDelay / 60), 0L) }
        }
        // Cleared only after the message is queued, so a new request made later schedules its own
        // render.
        renderRequested = false
    }

    /**
     * Only the pitch changes, by aRadian. Position, scale and yaw are kept from the current
     * camera.
     */
    internal fun pitchToRadianInPos(aRadian: Float, isAnimated: Boolean) {
        moveToCamera(
            currentCamera.mapPosition.x,
            currentCamera.mapPosition.y,
            currentCamera.mapScale,
            currentCamera.yawDegree,
            currentCamera.pitch + aRadian,
            isAnimated,
            notifyObservers = true,
            isGesture = false
        )
    }

    fun postDelayed(runnable: Runnable, delay: Long) {
        mainHandler.postDelayed(runnable, delay)
    }

    fun printGraph() {
        val dir = File(KNGetZipDir() + File.separator + "SnapShot")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        if (activeRenderer() != null) {
            // The first bitmap is saved as "memory" and every later one as "fps". The millisecond
            // timestamp keeps repeated snapshots from overwriting each other.
            AbstractMapRenderer.graphBitmaps()?.forEachIndexed { index, bitmap ->
                val name = if (index == 0) "memory" else "fps"
                val path = File(dir.toString() + File.separator + name + "_" + System.currentTimeMillis() + ".png").toString()
                FileOutputStream(path, false).use { stream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }
            }
        }
    }

    internal fun printLog(log: String, isAppend: Boolean, view: LogView?) {
        // Runs on the shared dispatcher; it appends to logText or replaces it.
        CoroutineScope(CoroutineDispatchers.shared.dispatcher()).launch(CoroutineName("printLog")) {
            logText = if (isAppend) logText + log else log
        }
    }

    fun removeAllCanvasItem() {
        val tmpRenderer = activeRenderer()
        if (tmpRenderer != null) {
            // Holds the map's own lock so that detaching commands and clearing happen as one step
            // for anyone else locking the same map.
            synchronized(tmpRenderer.carCanvases) {
                tmpRenderer.carCanvases.forEach { (_, canvas) ->
                    canvas.renderUpdateCommand = null
                }
                tmpRenderer.carCanvases.clear()
            }
        }
        // A redraw is requested even when no renderer is active. Since 240 is at least 60, it is
        // sent immediately as 4 steps.
        onUpdateRenderer(240)
    }

    fun removeCanvasItem(item: KNCarCanvas) {
        val tmpRenderer = activeRenderer()
        if (tmpRenderer != null) {
            synchronized(tmpRenderer.carCanvases) {
                // Canvases are keyed by the item's hashCode, so this lookup needs the same hash
                // the item was added with.
                tmpRenderer.carCanvases[item.hashCode()]?.renderUpdateCommand = null
                tmpRenderer.carCanvases.remove(item.hashCode())
            }
        }
        onUpdateRenderer(240)
    }

    override fun removeCircle(circle: KNMapCircle) {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.removeObject(circle, tmpRenderer.circleMap)
    }

    override fun removeCirclesAll() {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.clearObjects(tmpRenderer.circleMap)
    }

    override fun removeIndoorRoutesAll() {
        // Locks on this manager, like removeRoutesAll, so the two removals never run at once.
        // runBlocking holds the calling thread until the renderer finishes.
        synchronized(this) {
            val tmpRenderer = activeRenderer() ?: return
            runBlocking { tmpRenderer.removeIndoorRoutes() }
        }
    }

    override fun removeMarker(marker: KNMapMarker) {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.removeMarker(marker)
    }

    override fun removeMarkersAll() {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.removeMarkersAll()
    }

    override fun removePolygon(polygon: KNMapPolygon) {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.removeObject(polygon, tmpRenderer.polygonMap)
    }

    override fun removePolygonsAll() {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.clearObjects(tmpRenderer.polygonMap)
    }

    override fun removePolyline(polyline: KNMapPolyline) {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.removeObject(polyline, tmpRenderer.polylineMap)
    }

    override fun removePolylinesAll() {
        val tmpRenderer = activeRenderer() ?: return
        tmpRenderer.clearObjects(tmpRenderer.polylineMap)
    }

    override fun removeRoutesAll() {
        synchronized(this) {
            activeRenderer()?.let { tmpRenderer ->
                runBlocking { tmpRenderer.removeRoutes() }
            }
            // The route link list is cleared even when no renderer is active.
            comparableRouteLink?.clear()
        }
    }

    override fun removeSegmentPolyline(segmentPolyline: KNMapSegmentPolyline) {
        val tmpRenderer = activeRenderer() ?: return
        // Segment polylines share polylineMap with plain polylines.
        tmpRenderer.removeObject(segmentPolyline, tmpRenderer.polylineMap)
    }

    override fun removeSegmentPolylinesAll() {
        val tmpRenderer = activeRenderer() ?: return
        // This clears polylineMap, so plain polylines are removed as well as segment polylines.
        tmpRenderer.clearObjects(tmpRenderer.polylineMap)
    }

    internal fun renderInChangeStyle(displayType: KNDisplayType) {
        val renderer = activeRenderer() ?: return
        val engine = KNSDK.mapManager?.mapEngine ?: return
        val styles = when (this@KNMapControlManager.displayType) {
            KNDisplayType.KNDisplayType_SEARCH -> {
                ManagerHolder.guideManager!! to ManagerHolder.searchManager
            }
            else -> {
                ManagerHolder.routeManager!! to ManagerHolder.trafficManager
            }
        }
        renderer.colorFilter = styles.first
        renderer.subColorFilter = styles.second
        renderer.displayType = displayType
        val completion: (KNError?) -> Unit = {
            if (!onPauseState) renderer.reset(backUpdata, FloatPoint(-1f, -1f))
        }
        EngineBridge.styleListener?.request(QueryResetCallback(completion))
    }

    internal fun renderInChangeStyleImpl(displayType: KNDisplayType) {
        val renderer = activeRenderer() ?: return
        val engine = KNSDK.mapManager?.mapEngine ?: return
        // The search display uses the guide and search managers as color filters, and every other
        // display type uses the route and traffic managers. Either non-null assertion throws if
        // its manager is null.
        val tmpDisplayType = when (displayType) {
            KNDisplayType.KNDisplayType_SEARCH -> {
                ManagerHolder.guideManager!! to ManagerHolder.searchManager
            }
            else -> {
                ManagerHolder.routeManager!! to ManagerHolder.trafficManager
            }
        }
        renderer.colorFilter = tmpDisplayType.first
        renderer.subColorFilter = tmpDisplayType.second
        renderer.displayType = displayType
        // Runs when the style query completes, and resets the renderer only while the map is not
        // paused.
        val completion: (KNError?) -> Unit = {
            if (!onPauseState) renderer.reset(backUpdata, FloatPoint(-1f, -1f))
        }
        EngineBridge.styleListener?.request(QueryResetCallback(completion))
    }

    /**
     * The pivot is converted from screen to world space. If no renderer is active, the pivot keeps
     * its FloatPoint() default value.
     */
    internal fun rotateToCamera(screenSpacePivotX: Float, screenSpacePivotY: Float, aDegree: Float, isAnimated: Boolean) {
        val tmpCamera = currentCamera
        val pivot = FloatPoint()
        activeRenderer()?.let { AbstractMapRenderer.screenToWorld(it, screenSpacePivotX, screenSpacePivotY, pivot, false) }

        val yaw = Math.toRadians(aDegree.toDouble()).toFloat()
        var mapPos = tmpCamera.mapPosition

        var dxy = mapPos - pivot

        val cs = cos(yaw)
        val sn = sin(yaw)

        // Rotate the camera position around the pivot.
        dxy = FloatPoint(
            dxy.x * cs + dxy.y * sn,
            dxy.y * cs - dxy.x * sn
        )
        mapPos = dxy + pivot

        tmpCamera.mapPosition = mapPos

        moveToCamera(
            tmpCamera.mapPosition.x,
            tmpCamera.mapPosition.y,
            currentCamera.mapScale,
            currentCamera.yawDegree + aDegree,
            currentCamera.pitch,
            isAnimated,
            notifyObservers = true,
            isGesture = false
        )
    }

    override fun routeSizeUpdate(themeId: Int, isMain: Boolean) {
        // Updates are ignored for other themes. Only the main or the alternative pair of widths is
        // passed; the other pair is given as -1.
        if (routeTheme.id == themeId) {
            if (isMain) {
                activeRenderer()?.let {
                    it.updateZoomRange(routeTheme.lineWidth, routeTheme.strokeWidth, -1f, -1f, false)
                }
            } else {
                activeRenderer()?.let {
                    it.updateZoomRange(
                        -1f,
                        -1f,
                        routeTheme.alterRouteInfo.lineWidth,
                        routeTheme.alterRouteInfo.strokeWidth,
                        false
                    )
                }
            }
        }
    }
}
