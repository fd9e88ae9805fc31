/*
 * The two map camera modes, Top and Bird, each carrying a byte value.
 */
package com.brisavik.knsdk.ui.component

/**
 * The map camera of the navigation view: seen from above (Top) or tilted behind the car (Bird).
 * value is the tilt flag as a byte: only Bird tilts.
 */
enum class MapViewCameraMode(val value: Byte) {
    Top(0),
    Bird(1)
}
