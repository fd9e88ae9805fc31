package com.brisavik.knsdk.ui.component

/** The map camera of the navigation view: seen from above (Top) or tilted behind the car (Bird). */
enum class MapViewCameraMode {
    Top,
    Bird
}
