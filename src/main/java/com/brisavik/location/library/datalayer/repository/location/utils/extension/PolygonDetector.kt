/*
 * Decides whether a point lies inside a polygon by counting signed edge crossings: the last vertex
 * is joined back to the first, a nonzero count means inside, and an empty list gives false.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.extension

/**
 * 점이 다각형 내부에 있는지 winding number로 판단한다.
 */
class PolygonDetector {
    companion object {
        fun isPointInsidePolygon(point: PointD, polygon: ArrayList<PointD>): Boolean {
            var wn = 0
            polygon.forEachIndexed { index, pt ->
                val v1 = pt
                val v2 = polygon[(index + 1) % polygon.size]
                if (v1.y <= point.y) {
                    if (v2.y > point.y) {
                        // A positive cross product means the point is left of an upward edge. For
                        // the unit square and the point (0.5, 0.5), only edge (1,0)-(1,1) counts,
                        // so the result is 1.
                        if (((v2.x - v1.x) * (point.y - v1.y)) - ((v2.y - v1.y) * (point.x - v1.x)) > 0) {
                            wn++
                        }
                    }
                } else {
                    if (v2.y <= point.y) {
                        if (((v2.x - v1.x) * (point.y - v1.y)) - ((v2.y - v1.y) * (point.x - v1.x)) < 0) {
                            wn--
                        }
                    }
                }
            }
            return wn != 0
        }
    }
}
