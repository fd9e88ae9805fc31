/*
 * Serializes a safety section: its group, the time it was caught, an optional route checkpoint
 * marker and a safety id. serialize and deSerialize share one fixed field order.
 */
package com.brisavik.knsdk.safety

import com.brisavik.knsdk.common.category.toBoolean
import com.brisavik.knsdk.common.protocol.KNSerializable
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.BinaryWriter
import com.brisavik.knsdk.download2.IntSection
import com.brisavik.knsdk.route.RouteCheckpoint
import java.util.Calendar

internal class SafetySection(var sectionSafety: SafetySectionGroup, var caughtTime: Calendar, var marker: RouteCheckpoint?, var safetyId : Int) : KNSerializable {
    override fun deSerialize(aBr: BigEndianReader): Boolean {
        if (this.sectionSafety == null) {
            this.sectionSafety = SafetySectionGroup()
        }

        this.sectionSafety.deSerialize(aBr)
        if (this.caughtTime == null) {
            this.caughtTime = Calendar.getInstance()
        }

        this.caughtTime.timeInMillis = aBr.readLong()
        if (aBr.readByte().toBoolean()) {
            // A placeholder checkpoint of -1 values is created only when the flag is set, then
            // filled by its own deSerialize. A failure there returns false with the marker already
            // replaced.
            this.marker = RouteCheckpoint(-1, -1, IntPoint(-1, -1), IntSection(-1, -1), IntSection(-1, -1), -1, -1, -1, null, null)
            if (!this.marker!!.deSerialize(aBr)) {
                return false
            }
        }

        this.safetyId = aBr.readInt()

        return true
    }

    override fun serialize(aBw: BinaryWriter) {
        this.sectionSafety.serialize(aBw)
        aBw.writeLong(this.caughtTime.timeInMillis)
        // The presence flag lets deSerialize tell whether a marker follows.
        aBw.writeBoolean(this.marker !== null)
        if (marker !== null) {
            marker!!.serialize(aBw)
        }
        aBw.writeInt(this.safetyId)
    }
}
