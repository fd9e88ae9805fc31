package com.brisavik.knsdk.download2

import java.util.concurrent.ConcurrentHashMap

internal class StringHashCache {
    private val cache = ConcurrentHashMap<Int, String>()

    /**
     * Returns the equal string stored under the same hash code, else stores this one. An empty cached entry is
     * overwritten.
     */
    fun intern(aString: String): String {
        val hash = aString.hashCode()
        val exists = cache[hash]
        return if (exists.isNullOrEmpty() || exists != aString) {
            cache[hash] = aString
            aString
        } else {
            exists
        }
    }
}
