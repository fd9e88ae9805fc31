/*
 * Decodes a version-2 big-endian route blob into NamedLink objects, stored in keyAndLink under
 * their decimal ids, plus an optional list of link indices. A shared string table is read first,
 * and later fields refer to its entries by index, with a negative index meaning none. Each record
 * carries one polyline that is used twice: in stored order for the forward link and reversed for
 * the backward link, each with its own outgoing-link list. Other versions leave keyAndLink unset.
 */
package com.brisavik.knsdk.link

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.GeometryUtil
import kotlin.math.max
import kotlin.math.min

internal class RouteLinkParser(
    aData: ByteArray
) : LinkIndex(aData) {

    // extra info
    var linkIndices: List<Int>? = null
    /**
     * This init must stay below the linkIndices declaration: Kotlin runs initialisers in order, so
     * if it were placed above, the = null initialiser would overwrite what parse stored.
     */
    init {
        parse(aData)
    }

    fun parse(aData: ByteArray) {
        val reader = BigEndianReader(aData)
        val version = reader.readInt()
        var boundary: MBR
        if(version == 0x02) {
            reader.readInt()
            // The speed limit arrives as length-prefixed text, and toLong throws
            // NumberFormatException if that text is not an integer. Every link from this blob gets
            // the same value.
            val speedLimit = reader.readString(reader.readInt()).toLong()
            val indexCount = reader.readInt()
            // A count of zero or less gives null rather than an empty list, and linkIndices then
            // stays null.
            val indices: ArrayList<Int>? = if (indexCount > 0) {
                ArrayList<Int>().apply {
                    for (i in 0 until indexCount) {
                        add(reader.readString(reader.readInt()).toInt())
                    }
                }
            } else {
                null
            }

            val nameCount = reader.readInt()
            // The same rule applies to names, but the table is required: with no names, the
            // names!! below throws NullPointerException.
            val names: ArrayList<String>? = if (nameCount > 0) {
                ArrayList<String>().apply {
                    for (i in 0 until nameCount) {
                        add(reader.readString(reader.readInt()));
                    }
                }
            } else {
                null
            }


            // parse id table
            val headerNameIndex = reader.readInt()
            val headerName = names!![headerNameIndex]
            // Insertion-ordered map; a repeated id replaces the earlier link's value but keeps its
            // original position.
            val links = linkedMapOf<String,NamedLink>()

            val groupCount = reader.readInt()
            for (i in 0 until groupCount) {
                val nodeid = reader.readFloat()
                val groupNameIndex = reader.readInt()
                val groupName = names[groupNameIndex]

                val linkCount = reader.readInt()
                for (j in 0 until linkCount) {
                    val forwardLinkId = reader.readLong()
                    val backwardLinkId = reader.readLong()
                    val linkNameIndex = reader.readInt()
                    val linkName = if (linkNameIndex >= 0) {
                        names[linkNameIndex]
                    } else {
                        null
                    }
                    val forwardRoadType = reader.readByte()
                    val backwardRoadType = reader.readByte()
                    reader.readByte()
                    val forwardNameIndex = reader.readInt()
                    val backwardNameIndex = reader.readInt()
                    val forwardName = if(forwardNameIndex >= 0) {
                        names?.get(forwardNameIndex)
                    } else {
                        null
                    }
                    val backwardName = if(backwardNameIndex>=0) {
                        names?.get(backwardNameIndex)
                    } else {
                        null
                    }

                    // parse geometry
                    val N = reader.readShort().toInt()
                    val geom = ArrayList<IntPoint>(N).apply {
                        for (j in 0 until N) {
                            add(IntPoint(0,0))
                        }
                    }

                    // ndist[k] holds the length of the segment from vertex k - 1 to vertex k, and
                    // ndist[0] is fixed at 0.
                    val ndist = DoubleArray(N)
                    geom[0].x = reader.readInt()
                    geom[0].y = reader.readInt()
                    // A fresh box per record starts as a single point at the first vertex and
                    // grows below. The forward and backward links of the record share this same
                    // MBR instance.
                    boundary = MBR(IntPoint(geom[0].x,geom[0].y),IntPoint(geom[0].x,geom[0].y))
                    ndist[0] = 0.0

                    for (k in 1 until N) {
                        geom[k].x = reader.readInt()
                        geom[k].y = reader.readInt()
                        ndist[k] = GeometryUtil.distanceOfNumbers(geom[k-1].x,geom[k-1].y,geom[k].x,geom[k].y)
                        boundary.min.x = min (boundary.min.x, geom[k].x)
                        boundary.min.y = min (boundary.min.y, geom[k].y)
                        boundary.max.x = max (boundary.max.x, geom[k].x)
                        boundary.max.y = max (boundary.max.y, geom[k].y)
                    }

                    // A negative id marks a missing direction whose outgoing ids are still present
                    // in the data. The else branch therefore skips the byte count times 8,
                    // matching one readLong per id.
                    if (forwardLinkId >= 0) {
                        val outLinkCount = reader.readByte()
                        val fnodeOutLinks = ArrayList<ConnectedLinkInfo>().apply {
                            for (k in 0 until outLinkCount) {
                                val outLinkId = reader.readLong()
                                add(ConnectedLinkInfo(outLinkId, -1))
                            }
                        }
                        val fnodeInLinks = ArrayList<ConnectedLinkInfo>()
                        val polyline = GeometryUtil.createPolyline(N)
                        var polylineDist = ArrayList<Int>(N).apply {
                            for (k in 0 until N) {
                                add(0)
                            }
                        }
                        // polylineDist[k] is the rounded running sum through ndist[k], so index 0
                        // is 0; segment lengths 3.4 then 5.0 give [0, 3, 8]. Rounding the sum
                        // rather than each segment keeps errors from adding up. Math.rint sends
                        // halves to the even integer.
                        var cumulative = 0.0;
                        for (k in 0 until N) {
                            polyline.points[k] = geom[k]
                            cumulative += ndist[k]
                            polylineDist[k] = Math.rint(cumulative).toInt()
                        }

                        // The arguments set groupName as roadName, headerName as roadNameKo and
                        // the direction's own name as roadNameEn.
                        val link = NamedLink(
                            forwardLinkId,
                            polyline,
                            polylineDist,
                            fnodeOutLinks,
                            boundary,
                            forwardRoadType,
                            groupName,
                            headerName,
                            forwardName,
                            speedLimit
                        )
                        links[forwardLinkId.toString()] = link
                    } else {
                        reader.skip(reader.readByte() * 8)
                    }

                    if (backwardLinkId >= 0) {
                        val outLinkCount = reader.readByte()
                        val lnodeOutLinks = ArrayList<ConnectedLinkInfo>().apply {

                            for (k in 0 until outLinkCount) {
                                val outLinkId = reader.readLong()
                                add(ConnectedLinkInfo(outLinkId, -1))
                            }

                        }
                        ArrayList<ConnectedLinkInfo>()
                        val polyline = GeometryUtil.createPolyline(N)
                        var polylineDist = ArrayList<Int>(N).apply {
                            for (k in 0 until N) {
                                add(0)
                            }
                        }
                        var cumulative = 0.0

                        // reversed geometry for the opposite direction
                        for (k in 0 until N) {
                            // Point k takes geom[N - 1 - k]. The distance is stored before
                            // ndist[revNum] is added, because ndist[revNum] is the segment from
                            // the current point to the next one in reversed order. The same
                            // lengths 3.4 then 5.0 give [0, 5, 8] here.
                            val revNum = N - 1 - k
                            polyline.points[k] = geom[revNum]
                            polylineDist[k] = Math.rint(cumulative).toInt()
                            cumulative += ndist[revNum]
                        }
                        val link = NamedLink(
                            backwardLinkId,
                            polyline,
                            polylineDist,
                            lnodeOutLinks,
                            boundary,
                            backwardRoadType,
                            groupName,
                            headerName,
                            backwardName,
                            speedLimit
                        )
                        links[backwardLinkId.toString()] = link
                    } else {
                        reader.skip(reader.readByte() * 8)
                    }
                }
            }
            // This is the only assignment of keyAndLink, and toMap keeps the insertion order. A
            // version other than 2 never reaches it.
            this.keyAndLink = links.toMap()
            this.linkIndices = indices?.toList()
        }
    }

}
