/*
 * Voice guide entry for a turn. It holds the guide point it announces and an optional following
 * guide point, and reports the turn guidance type.
 */
package com.brisavik.knsdk.task

import com.brisavik.knsdk.guidance.knguidance.KNVoiceRGType
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.route.GuideEntry

class TurnVoiceGuideItem(aVoiceCode: KNVoiceCode, distFromStart: Int, distCode: Short, rg: GuideEntry, continuousRg: GuideEntry?): VoiceGuideItem(aVoiceCode, distFromStart, distCode) {
    val rg: GuideEntry
    /**
     * Null when there is no following guide point; toString then prints -1 in its place.
     */
    val continuousRg: GuideEntry?

    override val rgType: KNVoiceRGType
        get() = KNVoiceRGType.KNVoiceRGType_Turn

    /**
     * Runs the primary constructor first, including the init block that sets rg and continuousRg,
     * then replaces the default voice distance.
     */
    constructor(aVoiceCode: KNVoiceCode, distFromStart: Int, distCode: Short, aRg: GuideEntry, continuousRg: GuideEntry?, aVoiceDist:KNVoiceDist): this(aVoiceCode, distFromStart, distCode, aRg, continuousRg) {
        this.voiceDist = aVoiceDist
    }
    
    init {
        this.rg = rg
        this.continuousRg = continuousRg
    }

    override fun toString(): String {
        return "KNVoiceRG_Turn code(${this.voiceCode.value}), distFromS(${this.distFromStart}), distCode(${this.distCode}), rgCode(${this.rg.code}), continus(${this.continuousRg?.code ?: -1})"
    }
}
