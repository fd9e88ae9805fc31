/*
 * Turns a bounding rectangle into four float corner points, in the order (min x, min y), (max x,
 * min y), (max x, max y), (min x, max y), going around it.
 */
package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.MBR

internal object MbrCorners {
    fun toCornerPoints(mbr: MBR): List<FloatPoint> {
        return listOf(
            FloatPoint(mbr.min.x.toFloat(), mbr.min.y.toFloat()),
            FloatPoint(mbr.max.x.toFloat(), mbr.min.y.toFloat()),
            FloatPoint(mbr.max.x.toFloat(), mbr.max.y.toFloat()),
            FloatPoint(mbr.min.x.toFloat(), mbr.max.y.toFloat())
        )
    }
}
