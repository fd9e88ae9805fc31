/*
 * Chooses whether GPS updates go on in the background always or only during guidance.
 */
package com.brisavik.knsdk.common.gps

enum class KNGPSBackgroundUpdateType {
    KNGPSBackgroundUpdateType_Always,
    KNGPSBackgroundUpdateType_WhenOnGuide;
}
