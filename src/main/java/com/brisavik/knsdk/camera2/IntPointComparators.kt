/*
 * Comparators that sort IntPoints by ascending x or ascending y. Each one subtracts the second
 * point's coordinate from the first's, so a negative result means a comes first.
 */
package com.brisavik.knsdk.camera2

import com.brisavik.knsdk.common.util.IntPoint

import java.util.Comparator

object IntPointComparators {
    val compareXComparator: Comparator<IntPoint> = Comparator(IntPointComparators::compareX)
    val compareYComparator: Comparator<IntPoint> = Comparator(IntPointComparators::compareY)

    fun compareX(a: IntPoint, b: IntPoint): Int = a.x - b.x

    fun compareY(a: IntPoint, b: IntPoint): Int = a.y - b.y
}
