/*
 * Returns the point's y times dy, plus dx; the point's x is never read.
 */
package com.brisavik.knsdk.geometry;

import com.brisavik.knsdk.common.util.FloatPoint;

public final class PointLineMath {
    public static float evaluateLine(FloatPoint pt, float dy, float dx) {
        return (pt.getY() * dy) + dx;
    }
}
