/*
 * Section-camera observer states, each with a fixed integer code from 0 to 3.
 */
package com.brisavik.knsdk.guidance.knsafetyguidance

enum class KNSectionCameraObserverStatus(val value: Int) {
    ready(0),
    inSection(1),
    inSectionDoubtful(2),
    outOfSection(3)
}
