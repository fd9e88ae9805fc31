/*
 * Voice guide entry for a road event sound. It holds the event and reports the sound-info guidance
 * type.
 */
package com.brisavik.knsdk.task

import com.brisavik.knsdk.guidance.knguidance.KNVoiceRGType
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.route.RoadEventInfo

/**
 * Always passes -1 as the distance code, so toString prints distCode(-1) for every entry of this
 * kind.
 */
class SoundInfoVoiceGuideItem(aVoiceCode: KNVoiceCode, distFromStart: Int, soundInfo: RoadEventInfo): VoiceGuideItem(aVoiceCode, distFromStart, -1) {
    val soundInfo: RoadEventInfo

    override val rgType: KNVoiceRGType
        get() = KNVoiceRGType.KNVoiceRGType_SoundInfo

    init {
        this.soundInfo = soundInfo
    }

    override fun toString(): String {
        return "KNVoiceRG_SoundInfo code(${this.voiceCode.value}), distFromS(${this.distFromStart}), distCode(${this.distCode}), soundInfoId(${this.soundInfo.infoId})"
    }
}
