/*
 * A MeshBuilder whose heightLimit is always the constant 6.0.
 */
package com.brisavik.knsdk.audio

internal class FixedRateScale : MeshBuilder() {
    override val heightLimit: Float
        get() = 6.0f
}
