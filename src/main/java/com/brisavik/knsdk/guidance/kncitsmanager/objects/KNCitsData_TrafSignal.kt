/*
 * Describes a traffic signal matched to a route, identified by region, intersection, signal group
 * and category. spats holds the latest category, signal and remaining-time records set by phase
 * updates.
 */
package com.brisavik.knsdk.guidance.kncitsmanager.objects

class KNCitsData_TrafSignal(val regionId: Int, val intersectionId: String, val signalGroup: Int, val signalCategory: String) : KNCitsData() {

    var spats: List<Triple<String, String, Int>>? = null

    init {

        // All four identity fields form hashKey, so the same signal parsed from two responses gets
        // equal keys.
        hashKey = ("TrafSignal_${regionId}_${intersectionId}_${signalGroup}_${signalCategory}").hashCode().toLong()
    }


    override fun dataType(): KNCitsDataType {
        return KNCitsDataType.KNCitsDataType_TrafSignal
    }


    override fun toString(): String {
        return "TrafSignalData(${this.hashKey}, $state) : pos(${this.pos}.x, ${this.pos}.y)"
    }
}
