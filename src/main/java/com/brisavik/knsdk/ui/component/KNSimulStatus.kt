/*
 * Simulation playback states, started or paused, with integer codes 0 and 1.
 */
package com.brisavik.knsdk.ui.component

enum class KNSimulStatus(val value: Int) {
    KN_SIMUL_START(0),
    KN_SIMUL_PAUSE(1)
}
