package com.brisavik.knsdk.link

import com.brisavik.knsdk.safety.SafetyPoint

internal open class LinkIndex(
    aData: ByteArray
) {
    lateinit var keyAndLink: Map<String, LinkGeometry>
    var extraLinks: List<SafetyPoint>? = null
}
