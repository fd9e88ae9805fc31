/*
 * Parses a flagged section followed by nested groups of routes, where each route holds a length
 * and its link ids. The raw-record constructor reads one shape, and serialize and deSerialize use
 * another. In that second shape the group list starts with an Int count, and each
 * SafetySectionPair writes and reads itself.
 */
package com.brisavik.knsdk.safety

import com.brisavik.knsdk.common.util.IndexedIntPoint
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter

class SafetySectionGroup : SafetySectionFlagged {

    val groups: ArrayList<SafetySectionPair>

    /**
     * Relies on the parent's no-argument constructor and leaves groups empty for deSerialize to
     * fill.
     */
    constructor() {
        this.groups = arrayListOf()
        this.groups.clear()
    }

    constructor(
        distance: Int,
        timestamp: Long,
        index: Int,
        location: IndexedIntPoint,
        reader: BigEndianReader
    ) : super(distance, timestamp, index, location, reader) {
        // The layout is: a count byte, then for each group an Int id and a route-count byte, then
        // for each route an Int length, a link-count byte and that many Longs.
        val groupCount = reader.readByte().toInt()
        val tempArray = ArrayList<SafetySectionPair>()

        for (i in 0 until groupCount) {
            val groupId = reader.readInt()
            val routeCount = reader.readByte().toInt()
            val routeArray = ArrayList<SafetySectionRoute>()

            for (j in 0 until routeCount) {
                val length = reader.readInt()
                // This inner count shadows the outer routeCount and counts link ids within a
                // single route.
                val routeCount = reader.readByte().toInt()
                val routeIdList = ArrayList<Long>()

                for (k in 0 until routeCount) {
                    val routeId = reader.readLong()
                    routeIdList.add(routeId)
                }
                routeArray.add(SafetySectionRoute(routeIdList, length))
            }
            tempArray.add(SafetySectionPair(routeArray, groupId))
        }

        this.groups = arrayListOf()
        this.groups.addAll(tempArray)
    }

    override fun deSerialize(reader: BigEndianReader): Boolean {
        super.deSerialize(reader)
        // Unlike the raw record, the count here is an Int, so this must match the order of
        // serialize exactly.
        val pairCount = reader.readInt()

        this.groups.clear()
        for (i in 0 until pairCount) {
            // Each pair starts with an empty list and id -1, and its own deSerialize fills it in.
            val pair = SafetySectionPair(arrayListOf(), -1)
            pair.deSerialize(reader)
            this.groups.add(pair)
        }

        return true
    }

    override fun serialize(writer: BinaryWriter) {
        super.serialize(writer)

        val groupSize = this.groups.size
        writer.writeInt(groupSize)
        this.groups.forEach {
            it.serialize(writer)
        }

    }

    override val type: Int
        get() = 7
}
