/*
 * Three states a safety item passes through: initial, caught and released.
 */
package com.brisavik.knsdk.common.knnetworklinkmanager.objects

enum class KNNLSafeyStatus {
    KNNLSafeyStatus_Init,
    KNNLSafeyStatus_Catched,
    KNNLSafeyStatus_Released;
}
