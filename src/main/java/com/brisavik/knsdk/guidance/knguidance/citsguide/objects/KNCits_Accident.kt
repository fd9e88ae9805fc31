/*
 * Accident event on the route, holding its title, text, road, times and voice strings.
 * updateAccident refreshes these from KNCitsData_Accident and reports whether anything changed.
 */
package com.brisavik.knsdk.guidance.knguidance.citsguide.objects

import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_Accident
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

/**
 * @suppress 
 */
class KNCits_Accident(aLocation: KNLocation, hashKey: Long) :
    KNCits(aLocation, hashKey) {
    var eventId: Long = 0

    var title: String? = null
    var text: String? = null

    var roadName: String? = null

    var startTime: String? = null
    var endTime: String? = null
    var updateTime: String? = null

    var voiceMan: String? = null
    var voiceWoman: String? = null

    override fun citsType(): KNCitsType {
        return KNCitsType.KNCitsType_Accident
    }

    override fun toString(): String {
        return "Accident($hashKey) : pos(${location.pos.x}, ${location.pos.y})"
    }

    internal fun updateAccident(aAccidentData: KNCitsData_Accident): Boolean {
        // Counts as changed if no update time is stored yet or the incoming one differs. A state
        // change also counts. If nothing changed, no field is copied.
        var changed = updateTime == null || updateTime != aAccidentData.updateTime
        if (state.value != aAccidentData.state.value) {
            // The incoming state is matched by value, and a value with no matching KNCitsState
            // becomes Unknown.
            state = KNCitsState.values().find { it.value == aAccidentData.state.value }
                ?: KNCitsState.KNCitsState_Unknown
            changed = true
        }

        if (changed) {
            eventId = aAccidentData.eventId
            title = aAccidentData.title
            text = aAccidentData.text

            roadName = aAccidentData.roadName
            startTime = aAccidentData.startTime
            endTime = aAccidentData.endTime
            updateTime = aAccidentData.updateTime

            voiceMan = aAccidentData.voiceMan
            voiceWoman = aAccidentData.voiceWoman
        }

        return changed
    }
}
