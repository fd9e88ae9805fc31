package com.brisavik.knsdk.map.uicustomsupport

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapCircle
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolygon
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapPolyline
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapSegmentPolyline
import com.brisavik.knsdk.map.uicustomsupport.utils.KNPolyTriangulation
import com.brisavik.knsdk.map.uicustomsupport.utils.KNPolygonForTriangulation
import com.brisavik.knsdk.map.uicustomsupport.utils.KNPolygonSpecifiedArea
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The bounds and fills of the shapes an app lays over the map. */
@RunWith(RobolectricTestRunner::class)
class MapShapeRulesTest {

    @Test
    fun shapeBoundsCoverEveryPoint() {
        val app = RuntimeEnvironment.getApplication()
        KNSDK.install(app, app.filesDir.path)
        // The middle point lies above both ends and the last one below the first.
        val points = listOf(FloatPoint(300000f, 500000f), FloatPoint(300050f, 500300f), FloatPoint(300100f, 499900f))
        fun height(box: MBR) = box.max.y - box.min.y
        assertEquals(400, height(KNMapPolygon(points).getMBR()))
        assertEquals(400, height(KNMapSegmentPolyline(points).mBR))
        assertEquals(400, height(KNMapPolyline(points).getMBR()))
        assertEquals(200f, height(KNMapCircle(FloatPoint(300000f, 500000f), 100f).getMBR()).toFloat(), 2f)
    }

    @Test
    fun holedRingBesideASmallerRingIsFilled() {
        fun ring(vararg xy: Float) = xy.toList().chunked(2).map { FloatPoint(it[0], it[1]) }.toMutableList()
        val rings = mutableListOf(
            KNPolygonForTriangulation(ring(0f, 0f, 100f, 0f, 100f, 100f, 0f, 100f)),
            KNPolygonForTriangulation(ring(200f, 0f, 300f, 0f, 250f, 100f)),
            KNPolygonForTriangulation(ring(40f, 40f, 60f, 40f, 60f, 60f, 40f, 60f), true)
        )
        val area = KNPolygonSpecifiedArea()
        assertTrue(KNPolyTriangulation.triangulateEC(rings, area))
        // The area keeps the last ring filled: the square with its hole bridged in, 10 points in 8 triangles.
        assertEquals(8, area.triangles)
        // Points on one line have no ear to clip: nothing can be filled.
        assertFalse(KNPolyTriangulation.triangulateECSingle(KNPolygonForTriangulation(ring(0f, 0f, 100f, 0f, 200f, 0f, 300f, 0f)), KNPolygonSpecifiedArea()))
    }
}
