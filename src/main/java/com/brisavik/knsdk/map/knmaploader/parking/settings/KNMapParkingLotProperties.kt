/*
 * Holds the indoor parking-lot map settings (floor, lot id, lot visibility, indoor route and its
 * theme) and pushes each change to the active renderer reached through controlManager. While
 * controlManager is null, the setters only store their values. bindReceiver installs a listener on
 * the active renderer that caches each focused-lot list and forwards it to parkingLotReceiver, and
 * destroyInstance clears that cache and detaches the listener. The theme observer callbacks act
 * only when their themeId matches the current routeTheme.id, so updates from a theme that has been
 * replaced are dropped.
 */
package com.brisavik.knsdk.map.knmaploader.parking.settings

import android.util.Log
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.map.knmaploader.parking.idl.KNMapParkingLotReceiver
import com.brisavik.knsdk.map.knmaploader.parking.settings.deliver.KNMapParkingLot
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMapControlManager
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.idl.KNRouteThemeStateObserver
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.converter.KNRouteColorToGLCode
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.trip.kntrip.knroute.KNRouteSource
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class KNMapParkingLotProperties() : KNRouteThemeStateObserver {
    /**
     * Latest list delivered by the renderer, replayed to any newly assigned parkingLotReceiver;
     * null until the first delivery and again after destroyInstance.
     */
    private var focusedParkingLots: List<KNMapParkingLot>? = null
    /**
     * Copy of the list that focusedParkingLots held before the latest delivery.
     */
    private var previousParkingLots: List<KNMapParkingLot>? = null
    /**
     * Value parkingLotId had before its last assignment; -1 until then.
     */
    internal var previousParkingLotId: Int = -1

    // Debug logging switch; the record*Log calls only run when it is on.
    private val debugMode: Boolean = false
    
    var routeTheme: KNMapRouteTheme = KNMapRouteTheme.trafficDay()
        set(value) {
            // When the new theme's GL colours and main and alternate widths equal the current
            // ones, a dummy theme is ignored entirely; otherwise the theme is swapped, observed
            // and re-sent without any colour or size refresh.
            if (field.glColorInfo == value.glColorInfo && field.lineWidth == value.lineWidth && field.strokeWidth == value.strokeWidth && field.alterRouteInfo.lineWidth == value.alterRouteInfo.lineWidth && field.alterRouteInfo.strokeWidth == value.alterRouteInfo.strokeWidth) {
                if (value.isDummy) return
                field = value
                value.onKNRouteThemeStateObserver = this
                controlManager?.setIndoorRouteTheme(field)
                controlManager?.setIndoorVisibleRgArrow(field.isVisibleRGArrow)
            } else {
                // A differing dummy theme is still stored, but nothing is registered or sent to
                // the renderer.
                field = value
                if (value.isDummy) return
                field.onKNRouteThemeStateObserver = this
                controlManager?.setIndoorRouteTheme(field)
                controlManager?.setIndoorRouteTheme(field)
                controlManager?.setIndoorVisibleRgArrow(field.isVisibleRGArrow)
                // The guards in these callbacks pass because field.id is the new theme's id; group
                // 30 reaches indoorRouteColorUpdate(50), then the main and alternate widths are
                // pushed.
                colorGroupUpdate(field.id, 30)
                routeSizeUpdate(field.id, true)
                routeSizeUpdate(field.id, false)
            }
        }

    internal var controlManager: KNMapControlManager? = null

    /**
     * Default handler that logs the status only when debugMode is on.
     */
    internal var failCheckReceiver: ((String) -> Unit) = { status: String ->
        if (debugMode) {
            recordParkingLotReceiverFailLog(status)
        }
    }

    /**
     * Remembers the old floor and asks the active renderer to select the new one; the selection
     * callback is used only for logging.
     */
    var floorName: String? = null
        set(value) {
            previousFloorName = field
            field = value
            controlManager?.onUpdateRenderer(480)
            controlManager?.activeRenderer()
                ?.selectFloor(field) { prevSettingId: Int, newValueId: Int, errorMessage: String ->
                    if (debugMode) {
                        recordParkingLotDataSettingStatusLog(1, prevSettingId, newValueId, floorName)
                    }
                }
            controlManager?.onUpdateRenderer(120)
        }
    internal var previousFloorName: String? = null

    /**
     * Mirrors the old and new ids onto the renderer, then reselects the current floorName so that
     * the floor is applied to the new lot.
     */
    var parkingLotId: Int = -1
        set(value) {
            previousParkingLotId = field
            field = value
            controlManager?.onUpdateRenderer(1920)
            controlManager?.activeRenderer()?.let { renderer ->
                renderer.previousParkingLotId = renderer.parkingLotId
                renderer.parkingLotId = field
                renderer.selectFloor(floorName) { prevSettingId: Int, newValueId: Int, errorMessage: String ->
                    if (debugMode) {
                        recordParkingLotDataSettingStatusLog(0, prevSettingId, newValueId, floorName)
                    }
                }
            }
            controlManager?.onUpdateRenderer(120)

        }

    /**
     * A receiver set after lots were already delivered gets the cached list at once, with the map
     * view if controlManager holds a KNMapView.
     */
    var parkingLotReceiver: KNMapParkingLotReceiver? = null
        set(value) {
            field = value
            val parkingLotInfos = focusedParkingLots
            if (parkingLotInfos != null && value != null) value.onReceiveFocusedParkingLots(
                controlManager?.knMapView as? KNMapView,
                parkingLotInfos
            )
        }

    var route: KNRoute? = null
        set(value) {
            // Only null or a route with the indoor source is accepted; any other route is dropped
            // silently and the previous route stays.
            if (value != null && value.routeSource != KNRouteSource.KNRouteSource_Indoor) return
            field = value
            controlManager?.setIndoorRoute(value)
        }

    var isVisibleFullRoute: Boolean = false
        set(value) {
            field = value
            controlManager?.setIndoorVisibleFullRoute(value)
        }

    var isVisibleParkingLot: Boolean = true
        set(value) {
            // An unchanged value returns early, so the renderer is not refreshed.
            val noChange = field == value
            if (noChange) return
            field = value
            controlManager?.onUpdateRenderer(120)
            controlManager?.activeRenderer()?.parkingLotVisible?.set(field)
            controlManager?.onUpdateRenderer(60)
        }

    /**
     * Secondary constructor that attaches the control manager at creation, so that later setters
     * reach the renderer.
     */
    constructor(knMapControlManager: KNMapControlManager?) : this() {
        controlManager = knMapControlManager
    }

    private fun recordParkingLotDataSettingStatusLog(setType: Int, prevValue: Int, newValue: Int, floorName: String?) {
        // Each log call creates a new scope on the autoLogger dispatcher and does not wait for the
        // launched job.
        CoroutineScope(CoroutineDispatchers.autoLogger).launch(CoroutineName("recordParkingLotDataSettingStatusLog")) {
            Log.d("KNMapParkingLotProperties", "recordParkingLotDataSettingStatusLog: $setType, $prevValue, $newValue, $floorName")
        }
    }

    private fun recordParkingLotReceiverFailLog(status: String) {
        CoroutineScope(CoroutineDispatchers.autoLogger).launch(CoroutineName("recordParkingLotReceiverFailLog")) {
            Log.d("KNMapParkingLotProperties", "recordParkingLotReceiverFailLog: $status")
        }
    }

    private fun recordParkingLotReceiverShootLog(prevData: List<KNMapParkingLot>?, parkingLotInfos: List<KNMapParkingLot>) {
        CoroutineScope(CoroutineDispatchers.autoLogger).launch(CoroutineName("recordParkingLotReceiverShootLog")) {
            Log.d("KNMapParkingLotProperties", "recordParkingLotReceiverShootLog: $prevData, $parkingLotInfos")
        }
    }

    /**
     * Does nothing when there is no active renderer; each call replaces the renderer's
     * parkingReceiver with a new listener.
     */
    internal fun bindReceiver() {
        val renderer = controlManager?.activeRenderer() ?: return
        renderer.parkingReceiver = object : KNMapParkingLotReceiver {
            override fun onReceiveFocusedParkingLots(view: KNMapView?, parkingLotInfos: List<KNMapParkingLot>) {
                // Copied before focusedParkingLots is overwritten, so previousParkingLots keeps
                // the earlier delivery.
                val prevData = focusedParkingLots?.toMutableList()
                previousParkingLots = prevData
                focusedParkingLots = parkingLotInfos
                parkingLotReceiver?.onReceiveFocusedParkingLots(
                    controlManager?.knMapView as? KNMapView,
                    parkingLotInfos
                )
                
                if (debugMode) {
                    recordParkingLotReceiverShootLog(previousParkingLots, parkingLotInfos)
                }
            }
        }
    }

    internal fun destroyInstance() {
        // The cache is cleared even when no renderer exists to detach from.
        focusedParkingLots = null
        val renderer = controlManager?.activeRenderer() ?: return
        renderer.parkingReceiver = null
    }

    override fun isRouteVisibleChange(themeId: Int, isRouteVisibleChange: Boolean) {
        // Applies the visibility change to the renderer and stores it back on the theme, unless
        // the theme is a dummy.
        if (routeTheme.id == themeId) {
            controlManager?.setIndoorVisibleRoute(isRouteVisibleChange)
            if (!routeTheme.isDummy) routeTheme.isVisibleRoute = isRouteVisibleChange
        }
    }

    override fun isRgArrowVisibleChange(themeId: Int, isRgArrowChange: Boolean) {
        if (routeTheme.id == themeId) {
            controlManager?.setIndoorVisibleRgArrow(isRgArrowChange)
            if (!routeTheme.isDummy) routeTheme.isVisibleRGArrow = isRgArrowChange
        }
    }

    override fun colorUpdate(themeId: Int, type: Int, color: Int) {
        if (routeTheme.id != themeId) return
        // Hands the type, the colour and the current theme to KNRouteColorToGLCode before the
        // renderer refreshes that type.
        KNRouteColorToGLCode.typeToGlToCode(type, color, routeTheme)
        controlManager?.indoorRouteColorUpdate(type)
    }

    override fun colorGroupUpdate(themeId: Int, type: Int) {
        if (routeTheme.id != themeId) return
        // Group updates are sent with the type offset by 20; for example, type 3 is sent as 23.
        controlManager?.indoorRouteColorUpdate(type + 20)
    }

    override fun routeSizeUpdate(themeId: Int, isMain: Boolean) {
        if (routeTheme.id != themeId) return
        // true sends the main line and stroke widths; false sends the alternate route's widths
        // through the named parameters.
        if (isMain) {
            controlManager?.indoorRouteSizeUpdate(routeTheme.lineWidth, routeTheme.strokeWidth)
        } else {
            controlManager?.indoorRouteSizeUpdate(
                alterLineWidth = routeTheme.alterRouteInfo.lineWidth,
                alterStrokeWidth = routeTheme.alterRouteInfo.strokeWidth
            )
        }
    }
}
