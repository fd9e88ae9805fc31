package com.brisavik.knsdk.animation2

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.MBR

internal object MbrCorners {
    /**
     * Corners run (min,min), (max,min), (max,max), (min,max), so each point shares an edge with
     * the next.
     */
    fun toCornerPoints(mbr: MBR): List<FloatPoint> {
        return listOf(
            FloatPoint(mbr.min.x, mbr.min.y),
            FloatPoint(mbr.max.x, mbr.min.y),
            FloatPoint(mbr.max.x, mbr.max.y),
            FloatPoint(mbr.min.x, mbr.max.y)
        )
    }
}
