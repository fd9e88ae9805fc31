/*
 * Parses the bytes into a LinkHolder, then, holding the tileCache lock, removes key from
 * pendingRequests and caches the holder, returning what put gives back.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.link.LinkDataParser
import java.io.Serializable

class CacheStoreAndEvictLambda(
    val bytes: Serializable?,
    val loader: LinkMeshCache,
    val key: String
) {
    fun store(): LinkHolder? {
        val parser = LinkDataParser(bytes as ByteArray)
        synchronized(loader.tileCache) {
            loader.pendingRequests.remove(key)
            return loader.tileCache.put(key, LinkHolder(parser))
        }
    }
}
