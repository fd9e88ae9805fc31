/*
 * Holds an accident event's texts, times, voice strings, link id and original position. Its
 * hashKey is derived from eventId alone, so two instances with the same eventId share a key.
 */
package com.brisavik.knsdk.guidance.kncitsmanager.objects

import com.brisavik.knsdk.common.util.IntPoint

class KNCitsData_Accident(var eventId: Long) : KNCitsData() {

    var title: String? = null
    var text: String?= null
    var roadName: String?= null
    var startTime: String?=null
    var endTime: String?=null
    var updateTime: String?=null
    var voiceMan: String?=null
    var voiceWoman: String?=null
    var linkId: Long?=null
    var posOrigin: IntPoint = IntPoint(0, 0)

    init {
        // The hash of the prefixed string is widened from Int to Long. The prefix makes an
        // accident and an emergency with the same id hash different strings.
        hashKey = ("Accident_${eventId}").hashCode().toLong()
    }


    override fun dataType(): KNCitsDataType {
        return KNCitsDataType.KNCitsDataType_Accident
    }

    override fun toString(): String {
        return "AccidentData(${this.hashKey}, $state) : pos(${this.pos}.x, ${this.pos}.y)"
    }
}
