/*
 * A mutable integer rectangle held as two corner points, min and max. set orders each axis so that
 * min stays at or below max, and union goes through set. offset moves both corners by the same
 * amount, while inset moves them apart.
 */
package com.brisavik.knsdk.common.util

import kotlin.math.max
import kotlin.math.min

/**
 * Integer bounding box in KATEC units; both edges are inclusive.
 */
class MBR(var min: IntPoint, var max: IntPoint) {
    constructor() : this(IntPoint(), IntPoint())
    constructor(minX: Int, minY: Int, maxX: Int, maxY: Int) : this(IntPoint(minX, minY), IntPoint(maxX, maxY))
    /**
     * Copies the coordinates into new points, so changing the copy never moves the other box.
     */
    constructor(other: MBR) : this(other.min.x, other.min.y, other.max.x, other.max.y)

    /**
     * Takes any two opposite corners and orders each axis.
     */
    fun set(x1: Int, y1: Int, x2: Int, y2: Int) {
        min.x = min(x1, x2)
        min.y = min(y1, y2)
        max.x = max(x1, x2)
        max.y = max(y1, y2)
    }

    fun set(p1: IntPoint, p2: IntPoint) = set(p1.x, p1.y, p2.x, p2.y)

    /**
     * Integer division truncates toward zero: min 1 and max 4 give 2.
     */
    fun centerX(): Int = (min.x + max.x) / 2

    fun centerY(): Int = (min.y + max.y) / 2

    fun offset(dx: Int, dy: Int) {
        min.x += dx
        min.y += dy
        max.x += dx
        max.y += dy
    }

    /**
     * Grows the box by dx and dy on every side.
     */
    fun inset(dx: Int, dy: Int) {
        // For example dx 2 on x from 0 to 10 gives -2 to 12; negative values shrink the box
        // instead.
        min.x -= dx
        min.y -= dy
        max.x += dx
        max.y += dy
    }

    /**
     * Goes through set, so the result is ordered on each axis even if an input box was not.
     */
    fun union(other: MBR) {
        set(min(min.x, other.min.x), min(min.y, other.min.y), max(max.x, other.max.x), max(max.y, other.max.y))
    }

    /**
     * A box whose min equals its max still contains that one point.
     */
    fun containsPos(p: IntPoint): Boolean = p.x in min.x..max.x && p.y in min.y..max.y

    /**
     * Boxes that only share an edge count as intersecting, for example when max.x is 5 and
     * other.min.x is 5.
     */
    fun intersects(other: MBR): Boolean =
        min.x <= other.max.x && other.min.x <= max.x && min.y <= other.max.y && other.min.y <= max.y

    override fun toString(): String = "MBR [min: $min, max: $max]"
}
