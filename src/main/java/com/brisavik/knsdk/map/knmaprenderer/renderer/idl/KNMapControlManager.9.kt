package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.graphics.Color
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.concurrent.AtomicIntBox
import com.brisavik.knsdk.geometry.WorkPool
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.map.knmaploader.parking.settings.KNMapParkingLotProperties
import com.brisavik.knsdk.map.knmapview.KNBaseMapView
import com.brisavik.knsdk.map.knmapview.TouchType
import com.brisavik.knsdk.map.knmapview.idl.KNMapPOIProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapRouteProperties
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewApi
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.knmapview.idl.OnKNMapOverlayObjectClickListener
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.KNMapThemePreset
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme
import com.brisavik.knsdk.mapview.AnimationListener
import com.brisavik.knsdk.mapview.EglSurfaceRenderer
import com.brisavik.knsdk.minimap.KNMiniMapView
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Keeps map settings in step with mapView and the active renderer. Most setters act only on a real
 * change and write to mapView only when its value differs, so a view that writes back does not
 * loop.
 */
class KNMapControlManager constructor() : KNMapViewApi, KNCameraUpdateAnimationObserver,
    KNRouteThemeStateObserver, AnimationListener, RenderUpdateListener {
    internal var surfaceManager: EglSurfaceRenderer? = null
    var mapView: KNBaseMapView? = null

    internal fun setNightImpl(isNight: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.isCameraLocked = isNight
        onUpdateRenderer(120)
    }

    fun setNight(isNight: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.isCameraLocked = isNight
        onUpdateRenderer(60)
        // Requires mapTheme to already hold a KNMapThemePreset. The new preset is marked dummy so
        // the mapTheme setter only clears the flag, instead of pushing to mapView and applying
        // night mode a second time.
        mapTheme = KNMapThemePreset(isNight, (mapTheme as KNMapThemePreset).displayType).apply { isDummy = true }

    }

    fun setTestGpsLocation(isON: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()
        onUpdateRenderer(60)
    }

    fun setTestLandCombineType(isCombineLoad: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.cameraMoving2 = isCombineLoad
        onUpdateRenderer(60)
    }

    lateinit var maxScale: AtomicIntBox

    var onPauseState = false

    internal lateinit var multiWindowEnter: AtomicBoolean

    internal fun setPerspectiveScale(scale: Float, isFixFOVY: Boolean) {
        activeRenderer()?.glReady?.set(true)
    }

    private lateinit var poiClickObserver: PoiClickObserver

    var poiProperties: KNMapPOIProperties? = null
        set(poiProperties) {
            // The old listener is removed before the field changes, so only one properties object
            // ever holds poiPropertiesObserver.
            if (field != poiProperties) {
                field?.removeStateChangeListener(poiPropertiesObserver)
                field = poiProperties
                poiProperties?.addStateChangeListener(poiPropertiesObserver)
                if (mapView?.poiProperties != field) {
                    mapView?.poiProperties = field
                }
                // The renderer overlay tracks the properties: the click observer when present,
                // null when cleared.
                activeRenderer()?.let { if (poiProperties != null) it.overlay = poiClickObserver else it.overlay = null }
            }
        }

    private lateinit var routeClickObserver: RouteClickObserver

    var routeProperties: KNMapRouteProperties? = null
        set(routeProperties) {
            if (field != routeProperties) {
                field?.removeStateChangeListener(routePropertiesObserver)
                field = routeProperties
                routeProperties?.addStateChangeListener(routePropertiesObserver)
                if (mapView?.routeProperties != field) {
                    mapView?.routeProperties = field
                }
                // Clearing the properties leaves a dummy day theme, which the routeTheme setter
                // does not apply to the renderer.
                routeTheme = field?.theme ?: KNMapRouteTheme.driveDay().apply { isDummy = true }
                activeRenderer()?.let {
                    if (routeProperties != null) it.markerLayer = routeClickObserver else it.markerLayer =
                        null
                }
            }
        }

    private lateinit var poiPropertiesObserver: PoiPropertiesObserver

    private lateinit var routePropertiesObserver: RoutePropertiesObserver

    var parkingLotProperties: KNMapParkingLotProperties? = null

    fun setOnOffBuilding(isOn: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.buildingLayerEnabled = isOn
        onUpdateRenderer(120)
    }

    fun setTraffic(isOn: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.drawTrafficLayer = isOn
        onUpdateRenderer(60)
    }

    fun setOnOffPoi(isOn: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.debugEnabled = isOn
        onUpdateRenderer(120)
    }

    fun setOnOffRoute(isOn: Boolean) {
        onUpdateRenderer(120)
        activeRenderer()?.routeRepository?.routeReady = isOn
        // Visibility is written back only to a real theme, never to a dummy placeholder.
        if (!routeTheme!!.isDummy) {
            routeTheme!!.isVisibleRoute = isOn
        }
        onUpdateRenderer(120)
    }

    fun setOnOffRouteArrow(isOn: Boolean) {
        onUpdateRenderer(480)
        activeRenderer()?.routeRepository?.arrowReady = isOn
        if (!routeTheme!!.isDummy) {
            routeTheme!!.isVisibleRGArrow = isOn
        }
        onUpdateRenderer(120)
    }

    internal var routeTheme: KNMapRouteTheme? = null
        set(routeTheme) {
            // When colour and widths match the current theme, a non-dummy theme is only adopted
            // and its visibility applied. Colour and size refreshes are skipped.
            if (field!!.glColorInfo == routeTheme!!.glColorInfo && field!!.lineWidth == routeTheme.lineWidth && field!!.strokeWidth == routeTheme.strokeWidth && field!!.alterRouteInfo.lineWidth == routeTheme.alterRouteInfo.lineWidth && field!!.alterRouteInfo.strokeWidth == routeTheme.alterRouteInfo.strokeWidth
            ) {
                if (!routeTheme.isDummy) {
                    field = routeTheme
                    routeTheme.onKNRouteThemeStateObserver = this
                    val routeRepository = activeRenderer()?.routeRepository
                    routeRepository?.normalTheme = routeTheme
                    setOnOffRoute(routeTheme.isVisibleRoute)
                    setOnOffRouteArrow(routeTheme.isVisibleRGArrow)
                    return
                }
            } else {
                // A changed theme is stored even when dummy, but it is pushed to the renderer only
                // when it is not dummy.
                field = routeTheme
                if (!routeTheme.isDummy) {
                    // mapView receives the theme only when all five of its colour and width values
                    // already equal the new theme's.
                    if (mapView?.routeTheme?.glColorInfo == routeTheme.glColorInfo) {
                        if (routeTheme.lineWidth == mapView?.routeTheme?.lineWidth) {
                            if (routeTheme.strokeWidth == mapView?.routeTheme?.strokeWidth) {
                                if (routeTheme.alterRouteInfo.lineWidth == mapView?.routeTheme?.alterRouteInfo?.lineWidth) {
                                    if (routeTheme.alterRouteInfo.strokeWidth == mapView?.routeTheme?.alterRouteInfo?.strokeWidth) {
                                        mapView?.routeTheme = routeTheme
                                    }
                                }
                            }
                        }
                    }
                    routeTheme.onKNRouteThemeStateObserver = this
                    val routeRepository = activeRenderer()?.routeRepository
                    routeRepository?.normalTheme = routeTheme
                    setOnOffRoute(routeTheme.isVisibleRoute)
                    setOnOffRouteArrow(routeTheme.isVisibleRGArrow)

                    colorGroupUpdate(routeTheme.id, 30)
                    // The size update is sent once for each flag value.
                    routeSizeUpdate(routeTheme.id, true)
                    routeSizeUpdate(routeTheme.id, false)
                    return
                }
            }
        }

    fun setScreenMask(color: Int, repeatTime: Long, isShow: Boolean) {
        activeRenderer()?.let { r ->
            val cb = r.clampBox
            // The renderer's update command is attached on first use and kept afterwards.
            if (cb.listener == null) {
                cb.listener = activeRenderer()?.renderUpdateCommand
            }
            if (cb.visible != isShow) cb.visible = isShow
            // Color channels as 0..1 fractions: red, green, blue, alpha
            cb.ratios = floatArrayOf(
                Color.red(color) / 255.0f,
                Color.green(color) / 255.0f,
                Color.blue(color) / 255.0f,
                Color.alpha(color) / 255.0f
            )
            // This reads the minScale left by the previous call before it is overwritten. For
            // example, repeatTime 500 gives 50f, while a previous value at or below zero gives
            // -1f.
            val interval = if (cb.minScale <= 0f) -1f else (repeatTime.toFloat() / 10f)
            cb.minScale = interval
            cb.maxScale = interval
            cb.listener?.onUpdateRenderer(160)
        }
    }

    var mapViewEventListener: KNMapViewEventListener? = null
        set(mapViewEventListener) {

            if (field != mapViewEventListener) {
                field = mapViewEventListener
                if (mapView?.mapViewEventListener != field) {
                    mapView?.mapViewEventListener = field
                }
            }
        }

    internal lateinit var nowTouchType: TouchType
    internal lateinit var upToTouchType: TouchType
    internal lateinit var upToDoubleTapTouchType: TouchType
    private val eventQueue = LinkedList<WorkPool>()
    fun setOnKNMapOverlayObjectClickListener(onOverlayObjectClickListener: OnKNMapOverlayObjectClickListener) {
        onUpdateRenderer(120)
        activeRenderer()?.objectClickListener = onOverlayObjectClickListener
        onUpdateRenderer(120)
    }

    override fun setRoute(route: KNRoute) {
        setRoutes(arrayListOf(route))
    }

    override fun setRoutes(routes: List<KNRoute>) {
        // While paused the routes are queued, unless the map view is a mini map view
        if (mapView?.let { onPauseState && it !is KNMiniMapView } ?: onPauseState) {
            eventQueue.add(WorkPool(1, routes, false))
            return
        }
        // toList() hands the renderer its own list, so later changes to the caller's list do not
        // reach it.
        activeRenderer()?.setRoutes(routes.toList())
    }

    private var coordinate: FloatPoint? = null
    var mapTheme: KNMapTheme? = null
        set(mapTheme) {
            if (field == mapTheme) return
            field = mapTheme
            // A dummy theme only has its flag cleared, and mapView and the renderer are left
            // untouched. A real theme must be a KNMapThemePreset.
            if (field!!.isDummy) {
                field!!.isDummy = false
                field!!.isDummy = false
            } else {
                if (field != mapView?.mapTheme) {
                    mapView?.mapTheme = field
                }
                setNightImpl((field as KNMapThemePreset).isNight)
                onDisplayTypeImpl((field as KNMapThemePreset).displayType)
            }
        }

    internal var touchCount: Int = 0
    var retryCount: Int = 0
    internal var touchEventPointCount: Int = 0

    var useBearingGesture: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                // The return only skips the mapView write; field is already updated.
                if (mapView?.useBearingGesture == field) return
                mapView?.useBearingGesture = field
            }
        }

    var usePanningGesture: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                if (mapView?.usePanningGesture == field) return
                mapView?.usePanningGesture = field
            }
        }

    internal var tilt: Float = 0f
}
