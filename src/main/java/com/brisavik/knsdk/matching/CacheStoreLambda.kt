/*
 * Parses the bytes with RouteLinkParser and, holding the tileCache lock, stores a LinkHolder under
 * key; pendingRequests is left untouched here.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.link.RouteLinkParser
import java.io.Serializable

class CacheStoreLambda(
    val bytes: Serializable?,
    val loader: LinkMeshCache,
    val key: String
) {
    fun store(): LinkHolder? {
        val parser = RouteLinkParser(bytes as ByteArray)
        synchronized(loader.tileCache) {
            return loader.tileCache.put(key, LinkHolder(parser))
        }
    }
}
