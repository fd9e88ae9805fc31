/*
 * Mutable integer bounding box. The four-value set assigns bounds as given. The two-point set
 * orders each axis so min never exceeds max: points (5,2) and (1,8) give minX 1, maxX 5, minY 2,
 * maxY 8.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.extension

import android.graphics.Point

data class MBR(
    var minX: Int = 0,
    var minY: Int = 0,
    var maxX: Int = 0,
    var maxY: Int = 0
) {
    fun set(minX: Int, minY: Int, maxX: Int, maxY: Int) {
        this.minX = minX
        this.minY = minY
        this.maxX = maxX
        this.maxY = maxY
    }

    fun set(point1: Point, point2: Point) {
        if (point1.x < point2.x) {
            minX = point1.x
            maxX = point2.x
        } else {
            minX = point2.x
            maxX = point1.x
        }
        if (point1.y < point2.y) {
            minY = point1.y
            maxY = point2.y
        } else {
            minY = point2.y
            maxY = point1.y
        }
    }
}
