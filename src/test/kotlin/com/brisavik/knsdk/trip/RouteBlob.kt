/*
 * Builds base64 byte routes for the tests. The two public builders choose the points along x =
 * 1000 and the guides, and byteRoute writes the whole record with BinaryWriter in the order
 * KNRoute reads it. Each section is counted before its entries, so a change to any list must keep
 * its count, order and field widths in step with the reader. Only the high-way variant writes a
 * service area, lanes, a checkpoint and a notice.
 */
package com.brisavik.knsdk.trip

import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.codec.Base64Utils
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.download2.IntSection
import com.brisavik.knsdk.route.RouteCheckpoint

/**
 * A straight route north in the byte-route form KNRoute reads: start, the middle guide (a via unless
 * aMidCode says otherwise) after 300 m and the goal after 700 m, on two links at 36 km/h (three, split at 500 m,
 * with aSplit), 500 fare on the first.
 */
fun straightByteRoute(aMidCode: Int = KNRGCode.KNRGCode_Via.value, aSplit: Boolean = false) =
    byteRoute(if (aSplit) listOf(1000, 1300, 1500, 1700) else listOf(1000, 1300, 1700),
        listOf(0 to KNRGCode.KNRGCode_Start.value, 1 to aMidCode, (if (aSplit) 2 else 1) to KNRGCode.KNRGCode_Goal.value), false)

/**
 * A high-way route north from (1000, 1000) in three 500 m links and two of 250 m: a service area "Rest" (with a gas
 * station) ends the second link, the exit "Exit" the third, which has two lanes, each guided on the link that starts
 * there; road works ("Works") at 1200 m, a 100 km/h speed camera at 1800 m, the goal after 2 km.
 */
fun highwayByteRoute() = byteRoute(listOf(1000, 1500, 2000, 2500, 2750, 3000), listOf(0 to KNRGCode.KNRGCode_Start.value,
    2 to KNRGCode.KNRGCode_Straight.value, 3 to KNRGCode.KNRGCode_OutHighway.value, 4 to KNRGCode.KNRGCode_Goal.value), true)

/** A route along x = 1000 through aYs, a link (36 km/h, 500 fare on the first) from each point to the next; aGuides are (link, RG code). */
private fun byteRoute(aYs: List<Int>, aGuides: List<Pair<Int, Int>>, aHighway: Boolean): String {
    val w = BinaryWriter()
    w.writeInt(60)
    // The point count comes first, then each point as x and y.
    w.writeInt(aYs.size)
    aYs.forEach { w.writeInt(1000); w.writeInt(it) }
    w.writeInt(aGuides.size)
    // Each guide is written as its link index, its RG code, its own index as a short, and then -1.
    aGuides.forEachIndexed { i, (link, code) ->
        w.writeInt(link); w.writeShort(code.toShort()); w.writeShort(i.toShort()); w.writeInt(-1)
        // Only the guide on link 2 of a high-way route, at the end of the second link, carries the
        // service area.
        val area = aHighway && link == 2
        // Exit and junction flags, no junction view, the service area if any, no sign or rest area.
        listOf(aHighway && code == KNRGCode.KNRGCode_OutHighway.value, false, false, area).forEach { w.writeBoolean(it) }
        if (area) {
            // The service area is two bytes, then five flags of which only the first is set, then
            // one facility "gas-1" followed by three -1 values.
            w.writeByte(1); w.writeByte(0); repeat(5) { w.writeBoolean(it == 0) }
            w.writeInt(1); w.writeString("gas-1"); repeat(3) { w.writeInt(-1) }
        }
        // Each guide ends with two more flags, both off.
        w.writeBoolean(false); w.writeBoolean(false)
    }
    // There is one link between each pair of neighbouring points, so 3 points give 2 links.
    w.writeInt(aYs.size - 1)
    for (i in 0 until aYs.size - 1) {
        // Each link has id 100 plus its index and a length equal to the y difference: 300 then 400
        // for the plain straight route.
        w.writeLong(100L + i); w.writeInt(aYs[i + 1] - aYs[i])
        repeat(11) { w.writeByte(0) } // road type 0 (high way) and the other link bytes
        // Next come speed 36, the from and to point indexes, the 500 fare on link 0 only, and the
        // name road<i>.
        w.writeShort(36); w.writeInt(i); w.writeInt(i + 1); w.writeInt(if (i == 0) 500 else 0); w.writeString("road$i")
        // The second name is "Rest" and "Exit" on high-way links 1 and 2; the list has one entry
        // for each of the five high-way links.
        w.writeString(if (aHighway) listOf("", "Rest", "Exit", "", "")[i] else "")
        // High-way link 2 gets two lanes of seven bytes each, filled with the lane's index; every
        // other link writes -1.
        if (aHighway && i == 2) { w.writeInt(2); repeat(2) { lane -> repeat(7) { w.writeByte(lane.toByte()) } } } else w.writeInt(-1)
    }
    // Checkpoints, then no safety zones or places around.
    w.writeInt(if (aHighway) 1 else 0)
    // RouteCheckpoint serializes its own fields: the point (1000, 2800), the section 1700..1800
    // and a limit of 100.
    if (aHighway) RouteCheckpoint(0, 81, IntPoint(1000, 2800), IntSection(1700, 1800), aLimit = 100, aDist = 3, aTime = 0).serialize(w)
    repeat(2) { w.writeInt(0) }
    // Notices: code, distance, duration, id, title, desc, level, type, display time, start, end, icon name, x, y.
    w.writeInt(if (aHighway) 1 else 0)
    if (aHighway) {
        listOf(1200, 1200, 60).forEach { w.writeInt(it) }
        listOf("n-1", "Works", "one lane shut").forEach { w.writeString(it) }
        w.writeInt(1); w.writeInt(0); w.writeString("")
        // The notice's window runs from 0 to Long.MAX_VALUE, so any time lies inside it. Its point
        // (1000, 2200) is 1200 m north of the start.
        w.writeLong(0); w.writeLong(Long.MAX_VALUE); w.writeString(""); w.writeInt(1000); w.writeInt(2200)
    }
    // No road events or section times; one sound name.
    repeat(2) { w.writeInt(0) }
    w.writeInt(1); w.writeString("road1")
    // Base64 lets the blob sit as a string inside a route JSON.
    return Base64Utils.encodeBase64String(w.toByteArray()!!)
}
