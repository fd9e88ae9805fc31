/*
 * Holds a 1×1 alpha-only bitmap, wrapped once in a Canvas when constructed.
 */
package com.brisavik.knsdk.map.state

import android.graphics.Bitmap
import android.graphics.Canvas

class ScratchCanvas {

    var bitmap: Bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)

    init {
        Canvas(bitmap)
    }
}
