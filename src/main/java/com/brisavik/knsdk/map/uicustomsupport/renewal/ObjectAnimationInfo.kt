/*
 * Holds a target position, angle and scale, timing values and a mutable process counter for
 * animating a map object.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal

import com.brisavik.knsdk.common.util.FloatPoint

data class ObjectAnimationInfo(val position: FloatPoint = FloatPoint(0f, 0f),
                               var angle: Float = -999f, var scale: Float = -1f,
                               val animTime: Long = 0L, val animDivPoint: Long = 1L,
                               var processCount: Int = 0)
