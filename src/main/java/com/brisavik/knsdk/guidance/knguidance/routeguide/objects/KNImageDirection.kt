/*
 * Data class pairing a location with an optional image, where equality also includes rgIdx.
 */
package com.brisavik.knsdk.guidance.knguidance.routeguide.objects

import android.graphics.Bitmap
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

data class KNImageDirection(internal val rgIdx: Int, val location: KNLocation, val directionImg: Bitmap?)
