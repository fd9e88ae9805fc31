/*
 * As a data class, its equals, hashCode and copy cover all four fields, including the internal
 * rgIdx and gateImg.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import android.graphics.Bitmap
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

data class KNHipassInfo(internal val rgIdx: Int, val location: KNLocation, val gateInfo: List<Number>, val gateImg: Bitmap?)
