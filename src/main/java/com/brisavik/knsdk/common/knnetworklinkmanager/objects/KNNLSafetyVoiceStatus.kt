/*
 * Declared from None first through 1000 m, 500 m and 300 m down to Soon, with Released last.
 */
package com.brisavik.knsdk.common.knnetworklinkmanager.objects

/**
 * The last safety announcement made for a camera, by distance.
 */
enum class KNNLSafetyVoiceStatus {
    KNNLSafetyVoiceStatus_None,
    KNNLSafetyVoiceStatus_1000M,
    KNNLSafetyVoiceStatus_500M,
    KNNLSafetyVoiceStatus_300M,
    KNNLSafetyVoiceStatus_Soon,
    KNNLSafetyVoiceStatus_Released;
}
