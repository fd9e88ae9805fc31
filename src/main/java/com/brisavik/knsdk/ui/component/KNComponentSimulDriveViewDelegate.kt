/*
 * Callbacks from the simulated-drive bar: seek fraction, play or pause state, speed value, next
 * and previous with location, and seek touch state.
 */
package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

interface KNComponentSimulDriveViewDelegate {
    fun simulSelectSeeker(draggedValue: Float)
    fun simulDriveState(state: KNSimulStatus?)
    fun simulDriveSpeed(aSpeed: Int)
    fun simulDriveNext(aLocation: KNLocation?)
    fun simulDrivePrev(aLocation: KNLocation?)

    fun duringTouch(touch: Boolean)
}
