/*
 * Holds a route length and the ordered link ids on that route. It is written as an Int length, an
 * Int count and one Long per id, and read back in the same order. Equality and hashing use both
 * fields.
 */
package com.brisavik.knsdk.safety

import com.brisavik.knsdk.common.protocol.KNSerializable
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter

class SafetySectionRoute(
    routeLinkIdList: ArrayList<Long>,
    var length: Int
) : KNSerializable {

    /**
     * Keeps the caller's list itself rather than a copy, so the clear and adds in deSerialize also
     * change that list.
     */
    val routeLinkIdList: MutableList<Long> = routeLinkIdList

    override fun deSerialize(reader: BigEndianReader): Boolean {
        length = reader.readInt()
        val routeCount = reader.readInt()
        // Clearing first leaves only the ids just read.
        routeLinkIdList.clear()
        for (i in 0 until routeCount) {
            val val64 = reader.readLong()
            routeLinkIdList.add(val64)
        }
        return true
    }

    override fun serialize(writer: BinaryWriter) {
        writer.writeInt(length)
        writer.writeInt(routeLinkIdList.size)
        routeLinkIdList.forEach {
            writer.writeLong(it)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SafetySectionRoute) return false
        if (length != other.length) return false
        if (routeLinkIdList != other.routeLinkIdList) return false
        return true
    }

    override fun hashCode(): Int {
        // With length 10 and an empty list, whose hash is 1, the result is 10 * 31 + 1 = 311.
        return length.hashCode() * 31 + routeLinkIdList.hashCode()
    }

    override fun toString(): String {
        return "KNSafetySection_Route(length=$length, routeLinkIdList=$routeLinkIdList)"
    }

}
