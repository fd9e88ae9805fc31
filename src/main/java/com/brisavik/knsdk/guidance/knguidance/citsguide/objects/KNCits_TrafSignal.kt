/*
 * Traffic signal on the route with one phase entry per movement. updateTrafSignal syncs it from
 * KNCitsData_TrafSignal. It updates the state, rebuilds the entry list when the incoming count
 * differs, and maps each incoming triple's string type and state onto enums for the entry at the
 * same index. It returns true if the state, the list size, or any entry's type or state changed.
 * Remaining time alone does not count.
 */
package com.brisavik.knsdk.guidance.knguidance.citsguide.objects

import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_TrafSignal
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

/**
 * @suppress
 */
class KNCits_TrafSignal(aLocation: KNLocation, aHashKey: Long) :
    KNCits(aLocation, aHashKey) {

    /**
     * Null until the first update, and exposed read-only through spats.
     */
    private var spatList: ArrayList<KNCits_TrafSignalSpat>? = null

    val spats: List<KNCits_TrafSignalSpat>?
        get() = spatList

    override fun citsType(): KNCitsType {
        return KNCitsType.KNCitsType_TrafSignal
    }

    override fun toString(): String {
        return "TrafSignal($hashKey) : pos(${location.pos.x}, ${location.pos.y}), $spatList"
    }

    internal fun updateTrafSignal(aTrafSignalData: KNCitsData_TrafSignal): Boolean {
        // Starts false, so an update with the same state, the same count and unchanged entries
        // returns false.
        var changed = false
        if (state.value != aTrafSignalData.state.value) {
            state = KNCitsState.values().find { it.value == aTrafSignalData.state.value }
                ?: KNCitsState.KNCitsState_Unknown
            changed = true
        }

        // On the first update, or when the count differs, the list is rebuilt with one default
        // Unknown entry per incoming spat. For example, 3 incoming spats give 3 defaults. Equal
        // counts keep the existing entries so per-entry changes can be detected. The !! throws if
        // the incoming spats are null.
        if (spatList == null || spatList?.size != aTrafSignalData.spats!!.size) {
            spatList = ArrayList<KNCits_TrafSignalSpat>().apply {
                aTrafSignalData.spats!!.map {
                    this.add(KNCits_TrafSignalSpat())
                }
            }
            changed = true
        }

        spatList?.run {
            // Entry i is paired with incoming spat i, which works because the sizes now agree.
            for (i in 0 until size) {
                aTrafSignalData.spats!![i].run {
                    // The first field names the movement, and any string not listed here becomes
                    // Unknown.
                    val type = when (first) {
                        "LEFT" -> KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Left
                        "STR" -> KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Straight
                        "RIGHT" -> KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Right
                        "U-TURN" -> KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_UTurn
                        "PED" -> KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Ped
                        "BUS" -> KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Bus
                        "BYC" -> KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Bycycle
                        else -> KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Unknown
                    }

                    // The second field names the light state and unlisted strings become Unknown.
                    // The third field, the remaining time, is passed through unchanged.
                    val spatState = when (second) {
                        "DARK" -> KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Dark
                        "STOP_THEN_PROCEED_REDS" -> KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_FlashingRed
                        "PERMISSIVE_CLEARANCE_YELLOWS_AMBERS" -> KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_FlashingYellow
                        "PROTECTED_CLEARANCE_YELLOWS_AMBERS" -> KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow
                        "PERMISSIVE_MOVEMENT_ALLOWED_GREENS" -> KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_FlashingGreen
                        "PROTECTED_MOVEMENT_ALLOWED_GREENS" -> KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green
                        "STOP_AND_REMAIN_REDS" -> KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red
                        else -> KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Unknown
                    }

                    get(i).updateWithType(type, spatState, third).run {
                        // A change reported by any single entry marks the whole signal as changed.
                        if (this) {
                            changed = true
                        }
                    }
                }
            }
        }

        return changed
    }

}
