/*
 * Pins down PointProjector's three cases for a point against a segment, MBR's corner ordering,
 * growth, overlap and union, and LodManager's polygon containment and overlap.
 */
package com.brisavik.knsdk.common.util

import com.brisavik.knsdk.download2.IntLine
import com.brisavik.knsdk.lod.LodManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The projection and box rules that map matching, safety tracking and the map queries rest on. */
class GeometryRulesTest {
    private val line = IntLine(IntPoint(0, 0), IntPoint(100, 0))

    @Test
    fun projectionTellsWhereThePointFalls() {
        val p = PointProjector()
        // (40, 30) falls over the segment (section 1): its foot is (40, 0), 30 away from the point
        // and 40 along from the start.
        p.project(IntPoint(40, 30), line)
        assertEquals(1, p.section)
        assertEquals(40.0, p.projectedPoint.x, 1e-9)
        assertEquals(30.0, p.distance, 1e-9)
        assertEquals(40.0, p.vertexDistance, 1e-9)

        // (-30, 40) lies before the start (section 0), so the distance is measured to (0, 0):
        // sqrt(900 + 1600) = 50.
        p.project(IntPoint(-30, 40), line)
        assertEquals(0, p.section)
        assertEquals(50.0, p.distance, 1e-9)
        // Past the end (section 2), the projection is clamped to the end point (100, 0).
        p.project(DoublePoint(130.0, 0.0), line)
        assertEquals(2, p.section)
        assertEquals(100.0, p.projectedPoint.x, 1e-9)
    }

    @Test
    fun boxesOrderCornersGrowAndMeet() {
        val box = MBR()
        // Corners given in any order are sorted into min (0, 5) and max (10, 20).
        box.set(10, 20, 0, 5)
        assertEquals(listOf(0, 5, 10, 20), listOf(box.min.x, box.min.y, box.max.x, box.max.y))
        // A positive inset grows the box by 5 on every side.
        box.inset(5, 5)
        assertEquals(listOf(-5, 0, 15, 25), listOf(box.min.x, box.min.y, box.max.x, box.max.y))
        // Boxes that share only the corner (15, 25) still intersect; a box starting at x 16 does
        // not.
        assertTrue(box.intersects(MBR(15, 25, 30, 30)))
        assertFalse(box.intersects(MBR(16, 0, 30, 30)))
        box.union(MBR(100, 100, 101, 101))
        assertEquals(101, box.max.x)
        assertTrue(box.containsPos(IntPoint(50, 50)))

        val square = listOf(FloatPoint(0f, 0f), FloatPoint(10f, 0f), FloatPoint(10f, 10f), FloatPoint(0f, 10f))
        assertTrue(LodManager.contains(listOf(FloatPoint(5f, 5f)), square))
        assertFalse(LodManager.contains(listOf(FloatPoint(5f, 15f)), square))
        assertTrue(LodManager().intersects(square.map { FloatPoint(it.x + 8f, it.y + 8f) }, square))
        assertFalse(LodManager().intersects(square.map { FloatPoint(it.x + 20f, it.y) }, square))
    }
}
