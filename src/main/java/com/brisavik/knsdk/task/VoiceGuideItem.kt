/*
 * Base voice guide entry: a voice code, its distance from the route start and a distance code,
 * plus a voice distance that can be changed.
 */
package com.brisavik.knsdk.task

import com.brisavik.knsdk.guidance.knguidance.KNVoiceRGType
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist

open class VoiceGuideItem(val voiceCode: KNVoiceCode, val distFromStart: Int, val distCode: Short) {
    var voiceDist: KNVoiceDist = KNVoiceDist.KNVoiceDist_None

    /**
     * Defaults to the turn type; subclasses override it with their own type.
     */
    open val rgType: KNVoiceRGType
        get() = KNVoiceRGType.KNVoiceRGType_Turn

    override fun toString(): String {
        return "KNVoiceRG code(${this.voiceCode.value}), distFromS(${this.distFromStart}), distCode(${this.distCode})"
    }
}
