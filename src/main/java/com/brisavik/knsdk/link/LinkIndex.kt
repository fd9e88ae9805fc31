/*
 * Base holder for links keyed by string id. linkMap reads and writes keyAndLink, which throws
 * UninitializedPropertyAccessException if it is read before a subclass assigns it.
 */
package com.brisavik.knsdk.link

import com.brisavik.knsdk.safety.SafetyPoint

open class LinkIndex(
    aData: ByteArray
) {
    lateinit var keyAndLink: Map<String, LinkGeometry>
    var linkMap: Map<String, LinkGeometry>
        get() = keyAndLink
        set(value) { keyAndLink = value }
    var extraLinks: List<SafetyPoint>? = null
}
