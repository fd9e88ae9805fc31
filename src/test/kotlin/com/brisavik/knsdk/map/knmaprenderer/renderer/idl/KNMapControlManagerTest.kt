package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.app.Application
import android.os.Looper
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.auth.AuthManager
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.idl.KNMarkerEventListener
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme
import com.brisavik.knsdk.render.RouteObjectFactory
import com.brisavik.knsdk.scene.MapStyle
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

/**
 * J17 behind certification: a map view bound to a renderer as bindingMapView binds it (no GL
 * surface here) takes camera moves, markers with their taps, route lines and themes.
 */
@RunWith(RobolectricTestRunner::class)
class KNMapControlManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun boundMapView(): KNMapView {
        KNSDK.install(app, app.filesDir.path + "/knsdk")
        KNSDK.certification = AuthManager(app as Application, "key", "1", null, null)
        val mapView = KNMapView(app)
        val renderer = RouteObjectFactory.Creator.create(MapStyle(null, null), null, app, 1f, DisplayMetricsHelper(app, false))!!
        mapView.initMapView(renderer)
        return mapView
    }

    @Test
    fun boundMapViewMovesCameraHoldsMarkersRoutesAndTheme() {
        val mapView = boundMapView()
        val manager = mapView.knMapControlManager!!
        val renderer = manager.activeRenderer()!!

        // A move off the main thread is applied at once; the GL side gets it when a surface exists.
        thread { manager.moveCamera(KNMapCameraUpdate.targetTo(FloatPoint(310000f, 550000f)).zoomTo(2f), false, false) }.join()
        assertEquals(310000f, manager.coordinate.x)
        assertEquals(550000f, manager.coordinate.y)
        assertEquals(2f, manager.zoom)

        val tapped = ArrayList<KNMapMarker>()
        manager.knMarkerEventListener = object : KNMarkerEventListener {
            override fun onSingleTapped(mapView: KNMapView?, marker: KNMapMarker) { tapped.add(marker) }
            override fun onDoubleTapped(mapView: KNMapView?, marker: KNMapMarker) {}
            override fun onLongPressed(mapView: KNMapView?, marker: KNMapMarker) {}
            override fun onCalloutBubbleSelected(mapView: KNMapView?, marker: KNMapMarker) {}
            override fun onMarkerAnimateEnded(mapView: KNMapView?, marker: KNMapMarker) {}
        }
        val marker = KNMapMarker().apply { coordinate = FloatPoint(10f, 20f) }
        mapView.addMarker(marker)
        assertEquals(listOf(marker), manager.markers)
        val onScreen = manager.katecToScreen(FloatPoint(10f, 20f))
        renderer.handleMarkerTouch(onScreen)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(marker), tapped)

        val route = KNRoute(KNRoutePriority.values()[0], 1, "drkey", KNError("C0", ""))
        manager.setRoutes(listOf(route))
        assertEquals(listOf(route), manager.routes)

        val night = KNMapTheme.driveNight()
        mapView.mapTheme = night
        assertSame(night, manager.mapTheme)
        assertTrue(renderer.isCameraLocked)
    }

    @Test
    fun screenAndMapCoordinatesRoundTrip() {
        val manager = boundMapView().knMapControlManager!!
        // Near the renderer's camera, so the point stays on screen.
        val back = manager.screenToKatec(manager.katecToScreen(FloatPoint(30f, 40f)))
        assertEquals(30f, back.x, 0.01f)
        assertEquals(40f, back.y, 0.01f)
    }
}
