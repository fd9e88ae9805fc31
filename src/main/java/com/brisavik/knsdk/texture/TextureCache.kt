/*
 * Caches uploaded bitmap textures by key in a bounded LruCache and leaves all GL work to
 * uploadPending and recycleEvicted, which need a current GL context. put only queues a texture in
 * the concurrent pending structures. uploadPending moves up to MAX_UPLOAD of them per call into
 * the LRU. Every texture that leaves the LRU goes into evictedTextures, and its GL name is deleted
 * only when recycleEvicted drains that queue.
 */
package com.brisavik.knsdk.texture

import android.util.LruCache
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * sizeOf is not overridden, so cacheSize counts entries. recycleOnEvict makes uploadPending free
 * each bitmap right after it is uploaded.
 */
class TextureCache<T : Any>(cacheSize: Int, private val recycleOnEvict: Boolean) {

    private val pendingKeys = ConcurrentLinkedQueue<T>()
    private val evictedTextures = ConcurrentLinkedQueue<BitmapTexture>()
    private val pendingTextures = ConcurrentHashMap<T, BitmapTexture>()
    private val pendingFlags = ConcurrentHashMap<String, Boolean>()

    /** Whether each requested texture is drawn yet, by key; allFlagsSet() reads them. */
    internal val loadStates get() = pendingFlags

    // Uploads at most MAX_UPLOAD pending textures per call and moves them into the cache
    fun uploadPending(linearFilter: Boolean) {
        var uploaded = 0
        while (pendingKeys.size > 0 && uploaded < MAX_UPLOAD) {
            // poll may return null if another thread drained the queue after the size check, and
            // that attempt still counts toward MAX_UPLOAD.
            val key = pendingKeys.poll()
            key?.let {
                pendingTextures[key]?.let {
                    if (!it.isRecycled()) {
                        it.uploadTexture(linearFilter)
                        if (recycleOnEvict) {
                            it.recycleBitmap()
                        }
                        // Putting over a key that is already cached fires entryRemoved, so the
                        // replaced texture is queued for deletion.
                        lruCache.put(key, it)
                    }
                }
                // Removed whether or not it was uploaded, so a recycled texture is dropped and
                // exists() returns false for its key from then on.
                pendingTextures.remove(key)
            }
            uploaded++
        }
    }

    fun allFlagsSet(): Boolean {
        // True when no flag is false, which includes an empty map.
        return pendingFlags.filter { !it.value } .isEmpty()
    }

    fun recycleEvicted() {
        // Flags are cleared together with the deletion pass, so allFlagsSet() returns true until
        // new flags are added.
        pendingFlags.clear()
        var texture = evictedTextures.poll()
        while (texture != null) {
            texture.deleteTexture()
            texture = evictedTextures.poll()
        }
    }

    fun releaseAll() {
        // evictAll passes every cached texture through entryRemoved into evictedTextures, so the
        // recycleEvicted call that follows deletes their GL names.
        lruCache.evictAll()
        recycleEvicted()
        evictedTextures.clear()
        pendingKeys.clear()
        pendingFlags.clear()
        pendingTextures.clear()
    }

    fun clearCache(recycleBitmap: Boolean) {
        pendingFlags.clear()
        // Deletes GL names straight from a snapshot. Textures already in the evicted queue are
        // then dropped without deleteTexture, and evictAll queues the cached entries again with
        // ids already zeroed.
        lruCache.snapshot().values.forEach {
            it.deleteTexture()
            if (recycleBitmap) {
                it.recycleBitmap()
            }
        }
        evictedTextures.clear()
        pendingKeys.clear()
        lruCache.evictAll()
        pendingTextures.clear()
    }

    /**
     * Only queues cached textures for deletion; textures still pending stay pending.
     */
    fun evictAll() {
        pendingFlags.clear()
        lruCache.evictAll()
    }

    fun exists(key: T?) : Boolean {
        // A key counts as present while it is pending or cached, and lruCache.get also marks the
        // entry as recently used.
        return key?.let { pendingTextures[key] ?: lruCache.get(key) } != null
    }

    /**
     * Returns null for keys that are still pending upload.
     */
    fun get(key: T) = lruCache.get(key)

    fun put(key: T?, texture: BitmapTexture) {
        key?.let {
            // A second put for a key that is still pending is ignored and the first texture kept.
            // A key that is already cached is queued again and replaces the cached entry when it
            // is uploaded.
            if (pendingTextures[key] == null) {
                pendingTextures[key] = texture
                pendingKeys.add(key)
            }
        }
    }

    companion object {
        private const val MAX_UPLOAD = 100

        @JvmStatic
        fun uploadPendingOf(cache: TextureCache<*>, linearFilter: Boolean) {
            cache.uploadPending(linearFilter)
        }

        @JvmStatic
        fun clearAndRecycle(cache: TextureCache<*>) {
            cache.clearCache(true)
        }
    }

    // Removed textures are queued and deleted later by recycleEvicted()
    private val lruCache = object : LruCache<T, BitmapTexture>(cacheSize) {
        override fun entryRemoved(
            evicted: Boolean,
            key: T,
            oldValue: BitmapTexture,
            newValue: BitmapTexture?
        ) {
            super.entryRemoved(evicted, key, oldValue, newValue)
            // oldValue is queued for evictions and for explicit removals or replacements alike,
            // since the evicted flag is not checked.
            evictedTextures.add(oldValue)
        }
    }
}
