/*
 * Which guidance a section camera observer serves: none, route or safety.
 */
package com.brisavik.knsdk.guidance.knsafetyguidance

enum class KNSectionCameraObserverMode {
    none,
    routeMode,
    safetyMode
}
