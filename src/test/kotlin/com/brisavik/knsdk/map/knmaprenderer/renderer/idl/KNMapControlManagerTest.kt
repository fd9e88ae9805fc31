package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.MotionEvent
import com.brisavik.knsdk.Certified
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.animation2.flagStatusRequestJob
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.guidance.knguidance.GuideTestRoute
import com.brisavik.knsdk.map.knmapimage.KNMapImage
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate
import com.brisavik.knsdk.map.knmapview.KNMapView
import com.brisavik.knsdk.map.knmapview.idl.KNMapViewEventListener
import com.brisavik.knsdk.map.knmapview.idl.KNMarkerEventListener
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapMarker
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapRouteTheme
import com.brisavik.knsdk.map.uicustomsupport.renewal.theme.base.KNMapTheme
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Behind certification: a map view bound through bindingMapView (no GL
 * surface here) takes camera moves, drags, markers with their taps, route lines and themes.
 */
@RunWith(RobolectricTestRunner::class)
class KNMapControlManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun boundMapView(): KNMapView {
        Certified.enter(app as Application)
        val mapView = KNMapView(app)
        assertEquals(Unit, KNSDK.bindingMapView(mapView, KNMapTheme.driveDay(), null))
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
        // The camera thread may still be applying the move above: the tap is tried again until the camera is settled.
        assertTrue((1..100).any { renderer.handleMarkerTouch(manager.katecToScreen(FloatPoint(10f, 20f))) || run { Thread.sleep(20); false } })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(marker), tapped)

        val route = GuideTestRoute.route()
        manager.setRoutes(listOf(route))
        assertEquals(listOf(route), manager.routes)
        // The route actor hands the routes on to the route line renderer and builds the line's colours.
        val lines = renderer.routeRenderer
        val colours = renderer.routeRepository
        val until = System.currentTimeMillis() + 5000
        while (colours.fillColorBuffers[0] == null && System.currentTimeMillis() < until) Thread.sleep(10)
        assertEquals(listOf(route), lines.routes)
        // One buffer for the map data's one level: the route's 3 points (6 + 12 vertices) in the colour of links
        // without traffic (type 8).
        assertEquals(listOf(8), colours.colorIndexRanges[0]!!.single().keys.toList())
        assertEquals(18, colours.colorIndexRanges[0]!!.single()[8]!!.size)
        assertEquals(lines.routeColorTheme.unknownTrafficDay.toList(), colours.fillColorBuffers[0]!!.single().take(3))
        // Removing goes through the same actor and clears them all.
        runBlocking { renderer.removeRoutes() }
        assertEquals(emptyList<KNRoute>(), manager.routes)
        assertEquals(emptyList<KNRoute>(), lines.routes)
        assertTrue(colours.fillColorBuffers.isEmpty())

        val night = KNMapTheme.driveNight()
        mapView.mapTheme = night
        assertSame(night, manager.mapTheme)
        assertTrue(renderer.isCameraLocked)
    }

    @Test
    fun colourFlagWritesThemeColoursIntoTheRouteBuffersAndAsksForRedraw() {
        val renderer = boundMapView().knMapControlManager!!.activeRenderer()!!
        val repository = renderer.routeRepository
        val theme = KNMapRouteTheme.trafficDay().also { repository.normalTheme = it }
        // Border buffer of route 0, level 0: points 1 and 2 are drawn as moderate traffic (type 2).
        repository.colorIndexRanges[0] = listOf(ConcurrentHashMap(mapOf(2 to listOf(1 to 3))))
        repository.borderColorBuffers[0] = listOf(FloatArray(4))
        theme.glColorInfo.findColorArray(2, false, false).fill(0.5f)

        runBlocking { renderer.routeRenderer.flagStatusRequestJob(false, 2) }

        assertEquals(listOf(0f, 0.5f, 0.5f, 0f), repository.borderColorBuffers[0]!![0].toList())
        assertTrue(renderer.routeRenderer.normalNeedsUpdate)
    }

    @Test
    fun oneFingerDragPansTheMap() {
        val mapView = boundMapView()
        val manager = mapView.knMapControlManager!!
        thread { manager.moveCamera(KNMapCameraUpdate.targetTo(FloatPoint(310000f, 550000f)), false, false) }.join()
        val startX = manager.coordinate.x
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_MOVE to 120f, MotionEvent.ACTION_UP to 120f)
            .forEachIndexed { i, (action, dx) -> mapView.onTouchEvent(MotionEvent.obtain(t, t + i * 16L, action, 200f + dx, 300f, 0)) }
        shadowOf(Looper.getMainLooper()).idle()
        // Dragging to the right brings the map's west into view: the camera moves west.
        assertTrue(manager.coordinate.x < startX)
    }

    @Test
    fun animationFlingAndDragEachReportTheirEndOnce() {
        val mapView = boundMapView()
        val manager = mapView.knMapControlManager!!
        val events = Collections.synchronizedList(ArrayList<String>())
        mapView.mapViewEventListener = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(KNMapViewEventListener::class.java))
            { proxy, method, args -> if (method.name == "equals") proxy === args[0] else { events.add(method.name); null } } as KNMapViewEventListener
        // The animator's steps are timed on the looper clock, which runs on as the main looper idles. A second end
        // would come within the 200 ms waited after the first.
        fun settle(end: String): List<String> {
            val until = System.currentTimeMillis() + 10_000
            while (end !in events && System.currentTimeMillis() < until) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
            repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
            return events.filter { !it.endsWith("Changing") }.also { events.clear() }
        }
        fun touch(vararg moves: Triple<Int, Long, Float>) {
            val t = SystemClock.uptimeMillis()
            moves.forEach { (action, at, x) -> mapView.onTouchEvent(MotionEvent.obtain(t, t + at, action, x, 300f, 0)) }
        }
        val (down, move, up) = Triple(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP)

        mapView.animateCamera(KNMapCameraUpdate.targetTo(FloatPoint(300000f, 400000f)), 300, false, false)
        assertEquals(listOf("onCameraAnimationEnded"), settle("onCameraAnimationEnded"))
        assertEquals(300000f, manager.coordinate.x)

        // A fast 400 px fling: the camera moves on after the finger lifts, and its end comes once it stops.
        touch(Triple(down, 0, 200f), Triple(move, 10, 300f), Triple(move, 20, 400f), Triple(move, 30, 500f), Triple(up, 40, 600f))
        val lifted = manager.coordinate.x
        assertEquals(listOf("onPanningStarted", "onPanningEnded"), settle("onPanningEnded"))
        assertTrue(manager.coordinate.x < lifted)

        // A slow 60 px drag, 5 px a step, held before the lift: no fling, so the lift ends it.
        touch(Triple(down, 0, 200f), *(3..12).map { Triple(move, it * 100L, 200f + it * 5) }.toTypedArray(), Triple(up, 1500, 260f))
        assertEquals(listOf("onPanningStarted", "onPanningEnded"), settle("onPanningEnded"))
    }

    @Test
    fun screenAndMapCoordinatesRoundTrip() {
        val manager = boundMapView().knMapControlManager!!
        // Near the renderer's camera, so the point stays on screen.
        val back = manager.screenToKatec(manager.katecToScreen(FloatPoint(30f, 40f)))
        assertEquals(30f, back.x, 0.01f)
        assertEquals(40f, back.y, 0.01f)
        // A map image drawn by the same renderer maps the point to the screen and back alike.
        val image = KNMapImage(KNSDK.mapManager!!, rect = RectF(), knRenderer = manager.activeRenderer()!!)
        val imageBack = image.screenToKatec(image.katecToScreen(FloatPoint(30f, 40f)))
        assertEquals(30f, imageBack.x, 0.01f)
        assertEquals(40f, imageBack.y, 0.01f)
    }

    @Test
    fun rendererMadeForAFrameTakesItsSizeAndIsReleased() {
        Certified.enter(app as Application)
        val surface = Surface(SurfaceTexture(0))
        // The render thread starts on the surface; with no GPU here its EGL setup ends the thread.
        val manager = KNSDK.makeRendererWithFrame(app, KNMapTheme.driveDay(), 640.7f, 480f, surface)!!
        val surfaceManager = manager.surfaceManager!!
        val renderer = manager.activeRenderer()!!
        assertSame(renderer, surfaceManager.renderer)
        assertEquals(640f, renderer.viewWidth)
        assertEquals(480f, renderer.viewHeight)
        assertEquals(640, surfaceManager.renderThread!!.width)
        thread { manager.moveCamera(KNMapCameraUpdate.targetTo(FloatPoint(310000f, 550000f)).zoomTo(2f), false, false) }.join()
        assertEquals(310000f, manager.coordinate.x)

        manager.onDestroy()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(surfaceManager.renderer)
    }
}
