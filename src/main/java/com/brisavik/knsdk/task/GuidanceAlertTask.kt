/*
 * Timer task that, each time it runs, plays the alert sound from the guidance's sound container
 * through the guidance actor. Nothing plays when sndDataWithCode(1) returns null. The task never
 * cancels itself, so a repeating schedule keeps alerting.
 */
package com.brisavik.knsdk.task

import com.brisavik.knsdk.download2.GuidanceActorLauncher
import com.brisavik.knsdk.guidance.knguidance.KNGuidance
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNGuide_Voice
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import java.util.TimerTask

internal class GuidanceAlertTask(private val guidance: KNGuidance) : TimerTask() {

    override fun run() {
        GuidanceActorLauncher.runWithGuidanceActor {
            // The !! throws when sndContainer is null at the moment the actor runs this block.
            guidance.sndContainer!!.sndDataWithCode(1)?.let { soundData ->
                KNGuide_Voice(KNVoiceCode.KNVoiceCode_Alert, KNVoiceDist.KNVoiceDist_AtPos, null, soundData).apply {
                    guidance.playVoiceGuide(this, false)
                }
            }
        }
    }
}
