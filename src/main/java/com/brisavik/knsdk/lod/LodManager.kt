/*
 * Tests whether polygons overlap and whether points lie inside a polygon. Each polygon is a list
 * of points whose last point joins back to the first. intersects first tries every edge pair with
 * crosses, which combines the signs from side with a bounding-box check. If no edges cross, it
 * falls back to contains, which catches one polygon lying wholly inside the other.
 */
package com.brisavik.knsdk.lod

import com.brisavik.knsdk.common.util.FloatPoint

/**
 * Polygon tests for choosing what a view shows: the view is a polygon of map points (its screen
 * corners), and so are tiles and lot outlines.
 */
class LodManager {
    /**
     * True when the two polygons overlap: an edge of one crosses an edge of the other, or one lies
     * inside the other.
     */
    fun intersects(view: List<FloatPoint>, area: List<FloatPoint>): Boolean {
        // An empty polygon never overlaps anything, and this check also keeps view[0] and area[0]
        // below from throwing.
        if (view.isEmpty() || area.isEmpty()) return false
        for (i in view.indices) for (j in area.indices) {
            // The modulo closes each ring: with a 4-point view, i = 3 pairs view[3] with view[0].
            if (crosses(view[i], view[(i + 1) % view.size], area[j], area[(j + 1) % area.size])) return true
        }
        // With no crossing edges, the polygons are either apart or one holds the other, so testing
        // a single vertex of each settles it.
        return contains(listOf(view[0]), area) || contains(listOf(area[0]), view)
    }

    companion object {
        /**
         * True when every point lies inside the polygon (even-odd rule).
         */
        fun contains(points: List<FloatPoint>, polygon: List<FloatPoint>): Boolean = polygon.size >= 3 && points.all { p ->
            var inside = false
            var j = polygon.size - 1
            for (i in polygon.indices) {
                val a = polygon[i]
                val b = polygon[j]
                // Toggles once for each edge crossed by a ray running right from p. The straddle
                // test also keeps b.y - a.y from being zero. Example: for the square
                // (0,0),(2,0),(2,2),(0,2) and p (1,1), only the edge at x = 2 is crossed, so p is
                // inside.
                if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) inside = !inside
                j = i
            }
            inside
        }

        private fun side(a: FloatPoint, b: FloatPoint, p: FloatPoint) = (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x)

        /**
         * Touching counts: a product of 0 means an endpoint lies on the other segment's line, and
         * the box checks then decide for collinear segments.
         */
        private fun crosses(a: FloatPoint, b: FloatPoint, c: FloatPoint, d: FloatPoint): Boolean =
            side(a, b, c) * side(a, b, d) <= 0f && side(c, d, a) * side(c, d, b) <= 0f &&
                maxOf(a.x, b.x) >= minOf(c.x, d.x) && maxOf(c.x, d.x) >= minOf(a.x, b.x) &&
                maxOf(a.y, b.y) >= minOf(c.y, d.y) && maxOf(c.y, d.y) >= minOf(a.y, b.y)
    }
}
