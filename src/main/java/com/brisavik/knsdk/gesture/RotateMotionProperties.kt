package com.brisavik.knsdk.gesture

/**
 * Immutable; change a value with copy() to keep the other defaults.
 */
data class RotateMotionProperties(
    // default: 0.0125f
    val marginOfErrorValue: Float = 0.0125f,

    // default: 1.4f
    val axisValue: Float = 1.4f,

    // default: 300f
    val rotateMaxSensitivity: Float = 300f,

    // default: 255f
    val cameraMaxRadian: Float = 255f,

    // default: 75f
    val cameraXCoordinateMoveFilter: Float = 75f,

    // default: 2000f
    val motionLimitScaleValue: Float = 2000f,

    // default: 1.0125f
    val scaleCap: Float = 1.0125f
)
