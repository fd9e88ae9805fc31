/*
 * Converts between screen pixels and points on the z = 0 map plane using a combined
 * projection-camera matrix and its inverse. updateMatrices rebuilds the camera matrix from
 * rotation, zoomScale, a center point and a scale. It multiplies that by projectionMatrix into
 * pvmMatrix and inverts the result, writing into the arrays this instance holds. mapToScreen sends
 * a map point forward through pvmMatrix. screenToMap and unproject cast a near-to-far ray through
 * the inverse and intersect it with z = 0. Conversions read whatever the arrays last held, so
 * updateMatrices must run after a camera change before results are current.
 */
package com.brisavik.knsdk.camera

import android.opengl.Matrix
import com.brisavik.knsdk.common.util.FloatPoint
import kotlin.math.cos
import kotlin.math.sin

 class CameraMatrices internal constructor(
         val cameraDistance : Float,
         val viewWidth: Float,
         val viewHeight : Float,
         val pvmMatrix: FloatArray,
         val inversePvmMatrix: FloatArray,
         val cameraMatrix: FloatArray,
         val projectionMatrix : FloatArray,
         paddedMapCenter: FloatPoint,
         paddedScale: Float,
         val rotation: Float,
         val zoomScale: Float
 ){
         /**
          * Same array reference as inversePvmMatrix, so in-place writes by updateMatrices are seen
          * here.
          */
         private val inversePvmAlias: FloatArray = this.inversePvmMatrix
         /**
          * Reused by every mapToScreen call instead of allocating a vector per point.
          */
         private val scratchVector = FloatArray(4)

        fun screenToMap(point: FloatPoint):FloatPoint{
            val result = FloatPoint(0f, 0f)
            unproject(
                point.x,
                point.y,
                result
            )
            return result
        }

        fun mapToScreen(point: FloatPoint):FloatPoint{
            val screenCoord = FloatPoint(0f, 0f)
            return mapToScreen(point.x,point.y, screenCoord)
        }

        private fun mapToScreen(x:Float, y:Float, screenCoord:FloatPoint):FloatPoint{
            val vec = scratchVector
            vec[0] = x
            vec[1] = y
            vec[2] = 0f
            vec[3] = 1f

            // Android's multiplyMV gives undefined results when input and output overlap, so the
            // input is a copy.
            Matrix.multiplyMV(vec, 0, pvmMatrix, 0, vec.copyOf(), 0)

            // The perspective divide by w turns clip coordinates into normalized device
            // coordinates in the range -1 to 1.
            for(i in 0 until 3){
                vec[i] =  vec[i] / vec[3]
            }

            var px = vec[0]
            var py = vec[1]

            // NDC x of -1 maps to 0 and +1 maps to viewWidth. Y is flipped because screen y grows
            // downward, so py = 1 gives 0.
            screenCoord.x = (px+1f)* viewWidth/2f
            screenCoord.y = (1f-py) * viewHeight / 2f

            return screenCoord
        }

        fun unproject(screenX:Float, screenY:Float, result: FloatPoint) {
            val inversePVM = inversePvmAlias

            // An inverse array shorter than 2 leaves result untouched.
            if (inversePVM.size < 2) {
                return
            }

            val p1 = FloatArray(4)
            val p2 = FloatArray(4)

            // Pixels become NDC; for example, screenX = viewWidth / 2 gives 0 and screenY = 0
            // gives 1.
            result.x = 2f * screenX / viewWidth - 1f
            result.y = 1f - 2f * screenY / viewHeight

            p1[0] = result.x
            p1[1] = result.y
            p1[2] = -1f
            p1[3] = 1f

            p2[0] = result.x
            p2[1] = result.y
            p2[2] = 1f
            p2[3] = 1f

            Matrix.multiplyMV(p1, 0, inversePVM, 0, p1.copyOf(), 0)
            Matrix.multiplyMV(p2, 0, inversePVM, 0, p2.copyOf(), 0)

            for(i in 0 until 3){
                p1[i] = p1[i] / p1[3]
                p2[i] = p2[i] / p2[3]
            }

            // intersect the near-far ray with the z = 0 plane
            val diff = (p1[2]) / ( p1[2]-p2[2])
            // If the near point has z = 2 and the far point z = -2, diff is 0.5 and the result is
            // their midpoint.
            result.x  = p1[0] + (p2[0] - p1[0]) * diff
            result.y = p1[1] + (p2[1] - p1[1]) * diff
        }

        companion object {
            internal fun updateMatrices(matrices: CameraMatrices, point: FloatPoint, scale: Float) {
                val rotation = matrices.rotation
                val zoomScale = matrices.zoomScale
                val radians = Math.toRadians(rotation.toDouble()).toFloat()
                val sinValue = sin(radians)
                val cosValue = cos(radians)

                Matrix.setIdentityM(matrices.cameraMatrix, 0);

                // Dividing by 1 / scale equals multiplying, so cameraDistance 100 and scale 2 give
                // 200.
                val distance = matrices.cameraDistance / (1f / scale)
                // zoomScale / 50 sets the eye's sideways offset: 50 offsets by the full distance,
                // and 0 puts the eye straight over the origin.
                val x = distance * sinValue * (zoomScale / 50f)
                val y = distance * cosValue * (zoomScale / 50f)
                val z = -distance

                // The up vector (sin, cos) turns the view so the map shows at the given rotation.
                Matrix.setLookAtM(matrices.cameraMatrix, 0,
                        x, y, z,
                        0f, 0f, 0f,
                        sinValue, cosValue, 0f)

                // Shifting the world by -point brings the center point to the origin, which the
                // camera looks at.
                Matrix.translateM(matrices.cameraMatrix, 0, -point.x, -point.y, 0f);

                // projectionMatrix must already be filled, because it is read here and not
                // computed.
                Matrix.multiplyMM(matrices.pvmMatrix, 0, matrices.projectionMatrix, 0, matrices.cameraMatrix, 0);
                Matrix.invertM(matrices.inversePvmMatrix, 0, matrices.pvmMatrix, 0)
            }
        }

}
