/*
 * Initialization steps keyed 0 to 4 in declaration order, so each value equals the entry's
 * ordinal.
 */
package com.brisavik.knsdk

/**
 * The five steps an initialization waits for; value is the step's key.
 */
enum class KNSDKStepState(
    val value: Int
) {
    KNSDKInitStepState_MapManager(0),
    KNSDKInitStepState_NetworkLinkManager(1),
    KNSDKInitStepState_GPSManager(2),
    KNSDKInitStepState_ReverseGeoCode(3),
    KNSDKInitStepState_ConnectionCode(4);
}
