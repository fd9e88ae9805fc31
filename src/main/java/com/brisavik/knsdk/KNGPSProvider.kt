/*
 * Location source kinds, each tagged with a consecutive integer code from 0 to 5.
 */
package com.brisavik.knsdk

enum class KNGPSProvider(
    val value: Int
) {
    KNGPSProvider_GPS(0),
    KNGPSProvider_Simulation(1),
    KNGPSProvider_FIN(2),
    KNGPSProvider_Fused(3),
    KNGPSProvider_Indoor(4),
    KNGPSProvider_External(5)
}
