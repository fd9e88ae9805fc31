/*
 * Voice guide entry for a safety checkpoint on the route. It holds that checkpoint and reports the
 * safety guidance type.
 */
package com.brisavik.knsdk.task

import com.brisavik.knsdk.guidance.knguidance.KNVoiceRGType
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceCode
import com.brisavik.knsdk.guidance.knguidance.voiceguide.KNVoiceDist
import com.brisavik.knsdk.route.RouteCheckpoint

class SafetyVoiceGuideItem: VoiceGuideItem {
    val safetyRg: RouteCheckpoint

    override val rgType : KNVoiceRGType
        get() = KNVoiceRGType.KNVoiceRGType_Safety

    /**
     * With this constructor, voiceDist keeps the base default of KNVoiceDist_None.
     */
    constructor(aVoiceCode: KNVoiceCode, distFromStart: Int, distCode: Short, safetyRg: RouteCheckpoint): super(aVoiceCode, distFromStart, distCode) {
        this.safetyRg = safetyRg
    }

    /**
     * Runs the first constructor, then replaces the default voice distance with the given one.
     */
    constructor(aVoiceCode: KNVoiceCode, distFromStart: Int, distCode: Short, aSafetyRg: RouteCheckpoint,aVoiceDist:KNVoiceDist): this(aVoiceCode, distFromStart, distCode,aSafetyRg) {
        this.voiceDist = aVoiceDist
    }


    override fun toString(): String {
        // The checkpoint is printed by its type only, not as the whole object.
        return "KNVoiceRG_Safety code(${this.voiceCode.value}), distFromS(${this.distFromStart}), distCode(${this.distCode}), safetyRgCode(${this.safetyRg.type})"
    }
}
