/*
 * Caches decoded drawable resources in memory so the same resource ID is decoded only once while
 * it stays cached. Entries are keyed by the resource ID as a string and weighed in kilobytes. The
 * cache is capped at one eighth of the maximum heap, and the least recently used bitmaps are
 * evicted first.
 */
package com.brisavik.knsdk.helper

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache

internal class BitmapCache {

    class BitmapLruCache(maxSize: Int) :
        LruCache<String, Bitmap>(maxSize) {
        /**
         * Sizes entries in KB so they match the KB-based limit; a 1,048,576-byte bitmap counts as
         * 1024.
         */
        override fun sizeOf(key: String, bitmap: Bitmap): Int {
            return bitmap.byteCount / 1024
        }
    }

    val cache: BitmapLruCache

    init {
        // The limit is an eighth of the heap in KB. For a 256 MB heap that is 262144 KB, giving a
        // 32768 KB cache.
        val maxMemory = (Runtime.getRuntime().maxMemory() / 1024).toInt()
        cache = BitmapLruCache(maxMemory / 8)
    }

    fun loadBitmap(res: Resources, resId: Int): Bitmap {
        // On a miss the resource is decoded synchronously. It is stored only if no other caller
        // has cached that key meanwhile, and this call still returns its own decoded copy.
        return cache.get(resId.toString()) ?: run {
            val decodeBitmap = BitmapFactory.decodeResource(res, resId)
            if (cache.get(resId.toString()) == null) {
                cache.put(resId.toString(), decodeBitmap)
            }
            decodeBitmap
        }
    }

    fun clearCache() {
        cache.evictAll()
    }
}
