/*
 * heightLimit is 4.0 when MemoryBudget.maxMemoryUnits is below 400, otherwise 3.0.
 */
package com.brisavik.knsdk.audio

import com.brisavik.knsdk.animation2.MemoryBudget

internal class AdaptiveScale : MeshBuilder() {
    override val heightLimit: Float
        get() = when {
            MemoryBudget.maxMemoryUnits < 400 -> 4.0f
            else -> 3.0f
        }
}
