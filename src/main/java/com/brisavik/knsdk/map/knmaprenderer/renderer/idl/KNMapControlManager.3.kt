package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.opengl.GLSurfaceView
import android.os.HandlerThread
import com.brisavik.knsdk.animation2.CameraAnimator
import com.brisavik.knsdk.camera2.CameraFitter
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.map.knmaprenderer.objects.KNCarCanvas
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmapview.KNBaseMapView
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.knmapview.idl.OnKNMoveCameraListener
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapCircle
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolygon
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapSegmentPolyline
import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.mapview.AnimationListener
import com.brisavik.knsdk.mapview.EglSurfaceRenderer
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

class KNMapControlManager :
  KNMapViewApi,
  KNCameraUpdateAnimationObserver,
  KNRouteThemeStateObserver,
  AnimationListener,
  RenderUpdateListener {
  data class EventDataRoute(val route: KNRoute, val index: Int)

  enum class TouchTarget(order: Int) {
    MARKER(0),
    USER_LOCATION(1),
    POI(2),
    ROUTE_LINE(3),
    NORMAL_TOUCH(4)
  }

  var surfaceManager: EglSurfaceRenderer? = null
  var mapView: KNBaseMapView? = null

  private var renderUpdateThread: HandlerThread? = null
  private var renderUpdateHandler: RenderUpdateHandler? = null
  private lateinit var anchor: FloatPoint

  /**
   * 터치 대상의 우선순위 목록.
   */
  private fun getPriority(): List<TouchTarget> {
    // The list index of each target matches its order value, with MARKER first and NORMAL_TOUCH
    // last.
    val list = ArrayList<TouchTarget>(TouchTarget.values().size)
    list.add(0, TouchTarget.MARKER)
    list.add(1, TouchTarget.USER_LOCATION)
    list.add(2, TouchTarget.POI)
    list.add(3, TouchTarget.ROUTE_LINE)
    list.add(4, TouchTarget.NORMAL_TOUCH)
    return list
  }

  /**
   * 렌더 업데이트 핸들러와 스레드를 정리.
   */
  private fun renderUpdateHandlerDestroy() {
    // Messages 0 and 1 are cleared before the thread quits, so no pending update runs afterward.
    renderUpdateHandler?.removeMessages(0)
    renderUpdateHandler?.removeMessages(1)
    renderUpdateHandler = null
    renderUpdateThread?.quit()
    renderUpdateThread = null
  }

  /**
   * 카메라를 GL 스레드에서 적용하고, 그 값을 컨트롤러 상태에 반영.
   */
  private fun activatedCamera(
    aCamera: MapCamera,
    finish: Boolean,
    zoomOutCallback: OnKNMoveCameraListener?,
    zoomInCallback: OnKNMoveCameraListener?,
    zoomOutFinished: Long,
    zoomInFinished: Boolean,
    isCamState: BooleanArray,
    zoomOut: Boolean,
    zoomIn: Boolean,
    anchor: FloatPoint,
    callback: KNMapCameraUpdate?,
    speed: Boolean,
    delayTime: Int
  ) {
    val renderer = activeRenderer()
    if (renderer != null) {
      // A zoom-in that is not the final step is applied right away on the calling thread. Every
      // other update is posted to the GL thread.
      if (zoomIn && !finish) {
        applyCameraUpdate(
          aCamera, anchor, renderer, finish, zoomInFinished, zoomOut, zoomOutFinished, isCamState,
          zoomOutCallback, zoomInCallback, zoomIn, speed, callback, delayTime
        )
      } else {
        // The map view takes precedence. The surface manager's GL thread is used only when no map
        // view is attached.
        val glSurfaceView: GLSurfaceView? = mapView
        if (glSurfaceView == null) {
          val surface = surfaceManager
          if (surface != null) {
            val runnable = Runnable {
              applyCameraUpdate(
                aCamera, anchor, renderer, finish, zoomInFinished, zoomOut, zoomOutFinished, isCamState,
                zoomOutCallback, zoomInCallback, zoomIn, speed, callback, delayTime
              )
            }
            // GL 스레드의 이벤트 큐에 작업을 넣고 대기 중인 스레드를 깨운다.
            val glThread = surface.glThread
            // Without a GL thread the update is dropped, but the state fields below are still
            // updated.
            if (glThread != null) {
              // Adding the runnable and calling notifyAll under the same monitor means a GL thread
              // waiting on it cannot miss the new event.
              synchronized(EglSurfaceRenderer.glThreadManager) {
                glThread.eventQueue.add(runnable)
                (EglSurfaceRenderer.glThreadManager as java.lang.Object).notifyAll()
              }
            }
          }
        } else
          glSurfaceView.queueEvent {
            applyCameraUpdate(
              aCamera, anchor, renderer, finish, zoomInFinished, zoomOut, zoomOutFinished, isCamState,
              zoomOutCallback, zoomInCallback, zoomIn, speed, callback, delayTime
            )
          }
      }
    }
    // A negative value means "leave unchanged". These fields are updated at once, before the
    // queued GL update runs.
    if (aCamera.mapPosition.x >= 0)
      coordinate.x = aCamera.mapPosition.x
    if (aCamera.mapPosition.y >= 0)
      coordinate.y = aCamera.mapPosition.y
    if (aCamera.yawDegree >= 0)
      bearing = aCamera.yawDegree
    if (zoom >= 0)
      zoom = zoom
    if (aCamera.pitch >= 0)
      tilt = aCamera.pitch

    // The anchor is a fraction of the view and is kept only within 0..1, e.g. 0.5 for the center.
    // An out-of-range value keeps the previous anchor.
    if (0 <= anchor.x && anchor.x <= 1)
      this.anchor.x = anchor.x
    if (0 <= anchor.y && anchor.y <= 1)
      this.anchor.y = anchor.y
  }

  /**
   * 현재 엑티브 renderer 가져오기.
   */
  internal fun activeRenderer(): AbstractMapRenderer? {
    // Same precedence as in activatedCamera: the map view's renderer first, then the surface
    // manager's.
    return if (mapView != null) {
      mapView?.renderer
    } else surfaceManager?.renderer
  }

  /**
   * 자동차 캔버스를 추가.
   */
  fun addCanvasItem(item: KNCarCanvas) {
    activeRenderer()?.let { mapRenderer ->
      synchronized(mapRenderer.carCanvases) {
        item.setRenderUpdateCommand(mapRenderer.renderUpdateCommand)
        mapRenderer.carCanvases.put(item.hashCode(), item)
      }
    }
    // A render update is requested even when there is no renderer.
    onUpdateRenderer(0x0000_00A0)
  }

  /**
   * 원 추가.
   */
  override fun addCircle(circle: KNMapCircle) {
    val mapRenderer = activeRenderer()
    // Without an active renderer the overlay is silently dropped. The other add methods behave the
    // same way.
    if (mapRenderer != null)
      mapRenderer.addOverlay(circle, mapRenderer.circleMap)
  }

  /**
   * 마커 추가.
   */
  override fun addMarker(marker: KNMapMarker) {
    val mapRenderer = activeRenderer()
    if (mapRenderer != null)
      mapRenderer.addMarker(marker)
  }

  /**
   * 마커들을 추가.
   */
  override fun addMarkers(markers: MutableList<KNMapMarker>) {
    val mapRenderer = activeRenderer()
    if (mapRenderer != null)
      mapRenderer.addMarkers(markers)
  }

  /**
   * 폴리곤 추가.
   */
  override fun addPolygon(polygon: KNMapPolygon) {
    val mapRenderer = activeRenderer()
    if (mapRenderer != null)
      mapRenderer.addOverlay(polygon, mapRenderer.polygonMap)
  }

  /**
   * 폴리라인 추가.
   */
  override fun addPolyline(polyLine: KNMapPolyline) {
    val mapRenderer = activeRenderer()
    if (mapRenderer != null)
      mapRenderer.addOverlay(polyLine, mapRenderer.polylineMap)
  }

  /**
   * 세그먼트 폴리라인 추가.
   */
  override fun addSegmentPolyline(segmentPolyline: KNMapSegmentPolyline) {
    val mapRenderer = activeRenderer()
    if (mapRenderer != null)
      // Segment polylines share the map used by ordinary polylines.
      mapRenderer.addOverlay(segmentPolyline, mapRenderer.polylineMap)
  }

  override fun animateCamera(cameraUpdate: KNMapCameraUpdate, AnimDuration: Long, isInit: Boolean, finnalyFix: Boolean) {
    val cameraState = cameraUpdate.camera
    val hasBounds = cameraUpdate.camera.bounds != null || cameraUpdate.camera.region != null
    knAnimateCamera.start(cameraUpdate, null, isInit, AnimDuration, null, object : CameraAnimator.OnAnimationFinishListener {
      override fun onFinish() {
        onDelayedRenderUpdate(300)
        // Fitting runs only if this update is still the animator's current one and it has bounds
        // or a region. A superseded animation does not refit.
        if (cameraUpdate != knAnimateCamera.startCameraUpdate ||
          cameraUpdate.camera.bounds == null && cameraUpdate.camera.region == null
        ) {
          return
        }
        if (cameraState.bounds != null || cameraState.region != null)
          userLocation.setFixAngle(finnalyFix)
        val cameraFitter = CameraFitter(this@KNMapControlManager)
        cameraFitter.fitCamera(cameraUpdate.clone(), AnimDuration, true, isInit, cameraUpdate, true, finnalyFix)
        // A longer delay covers the fitting animation that was just started.
        onDelayedRenderUpdate(1920)
      }
    }, finnalyFix, hasBounds).scheduleAnimation()
  }

  internal fun animateCameraImpl(
    fittingUpdate: KNMapCameraUpdate,
    cameraUpdate: KNMapCameraUpdate,
    duration: Long,
    withUserLocation: Boolean,
    useNorthHeadingMode: Boolean
  ) {
    fittingUpdate.camera
    knAnimateCamera.start(
      fittingUpdate, cameraUpdate, withUserLocation, duration, null, null, useNorthHeadingMode, false
    ).scheduleAnimation()
  }

}
