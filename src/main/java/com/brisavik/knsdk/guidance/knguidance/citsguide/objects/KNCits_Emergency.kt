/*
 * Emergency event on the route that can move, unlike the accident event. updateEmergency treats a
 * new update time, a new state or a new position as a change. It then copies the text fields and,
 * if the position moved, rebuilds the location.
 */
package com.brisavik.knsdk.guidance.knguidance.citsguide.objects

import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.guidance.kncitsmanager.objects.KNCitsData_Emergency
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation

/**
 * @suppress
 */
class KNCits_Emergency(aLocation: KNLocation, aHashKey: Long) :
    KNCits(aLocation, aHashKey) {

    var eventId: Long = 0

    var title: String? = null
    var text: String? = null

    var roadName: String? = null

    var updateTime: String? = null

    var voiceMan: String? = null
    var voiceWoman: String? = null

    override fun citsType(): KNCitsType {
        return KNCitsType.KNCitsType_Emergency
    }

    override fun toString(): String {
        return "Emergency($hashKey) : pos(${location.pos.x}, ${location.pos.y})"
    }

    internal fun updateEmergency(aEmergencyData: KNCitsData_Emergency): Boolean {
        // The stored position is converted to an integer point before comparing it with the
        // incoming one. Any difference in update time or position marks a change.
        var changed = updateTime == null || updateTime != aEmergencyData.updateTime ||
            !GeometryUtil.isSameIntPoint(GeometryUtil.toIntPoint(location.pos), aEmergencyData.pos)
        if (state.value != aEmergencyData.state.value) {
            // An incoming state value with no matching KNCitsState becomes Unknown.
            state = KNCitsState.values().find { it.value == aEmergencyData.state.value }
                ?: KNCitsState.KNCitsState_Unknown
            changed = true
        }

        if (changed) {
            eventId = aEmergencyData.eventId
            title = aEmergencyData.title
            text = aEmergencyData.text

            roadName = aEmergencyData.roadName
            updateTime = aEmergencyData.updateTime

            voiceMan = aEmergencyData.voiceMan
            voiceWoman = aEmergencyData.voiceWoman

            // Location is replaced only on a move. The new KNLocation keeps the current route but
            // takes pos, distance from start, link index and polyline index from the incoming
            // data.
            if (!GeometryUtil.isSameIntPoint(GeometryUtil.toIntPoint(location.pos), aEmergencyData.pos)) {
                location = KNLocation(
                    aEmergencyData.pos,
                    location.route,
                    aEmergencyData.distFromS,
                    aEmergencyData.linkIdx,
                    aEmergencyData.polyIdx
                )
            }
        }

        return changed
    }
}
