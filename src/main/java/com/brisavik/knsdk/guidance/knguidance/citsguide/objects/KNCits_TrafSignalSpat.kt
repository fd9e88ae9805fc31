/*
 * One phase of a traffic signal, holding movement type, light state and remaining time. These
 * default to Unknown, Unknown and 0 and can be set from outside only through updateWithType.
 */
package com.brisavik.knsdk.guidance.knguidance.citsguide.objects

/**
 * @suppress 
 */
class KNCits_TrafSignalSpat(
    aType: KNCitsTrafSignalSpatType = KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Unknown,
    aState: KNCitsTrafSignalSpatState = KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Unknown,
    aRemainTime: Int = 0
) {
    var type: KNCitsTrafSignalSpatType = aType
        private set
    var state: KNCitsTrafSignalSpatState = aState
        private set
    var remainTime: Int = aRemainTime
        private set

    override fun toString(): String {
        return "TrafSignalSpat : $type, $state, $remainTime"
    }

    internal fun updateWithType(
        aType: KNCitsTrafSignalSpatType,
        aState: KNCitsTrafSignalSpatState,
        aRemainTime: Int
    ): Boolean {
        // Remaining time is stored but not compared. A countdown from 10 to 9 with the same type
        // and state returns false.
        val changed = type != aType || state != aState

        type = aType
        state = aState
        remainTime = aRemainTime

        return changed
    }
}
