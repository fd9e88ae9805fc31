package com.brisavik.knsdk.audio

import android.opengl.GLES20
import android.util.LruCache
import android.util.SparseIntArray
import com.brisavik.knsdk.download2.DisplayMetricsHelper

private const val LRU_BASE_SIZE = 5

/**
 * Hands out slot indices from a fixed pool and caches them per key.
 */
class TextureAtlasCache(
    private val dipUtils: DisplayMetricsHelper,
    private val maxTextureSlots: Int,
    private val extraSlots: Int = 0,
    private val reservedSlots: Int = 0
) {
    /**
     * Set from lookupIndex's length and used as the range multiplier for high-digit keys.
     */
    private var currentUsedSlots = 0

    /**
     * Keys whose last digit is below this value allocate from the base range.
     */
    private val ENGLISH_MIN_INDEX = LRU_BASE_SIZE

    /**
     * Whether the cache was modified by the last call to getIndex().
     */
    var isContentChanged = true
        private set

    /**
     * Marks slot indices in use (1 = acquired).
     */
    private val slotIndexMap: SparseIntArray = SparseIntArray()

    /**
     * LRU cache mapping keys to slot indices.
     * Frees the slot of an evicted entry.
     */
    private var glyphCache: LruCache<String, Int>? = object : LruCache<String, Int>(maxTextureSlots + extraSlots) {
            /**
             * Allocates a slot on a cache miss, using the margin setting and the key.
             *
             * @param key The cache key
             * @return The allocated slot index, or -1 if allocation failed
             */
            override fun create(key: String?): Int? {
                // The key from lookupIndex already carries the prefix, so it gets two;
                // allocateIndex reads only the last character.
                val newKey = ("${dipUtils.isMarginDisabled()}_$key").intern()
                return allocateIndex(newKey)
            }

            /**
             * Called when an entry is removed from the cache.
             * Handles cleanup of slot acquisition status.
             *
             * @param evicted True if the entry was evicted due to cache size limit, false if manually removed
             * @param key The cache key of the removed entry
             * @param oldValue The slot index that was associated with this entry
             * @param newValue The new value if this was a replacement operation
             */
            override fun entryRemoved(evicted: Boolean, key: String?, oldValue: Int?, newValue: Int?) {
                super.entryRemoved(evicted, key, oldValue, newValue)
                // Only evictions, including evictAll, free the slot; remove or replace keep it
                // marked.
                if (evicted) {
                    val position = oldValue ?: return
                    if (position >= 0) slotIndexMap.delete(position)
                }
            }
        }

    /**
     * Retrieves or allocates a slot index for the given key.
     *
     * @param slotMultiplier Multiplier for the start of the range used by keys ending in a high digit
     * @param key The key to allocate space for
     * @return A [FindResult] containing the allocated slot index
     *         and a boolean indicating if the cache content was changed
     */
    fun lookupIndex(slotMultiplier: Int, key: String): FindResult {
        // Stays false on a cache hit; any allocation through create or the retry sets it true.
        isContentChanged = false
        currentUsedSlots = slotMultiplier
        var index = glyphCache?.get(("${dipUtils.isMarginDisabled()}_$key").intern())
        // -1 is cached when create finds no slot; free every slot and entry, then allocate once
        // more.
        if (index == -1) {
            //캐싱불가인 경우 텍스쳐 인덱스 새로 할당
            slotIndexMap.clear()
            glyphCache?.evictAll()

            val newKey = "${dipUtils.isMarginDisabled()}_$key".intern()
            index = allocateIndex(newKey)

            if (index >= 0) {
                // 캐시에 글자에 해당하는 인덱스로 업데이트
                glyphCache?.put(newKey, index)
            }
        }
        // index is null only after clearCache(true), giving -1.
        return FindResult(index ?: -1, isContentChanged)
    }

    /**
     * Allocates a free slot index for the given key.
     *
     * The last character of the key is read as a digit. Below [ENGLISH_MIN_INDEX] the range
     * ends at [maxTextureSlots]; otherwise it ends at
     * `currentUsedSlots * maxTextureSlots + maxTextureSlots`.
     *
     * @param key The cache key to allocate space for
     * @return The allocated slot index; if none is free, 0 when no slot is in use, else -1
     */
    private fun allocateIndex(key: String?): Int {
        isContentChanged = true

        val fromIndex: Int = if (key != null) {
            // The last character must be a digit or toInt throws; an empty lookupIndex key leaves '_' here.
            val lastDigit = key.substring(key.length - 1)
            if (lastDigit.toInt() < ENGLISH_MIN_INDEX) maxTextureSlots
            else currentUsedSlots * maxTextureSlots + maxTextureSlots
        } else {
            maxTextureSlots
        }

        // With max 10, extra 5, reserved 2: a low digit scans [2,10); a high digit with multiplier
        // 1 scans [10,15).
        val actualIndex: Int = if (fromIndex != maxTextureSlots) maxTextureSlots else fromIndex - reservedSlots
        val maxIndex = maxTextureSlots + extraSlots
        var vacancyIndex = if (slotIndexMap.size() == 0) 0 else -1
        for (index in 0 until maxIndex) {
            // Only indices in [fromIndex - actualIndex, fromIndex) are eligible
            if (fromIndex - actualIndex > index || fromIndex <= index) continue
            if (slotIndexMap.indexOfKey(index) >= 0) continue
            vacancyIndex = index
            slotIndexMap.put(index, 1)
            break
        }
        return vacancyIndex
    }

    /**
     * Clears all cached entries and deletes the cached values as GL buffers.
     *
     * @param isDestroy If true, the cache instance is destroyed and set to null after clearing
     */
    fun clearCache(isDestroy: Boolean = false) {
        // Clearing slots first makes the deletes from evictAll no-ops.
        slotIndexMap.clear()

        val cacheValues = glyphCache?.snapshot()?.values
        val allocatedIndices = cacheValues?.toIntArray()

        // Cached indices, -1 included, go to glDeleteBuffers, which needs a current GL context on
        // this thread.
        allocatedIndices?.let { GLES20.glDeleteBuffers(it.size, allocatedIndices, 0) }

        glyphCache?.evictAll()
        if (isDestroy) glyphCache = null
    }
}
