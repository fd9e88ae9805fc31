/*
 * Declares the two callbacks a simulated-guidance consumer implements; both receive the
 * KNSimulGuidance itself.
 */
package com.brisavik.knsdk.task

import com.brisavik.knsdk.guidance.knguidance.KNSimulGuidance

/**
 * Receives KNSimulGuidance updates. Progress updates also carry a speed value.
 */
interface SimGuidanceListener {

    fun onGuidance(guidance: KNSimulGuidance)
    fun onGuidanceProgress(guidance: KNSimulGuidance, speed: Float)
}
