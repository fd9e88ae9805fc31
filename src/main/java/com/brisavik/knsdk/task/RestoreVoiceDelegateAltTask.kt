/*
 * Timer task that makes the guidance's stashed voice delegate active again and then clears the
 * stash.
 */
package com.brisavik.knsdk.task

import com.brisavik.knsdk.guidance.knguidance.KNSimulGuidance
import java.util.TimerTask

class RestoreVoiceDelegateAltTask(val guidance: KNSimulGuidance): TimerTask() {
    override fun run() {
        guidance.voiceGuideDelegate = guidance.tempVoiceGuideDelegate
        guidance.tempVoiceGuideDelegate =null
    }
}
