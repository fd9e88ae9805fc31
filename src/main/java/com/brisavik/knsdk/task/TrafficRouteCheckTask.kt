/*
 * Timer task that runs the drive guidance's traffic-route check on the guidance actor, then
 * cancels itself once that block has run, ending any repeating schedule.
 */
package com.brisavik.knsdk.task

import com.brisavik.knsdk.download2.GuidanceActorLauncher
import com.brisavik.knsdk.guidance.knguidance.KNDriveGuidance
import java.util.TimerTask

internal class TrafficRouteCheckTask(private val guidance: KNDriveGuidance) : TimerTask() {

    override fun run() {
        GuidanceActorLauncher.runWithGuidanceActor {
            guidance.checkTrafficRoute()
            cancel()
        }
    }
}
