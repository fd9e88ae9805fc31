/*
 * Hands distance, timestamp, index and location to SafetyPoint and reads nothing itself, so
 * subclasses read their own fields from the reader's current position.
 */
package com.brisavik.knsdk.safety

import com.brisavik.knsdk.common.util.IndexedIntPoint
import com.brisavik.knsdk.download2.BigEndianReader

open class SafetySectionBase : SafetyPoint {
    constructor(distance: Int, timestamp: Long, index: Int, location: IndexedIntPoint, reader: BigEndianReader) :
            super(distance, timestamp, index, location) {
    }
}
