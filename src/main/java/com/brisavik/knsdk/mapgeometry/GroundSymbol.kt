/*
 * Keeps a ground symbol's anchor point, rotation and an alignment code, and turns a given width
 * and height into four corner positions. computeCorners reads point, rotation and alignment, so
 * set those first, and call it again after any of them change.
 */
package com.brisavik.knsdk.mapgeometry

import android.opengl.Matrix
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint

class GroundSymbol(
):MapObjectBase() {
    /**
     * alignment % 3 picks the horizontal placement and alignment / 3 the vertical; the default 4
     * gives 1 and 1, which centres the rectangle on point.
     */
    var alignment : Byte = 4
    var rotation : Float = 0.0f
    var point : FloatPoint = FloatPoint()
    var anchorPoint : IntPoint = IntPoint()
    /**
     * Four x,y pairs taken from offset0, offset1, offset3 and offset2 in that order, so
     * consecutive corners walk the rectangle's edge instead of crossing it.
     */
    val corners = FloatArray(8)
    var index = -1

    override fun toString(): String {
        return "KNMapObjectGroundSymbol(angle=${alignment.toInt()}, angle=$rotation, point=$point)"
    }

    fun computeCorners(width: Float, height: Float)
    {
        /*
           이렇게 위치함
           0    1
           -----
           -----
           -----
           2    3
         */

        val transform = FloatArray(16)
        val offset0 = FloatArray(4)
        val offset1 = FloatArray(4)
        val offset2 = FloatArray(4)
        val offset3 = FloatArray(4)

        // 0 puts point on the left edge, 1 centres it, 2 puts it on the right edge; a negative
        // alignment gives a negative remainder, matches no branch and leaves every x at 0.
        val hAlign = alignment % 3
        when(hAlign)
        {
            0 -> {
                offset0[0] = 0.0F
                offset1[0] = width
                offset2[0] = 0.0F
                offset3[0] = width
            }
            1 -> {
                offset0[0] = -width / 2
                offset1[0] = width / 2
                offset2[0] = -width / 2
                offset3[0] = width / 2
            }
            2 -> {
                offset0[0] = -width
                offset1[0] = 0.0F
                offset2[0] = -width
                offset3[0] = 0.0F
            }
        }

        // Example: alignment 4, width 10 and height 6 give offset0 (-5, -3) and offset3 (5, 3)
        // before the transform. Values above 8 or below 0 leave every y at 0.
        val vAlign = alignment / 3
        when(vAlign)
        {
            0 -> {
                offset0[1] = 0.0F
                offset1[1] = 0.0F
                offset2[1] = height
                offset3[1] = height
            }
            1 -> {
                offset0[1] = -height / 2
                offset1[1] = -height / 2
                offset2[1] = height / 2
                offset3[1] = height / 2
            }
            2 -> {
                offset0[1] = -height
                offset1[1] = -height
                offset2[1] = 0.0F
                offset3[1] = 0.0F
            }
        }

        offset0[2] = 0.0F
        offset1[2] = 0.0F
        offset2[2] = 0.0F
        offset3[2] = 0.0F
        offset0[3] = 1.0F
        offset1[3] = 1.0F
        offset2[3] = 1.0F
        offset3[3] = 1.0F

        // Translate, then rotate by rotation degrees about z: each offset is rotated first and
        // then moved to point.
        Matrix.setIdentityM(transform, 0)
        Matrix.translateM(transform, 0, point.x, point.y, 0.0f)
        Matrix.rotateM(transform, 0, rotation, 0.0f, 0.0f, 1.0f)

        // multiplyMV must not write over its own input, so each offset is read from a copy and
        // written back in place.
        Matrix.multiplyMV(offset0, 0, transform, 0, offset0.copyOf(), 0)
        Matrix.multiplyMV(offset1, 0, transform, 0, offset1.copyOf(), 0)
        Matrix.multiplyMV(offset2, 0, transform, 0, offset2.copyOf(), 0)
        Matrix.multiplyMV(offset3, 0, transform, 0, offset3.copyOf(), 0)

        // Divides x and y by w; this transform has no projection, so w stays 1 and the values are
        // unchanged.
        for (i in 0 until 2)
        {
            offset0[i] = offset0[i] / offset0[3]
            offset1[i] = offset1[i] / offset1[3]
            offset2[i] = offset2[i] / offset2[3]
            offset3[i] = offset3[i] / offset3[3]
        }

        /*
            offX0   offX1
            -------
            --O-----
            -------
            offX2   offX3
         */

        corners[0] = offset0[0]
        corners[1] = offset0[1]

        corners[2] = offset1[0]
        corners[3] = offset1[1]

        corners[4] = offset3[0]
        corners[5] = offset3[1]

        corners[6] = offset2[0]
        corners[7] = offset2[1]
    }
}
