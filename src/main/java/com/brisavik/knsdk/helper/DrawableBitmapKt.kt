/*
 * Looks up a drawable by resource name and decodes it as a Bitmap through the navigation session.
 * Any exception thrown while loading becomes null.
 */
package com.brisavik.knsdk.helper

import android.content.Context
import android.graphics.Bitmap
import com.brisavik.knsdk.state.NaviState

internal fun Context.loadDrawable(key: String): Bitmap? {
    // An unknown name gives id 0, which is passed on to the loader.
    val resId = resources.getIdentifier(key, "drawable", packageName)
    return try {
        NaviState.session.loadBitmap(resources, resId)
    } catch (e: Exception) {
        null
    }
}
