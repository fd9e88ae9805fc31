package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.content.IntentFilter
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.animation2.CameraAnimator
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.PointProjector
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.event.EventDText
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.kpi.KpiMonitor
import com.brisavik.knsdk.kpi.KpiSender
import com.brisavik.knsdk.map.knmaprenderer.MoveAnimationPoint
import com.brisavik.knsdk.map.knmaprenderer.objects.KNCarCanvas
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmapview.KNBaseMapView
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNMiniMapImageLoadListener
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.knmapview.idl.OnKNMoveCameraListener
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.mapview.AnimationListener
import com.brisavik.knsdk.minimap.KNMiniMapView
import com.brisavik.knsdk.state2.MapSettings
import com.brisavik.knsdk.packetreport.PacketStats
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.Calendar
import java.util.LinkedList
import java.util.Locale
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class KNMapControlManager :
    KNMapViewApi, KNCameraUpdateAnimationObserver, KNRouteThemeStateObserver,
    AnimationListener, RenderUpdateListener {

    data class EventDataRoute(val route: KNRoute, val index: Int)

    enum class TouchType(code: Int) {
        MARKER(0),
        USER_LOCATION(1),
        POI(2),
        ROUTE_LINE(3),
        NORMAL_TOUCH(4)
    }

    var kpiSender: KpiSender? = null

    var mapView: KNBaseMapView? = null

    lateinit var cameraAnimator: CameraAnimator

    private var currentZoom: Float = 6f

    /**
     * setZoomRange raises the lower bound to at least 0.16 and caps the upper bound at 9999.
     */
    internal var zoomRange = Pair(0f, 9999f)
        private set

    private var compassEnabled = false

    private var panningGestureOnZoomEnabled = false
    private var tiltGestureEnabled = true
    private var zoomGestureEnabled = true

    private var buildingVisible = false
    private var trafficVisible = false

    private val maxDistance = 5000f

    private var onPauseState = false

    internal var viewHeight: Float = 0f
    internal var viewWidth: Float = 0f

    private val eventQueue = LinkedList<EventDText>()

    val camera = MapCamera()

    /**
     * 연속 API 호출을 막기 위한 기능입니다.
     */
    fun setUsePanningGestureOnZoom(value: Boolean) {
        if (panningGestureOnZoomEnabled != value) {
            panningGestureOnZoomEnabled = value
            // The local flag is recorded even when mapView is null. The view is only written when
            // its value differs, so repeated calls with the same value never reach it.
            if (mapView != null && mapView!!.usePanningGestureOnZoom == panningGestureOnZoomEnabled) return
            if (mapView != null) mapView!!.usePanningGestureOnZoom = panningGestureOnZoomEnabled
        }
    }

    /**
     * 연속 API 호출을 막기 위한 기능입니다.
     */
    fun setUseTiltGesture(value: Boolean) {
        if (tiltGestureEnabled != value) {
            tiltGestureEnabled = value
            if (mapView != null && mapView!!.useTiltGesture == tiltGestureEnabled) return
            if (mapView != null) mapView!!.useTiltGesture = tiltGestureEnabled
        }
    }

    /**
     * 연속 API 호출을 막기 위한 기능입니다.
     */
    fun setUseZoomGesture(value: Boolean) {
        if (zoomGestureEnabled != value) {
            zoomGestureEnabled = value
            if (mapView != null && mapView!!.useZoomGesture == zoomGestureEnabled) return
            if (mapView != null) mapView!!.useZoomGesture = zoomGestureEnabled
        }
    }

    /**
     * 연속 API 호출을 막기 위한 기능입니다.
     */
    fun setVisibleBuilding(value: Boolean) {
        // Unlike the gesture setters, the renderer layer is set on every call, and only the
        // mapView write is skipped when the values are equal.
        buildingVisible = value
        activeRenderer()?.buildingLayerEnabled = buildingVisible
        if (mapView != null && buildingVisible == mapView!!.isVisibleBuilding) return
        if (mapView != null) {
            mapView!!.isVisibleBuilding = buildingVisible
        }
    }

    /**
     * 연속 API 호출을 막기 위한 기능입니다.
     */
    fun setVisibleTraffic(value: Boolean) {
        trafficVisible = value
        activeRenderer()?.isDrawTrafficLayer = trafficVisible
        if (mapView != null && trafficVisible == mapView!!.isVisibleTraffic) return
        if (mapView != null) {
            mapView!!.isVisibleTraffic = trafficVisible
        }
    }

    internal fun setZoom(value: Float) {
        currentZoom = value
    }

    override fun setZoomRange(min: Float, max: Float) {
        // 0 이하이거나 기존 값과 같으면 기존 범위를 유지합니다.
        val hasMin = min > 0f && min != zoomRange.first
        val hasMax = max > 0f && max != zoomRange.second
        val requested = Pair(if (hasMin) min else zoomRange.first, if (hasMax) max else zoomRange.second)
        zoomRange = Pair(Math.max(0.16f, requested.first), Math.min(9999f, requested.second))
        compassEnabled = hasMin || hasMax
    }

    fun showDebugOverlayView() {
        activeRenderer()?.animating2?.set(true)
    }

    /**
     * 스냅 썸네일
     */
    fun snapView(knMiniMapImageLoadListener: KNMiniMapImageLoadListener) {
        onUpdateRenderer(960)
        activeRenderer()?.pinned?.set(true)
        activeRenderer()?.miniMapImageLoadListener = knMiniMapImageLoadListener
        onUpdateRenderer(480)
    }

    /**
     * 스택화된 실시간 이벤트 큐를 일괄 write out 처리합니다.
     */
    internal fun stackWriteOut() {
        // The pause flag is cleared before draining, and the queue is emptied completely.
        onPauseState = false
        while (!eventQueue.isEmpty()) {
            val evt = eventQueue.poll()
            // Events of type 2 are dropped. Only an isPartOfIndoor of exactly false goes to
            // setRoutes, so null, true or a non-Boolean value goes to setIndoorRoutes.
            if (evt != null && evt.type != 2) {
                if ((evt.isPartOfIndoor as? Boolean) == false) {
                    setRoutes(evt.params)
                    continue
                }
                setIndoorRoutes(evt.params)
            }
        }
    }

    /**
     * KPI 측정 시작
     */
    fun startKpiLogging(
        mapViewId: String,
        startLogging: Boolean,
        loggingInterval: Long,
        aTransId: String,
        aStartName: String,
        aGoalName: String
    ) {
        // Without a renderer, no KpiSender is created.
        getRenderer() ?: return
        if (kpiSender == null) {
            kpiSender = KpiSender(mapViewId, startLogging, loggingInterval)
        }
        val sender = kpiSender ?: return
        if (sender.isLogging) {
            if (sender.logWriter != null) {
                val key = sender.key
                val snapshots = KpiMonitor.snapshots
                val snapshot = if (snapshots.containsKey(key)) snapshots[key] else KpiMonitor.KpiSnapshot(0)
                if (snapshot != null) {
                    snapshot.transId = aTransId
                    snapshot.startTime = Calendar.getInstance(Locale.getDefault())
                    snapshot.startName = aStartName
                    snapshot.goalName = aGoalName
                    // Device readings are taken only when the snapshot for this key is new. A
                    // reused snapshot keeps its earlier readings and only gets new trip fields.
                    if (!snapshots.containsKey(key)) {
                        snapshot.packetStats = PacketStats.read()
                        // 배터리 잔량 (정보가 없으면 100/100)
                        val intent = KNSDK.appContext
                            .registerReceiver(null, IntentFilter("android.intent.action.BATTERY_CHANGED"))
                        // If there is no sticky battery intent, the level reads as 100/100.
                        // Missing extras give -1/-1. Either way the result is 1.0.
                        snapshot.batteryLevel = (intent?.getIntExtra("level", -1) ?: 100).toFloat() /
                            (intent?.getIntExtra("scale", -1) ?: 100)
                        snapshot.cpuUsage = KpiMonitor.readCpuUsage(snapshot)
                        snapshot.memoryUsage = KpiMonitor.readMemoryUsage(snapshot)
                        snapshot.thermalStatus = KpiMonitor.readThermalStatus(snapshot)
                        snapshot.freeMemory = KpiMonitor.readFreeMemory()
                        snapshots[key] = snapshot
                    }
                }
            }
            // The timer task is scheduled whenever logging is on, even when there is no logWriter.
            sender.timer?.schedule(sender.timerTask, sender.loggingInterval)
        }
    }

    fun storeKpiLog() {
        val renderer = getRenderer() ?: return
        val sender = kpiSender ?: return
        val frameStatistics = renderer.frameStatistics
        if (sender.isLogging && sender.logWriter != null) {
            val key = sender.key
            // A negative fps is logged as 0.
            val fps = if (frameStatistics.fps <= 0f) 0f else frameStatistics.fps
            // These values are read on the calling thread before the IO coroutine starts.
            val frameTime = frameStatistics.frameTime
            CoroutineScope(CoroutineDispatchers.shared.io()).launch(CoroutineName("writeLogFile")) {
                KpiMonitor.writeLogFile(key, fps, frameTime, frameStatistics)
            }.start()
        }
    }

    /**
     * 좌표 제한 없으므로 무조건 루프 탐색
     */
    fun targetToRouteDistance(f1: Float, f2: Float, knroute: KNRoute): FloatPoint {
        val poly = PointProjector()

        val closestPoint = FloatPoint(0f, 0f)

        val pts = knroute.shape?.polyline?.points ?: return closestPoint

        // This returns the first segment, in polyline order, whose projection reports result 1,
        // which is not necessarily the nearest one. It returns (0, 0) when the route has no points
        // or no segment matches.
        pts.forEachIndexed { index, start ->
            if (index + 1 < pts.size) {
                val end = pts[index + 1]
                poly.project(f1, f2, start.x, start.y, end.x, end.y)
                if (poly.result == 1) {
                    return FloatPoint(poly.projectedPoint.x.toFloat(), poly.projectedPoint.y.toFloat())
                }
            } else {
                val closePt = index.dec()
                if (closePt > 0) {
                    with(pts[closePt]) { poly.project(f1, f2, this.x, this.y, start.x, start.y) }
                    if (poly.result == 1) {
                        return FloatPoint(poly.projectedPoint.x.toFloat(), poly.projectedPoint.y.toFloat())
                    }
                }
            }
        }
        return closestPoint
    }

    fun clampZoom(camera: MapCamera) {
        // Nothing is clamped until the map manager and its engine exist.
        val manager = KNSDK.mapManager
        if (manager != null && manager.mapEngine != null) {
            val zoomRange: Pair<Float, Float>
            val mapData = MapSettings.mapData
            // When map data has no levels, or there is no map data, a fixed range of 0.16 to 2000
            // is used.
            if (mapData != null && !mapData.hasLevels()) {
                zoomRange = Pair(0.16f, 2000.0f)
            } else {
                val data = MapSettings.mapData
                zoomRange = if (data != null) {
                    // The coarsest level is last and the finest is first, so the range runs from
                    // the last level's minScale to the first level's maxScale.
                    Pair(data.levels[data.levelCount - 1].minScale, data.levels[0].maxScale)
                } else {
                    Pair(0.16f, 2000.0f)
                }
            }

            // Regular views are limited to the map data range. Mini maps and views with
            // marginDisabled are capped by maxDistance instead, and a mini map gets 9999 while
            // maxDistance is 5000. The lower bound is never below 0.16.
            if (mapView !is KNMiniMapView && !getLocalDipUtils().marginDisabled) {
                camera.scale = Math.min(
                    zoomRange.second,
                    Math.max(zoomRange.first, Math.max(0.16f, camera.scale))
                )
                return
            }
            camera.scale = Math.min(
                if (maxDistance == 5000f && mapView is KNMiniMapView) 9999f else maxDistance,
                Math.max(zoomRange.first, Math.max(0.16f, camera.scale))
            )
        }
    }

    /**
     * Camera 셋팅 및 갱신 요청 로직
     */
    fun applyCameraUpdate(
        camera: MapCamera,
        coordinate: FloatPoint,
        renderer: AbstractMapRenderer,
        animate: Boolean,
        followMode: Boolean,
        resetRotation: Boolean,
        duration: Long,
        interval: BooleanArray?,
        listener: OnKNMoveCameraListener?,
        forInside: OnKNMoveCameraListener?,
        usePanningGestureOnZoom: Boolean,
        useTilt: Boolean,
        render: KNMapCameraUpdate?,
        targetedPoi: Int,
    ) {
        // The shared camera is locked while it is overwritten, normalized and clamped, so the
        // renderer never receives a half-updated camera.
        synchronized(this.camera) {
            this.camera.copyFrom(camera)
            changeMapCamera(this.camera)
            normalizeCamera(this.camera)
            if (compassEnabled) clampCameraZoom(this.camera) else clampZoom(this.camera)
            // Pitch is kept within 0 to 50 degrees, so a request of 65 becomes 50.
            this.camera.pitch = Math.min(50f, Math.max(0f, this.camera.pitch))
            applyFocus(camera, coordinate)
            val viewport = renderer.calculateViewport(this.camera)
            renderer.applyCamera(
                this.camera, viewport, animate, followMode, resetRotation, duration, interval,
                listener, forInside, usePanningGestureOnZoom, coordinate, useTilt, render, targetedPoi
            )
        }
    }

    internal fun moveToCamera(
        mapPositionX: Float = -1f,
        mapPositionY: Float = -1f,
        scale: Float = -1f,
        yawDegree: Float = -1f,
        pitchDegree: Float = -1f,
        isAnimate: Boolean = true,
        animTime: Long = 0L,
        onKnMoveCameraListener: OnKNMoveCameraListener? = null,
        isFling: Boolean = false,
        onMoveAnimationPoint: MoveAnimationPoint? = null,
        isDirectMove: Boolean = false,
        useNorthHeadingMode: Boolean
    ) {
        if (activeRenderer() != null) {
            val x = if (mapPositionX <= 0f) getCoordinate().x else mapPositionX
            val y = if (mapPositionY <= 0f) getCoordinate().y else mapPositionY
            val update = KNMapCameraUpdate.Creator
                .targetTo(FloatPoint(x, y))
                .zoomTo(if (scale > 0f) scale else getZoom())
                .tiltTo(if (pitchDegree >= 0f) pitchDegree else getTilt())
                .bearingTo(if (yawDegree == -1f) getBearing() else yawDegree)
            // Animated moves go through cameraAnimator. onKnMoveCameraListener and isDirectMove
            // are only used on the non-animated path.
            if (isAnimate) {
                cameraAnimator.animate(
                    update,
                    null,
                    false,
                    animTime,
                    onMoveAnimationPoint,
                    null
                ).scheduleAnimation()
                return
            }
            moveCameraLegacy(update, false, onKnMoveCameraListener, onMoveAnimationPoint, isDirectMove)
        }
    }

    fun addCanvasItem(item: List<KNCarCanvas>) {
        activeRenderer()?.let { renderer ->
            synchronized(renderer.carCanvases) {
                for (canvas in item) {
                    canvas.renderUpdateCommand = renderer.renderUpdateCommand
                    // Canvases are keyed by hashCode, so an item with an equal hash replaces the
                    // earlier entry.
                    renderer.carCanvases.put(canvas.hashCode(), canvas)
                }
            }
        }
        // The redraw is requested even when there is no active renderer.
        onUpdateRenderer(160)
    }

    fun removeCanvasItem(item: List<KNCarCanvas>) {
        for (canvas in item) {
            removeCanvasItem(canvas)
        }
    }
}
