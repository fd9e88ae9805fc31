/*
 * Binds a pair safety id to its list of section routes and writes them as the id, the route count,
 * then each route.
 */
package com.brisavik.knsdk.safety

import com.brisavik.knsdk.common.protocol.KNSerializable
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter

data class SafetySectionPair(val routeList: ArrayList<SafetySectionRoute>, var pairSafetyId: Int) : KNSerializable {
    override fun deSerialize(aBr: BigEndianReader): Boolean {
        this.pairSafetyId = aBr.readInt()

        val routeCount = aBr.readInt()

        // Reading replaces the existing routes; a count of zero leaves the list empty.
        this.routeList.clear()

        for (i in 0 until routeCount) {
            val route = SafetySectionRoute(ArrayList(), -1)

            route.deSerialize(aBr)

            this.routeList.add(route)
        }

        return true
    }

    override fun serialize(aBw: BinaryWriter) {
        aBw.writeInt(this.pairSafetyId)
        aBw.writeInt(this.routeList.size)

        for (route in this.routeList) {
            route.serialize(aBw)
        }
    }

    /**
     * Hashes the same two properties that the generated equals compares; mutating routeList
     * changes the hash.
     */
    override fun hashCode(): Int {
        return pairSafetyId.hashCode() * 31 + routeList.hashCode()
    }

    override fun toString(): String {
        return "KNSafetySection_Pair(pairSafetyId=$pairSafetyId, routeList=$routeList)"
    }
}
