package com.brisavik.knsdk.audio

import android.graphics.RectF
import java.util.concurrent.ConcurrentHashMap

/**
 * Thread-safe map of rectangles keyed by id.
 */
class RectCache {
    /**
     * Null indicates the cache has been released.
     */
    var cache: ConcurrentHashMap<Int, RectF>? = ConcurrentHashMap()
        private set

    /**
     * Releases the cache resources by setting it to null.
     * After calling this method, the cache cannot be used anymore.
     */
    fun release() {
        // Only release() assigns cache, so once null it stays null; callers must null-check.
        cache = null
    }
}
