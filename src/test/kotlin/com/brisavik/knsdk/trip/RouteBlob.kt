package com.brisavik.knsdk.trip

import com.brisavik.knsdk.KNRGCode
import com.brisavik.knsdk.codec.Base64Utils
import com.brisavik.knsdk.download2.BinaryWriter

/**
 * A straight route north in the byte-route form KNRoute reads: start, the middle guide (a via unless
 * aMidCode says otherwise) after 300 m and the goal after 700 m, on two links at 36 km/h, 500 fare on the first.
 */
fun straightByteRoute(aMidCode: Int = KNRGCode.KNRGCode_Via.value): String {
    val w = BinaryWriter()
    w.writeInt(60)
    w.writeInt(3)
    listOf(1000 to 1000, 1000 to 1300, 1000 to 1700).forEach { w.writeInt(it.first); w.writeInt(it.second) }
    w.writeInt(3)
    listOf(Triple(0, KNRGCode.KNRGCode_Start.value, 0), Triple(1, aMidCode, 1), Triple(1, KNRGCode.KNRGCode_Goal.value, 2)).forEach {
        w.writeInt(it.first); w.writeShort(it.second.toShort()); w.writeShort(it.third.toShort()); w.writeInt(-1)
        repeat(6) { w.writeByte(0) }
    }
    w.writeInt(2)
    for (i in 0..1) {
        w.writeLong(100L + i); w.writeInt(if (i == 0) 300 else 400)
        repeat(11) { w.writeByte(0) }
        w.writeShort(36); w.writeInt(i); w.writeInt(i + 1); w.writeInt(if (i == 0) 500 else 0); w.writeString("road$i"); w.writeInt(-1)
    }
    repeat(6) { w.writeInt(0) }
    w.writeInt(1); w.writeString("road1")
    return Base64Utils.encodeBase64String(w.toByteArray()!!)
}
