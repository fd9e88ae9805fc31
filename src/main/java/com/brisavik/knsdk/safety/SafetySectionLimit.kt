/*
 * Reads a single short limit right after the fields that SafetySectionBase passes on, then logs it
 * with the index and location.
 */
package com.brisavik.knsdk.safety

import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.common.util.IndexedIntPoint
import com.brisavik.knsdk.download2.BigEndianReader

class SafetySectionLimit : SafetySectionBase {

    val limit: Int

    constructor(
      distance: Int,
      timestamp: Long,
      index: Int,
      location: IndexedIntPoint,
      reader: BigEndianReader
    ) : super(distance, timestamp, index, location, reader) {
        val limit = reader.readShort()
        this.limit = limit.toInt()

        // The log shows index under the Code label and location.idx under angle.
        KNLog("==> 안전운행 Type5 : Code = ${this.index}, angle = ${this.location.idx}, pos = (${this.location.pos.x}, ${this.location.pos.y}), limit = %$limit")
    }

    override val type: Int
        get() = 5
}
