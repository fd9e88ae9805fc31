/*
 * Three stages of SDK initialization, from not started to done.
 */
package com.brisavik.knsdk

enum class KNSDKInitState {
    KNSDKInitState_NotInitialized,
    KNSDKInitState_OnInitializing,
    KNSDKInitState_Initialized;
}
