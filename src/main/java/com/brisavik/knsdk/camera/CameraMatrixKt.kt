/*
 * Builds a map camera as a set of OpenGL matrices: a projection, a view matrix looking at the
 * origin from a distance derived from screen height and density, their product and its inverse.
 * createCamera picks Android's perspectiveM or setFrustum for the projection, and setFrustum fills
 * the 16-element column-major array in place. All matrices, the size, scale and rotation go into
 * one CameraMatrices.
 */
package com.brisavik.knsdk.camera

import android.content.res.Configuration
import android.opengl.Matrix
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.download2.DisplayMetricsHelper

fun createCamera(
    width: Float,
    height: Float,
    dipUtils: DisplayMetricsHelper,
    mapScale: Float = 0.5f,
    rotation: Float = 0.0f,
    isUseFrustum: Boolean = true,
    isUseOrientation: Boolean = true,
    fov: Float = 60.0f
): CameraMatrices {
    val projectionMatrix = FloatArray(16)
    val viewMatrix = FloatArray(16)
    val pvMatrix = FloatArray(16)
    val pvInverse = FloatArray(16)

    val aspect = width / height

    var fovRad: Float
    var radAngle: Double

    val isPortrait =
        dipUtils.context.resources
            .configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

    // With orientation on, the fov argument is ignored: portrait uses 60 degrees and landscape 50,
    // so portrait gives radAngle about 0.5236 and a tangent of about 0.577.
    if (isUseOrientation) {
        // half of the angle in degrees, converted to radians (PI / 360)
        radAngle = (if(isPortrait) 60.0f else 50.0f) * 0.008726646259971648
        fovRad = Math.tan(radAngle).toFloat()
    } else {
        radAngle = Math.toRadians(fov / 2.0).toFloat().toDouble()
        fovRad = Math.tan(radAngle).toFloat()
    }

    // Works out to -height / (4 * density * tan). For example, height 1920, density 3 and tan
    // 0.577 give about -277.3, so the value is negative.
    val eyeCenterDist =
        1.0f / fovRad / -(dipUtils.density * (2.0f / height)) / 2.0f

    val near = FloatPoint(0.0f, 0.0f)
    val far = FloatPoint(0.0f, 0.0f)

    // The near plane is a tenth of the eye distance with the sign flipped, about 27.7 in the
    // example, while the far plane is fixed at 8,000,000.
    val nearZ = -(0.1f * eyeCenterDist)

    near.y = nearZ
    near.x = near.y * aspect

    far.y = eyeCenterDist
    far.x = far.y * aspect

    if(!isUseFrustum) {
        Matrix.perspectiveM(projectionMatrix, 0, if(isUseOrientation) 60.0f else fov, aspect, nearZ, 8000000.0f)
    } else {
        setFrustum(projectionMatrix, if(!isUseOrientation) fov else if(isPortrait) 60.0f else 50.0f, aspect, nearZ, 8000000.0f, FloatPoint(0.5f, 0.5f))
    }

    val invMapScale: Float = 1.0f / mapScale
    val angleR = Math.toRadians(rotation.toDouble()).toFloat()
    val angleRSin = Math.sin(angleR.toDouble()).toFloat()
    val angleRCos = Math.cos(angleR.toDouble()).toFloat()

    Matrix.setIdentityM(viewMatrix, 0)

    if(!isUseFrustum) {
        Matrix.setLookAtM(
            viewMatrix, 0,
            0.0f, 0.0f, -(far.y / invMapScale),
            0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f
        )
        Matrix.rotateM(viewMatrix, 0, -0.0f, 1.0f, 0.0f, 0.0f)
        Matrix.rotateM(viewMatrix, 0, 0.0f, 0.0f, 0.0f, 1.0f)

    } else {
        // The eye sits on the z axis at -far.y * mapScale, because the x and y terms are
        // multiplied by zero. Rotation only turns the up vector, which rolls the view about z.
        val mapScaleInvZ = far.y / invMapScale
        Matrix.setLookAtM(
            viewMatrix, 0,
            mapScaleInvZ * angleRSin * 0.0f, mapScaleInvZ * angleRCos * 0.0f, -mapScaleInvZ,
            0.0f, 0.0f, 0.0f,
            angleRSin, angleRCos, 0.0f
        )
    }

    // Shifts the world by -400000 in x and y, the same origin stored in CameraMatrices. It runs
    // before the multiply, so pvMatrix and pvInverse both include it.
    Matrix.translateM(viewMatrix, 0, -4.0E5f, -4.0E5f, 0.0f)
    Matrix.multiplyMM(pvMatrix, 0, projectionMatrix, 0, viewMatrix, 0)
    Matrix.invertM(pvInverse, 0, pvMatrix, 0)

    val camera: CameraMatrices =
        CameraMatrices(
            eyeCenterDist,
            width,
            height,
            pvMatrix,
            pvInverse,
            viewMatrix,
            projectionMatrix,
            FloatPoint(-4.0E5f, -4.0E5f),
            mapScale,
            rotation,
            0.0f
        )

    return camera
}

fun setFrustum(
    m: FloatArray,
    fovy: Float,
    aspect: Float,
    near: Float,
    far: Float,
    anchor: FloatPoint
) {
    // half of fovy in degrees, converted to radians (PI / 360)
    val invTan = 1.0f / Math.tan(fovy * 0.008726646259971648).toFloat()
    val invNF = 1.0f / (near - far)

    m[0] = invTan / aspect
    m[1] = 0.0f
    m[2] = 0.0f
    m[3] = 0.0f

    m[4] = 0.0f
    m[5] = invTan
    m[6] = 0.0f
    m[7] = 0.0f

    // An anchor of (0.5, 0.5) makes these terms zero, giving a centred, symmetric frustum.
    m[8] = 2.0f * (0.5f - anchor.x)
    m[9] = 2.0f * (0.5f - anchor.y)
    m[10] = (far + near) * invNF
    // The -1 here and the 0 at index 15 put -z into w for the perspective divide.
    m[11] = -1.0f

    m[12] = 0.0f
    m[13] = 0.0f
    m[14] = far * 2.0f * near * invNF
    m[15] = 0.0f
}
