/*
 * Success carries the bitmap, while failure carries no reason.
 */
package com.brisavik.knsdk.map.knmapview.idl

import android.graphics.Bitmap

/** Result of a map snapshot. */
interface KNMiniMapImageLoadListener {
    fun loadSuccess(bitmap: Bitmap)
    fun loadFailed()
}
