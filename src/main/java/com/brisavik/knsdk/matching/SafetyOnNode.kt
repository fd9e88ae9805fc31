/*
 * Pairs a safety tracker with a path node. Equality looks only at the link id in the tracker's
 * safety data and ignores the node. Any other type, or an exception while reading, compares as
 * unequal.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.link.PathNode
import com.brisavik.knsdk.link.SafetyVoiceTracker

internal class SafetyOnNode(safety: SafetyVoiceTracker, node: PathNode) {
    val node: PathNode
    val safety: SafetyVoiceTracker

    init {
        this.safety = safety
        this.node = node
    }

    override fun equals(other: Any?): Boolean {
        try {
            val h = other as SafetyOnNode
            if (this.safety.safetyData.linkId == h.safety.safetyData.linkId) {
                return true
            }
        } catch (_: Exception) {
        }
        return false
    }
}
