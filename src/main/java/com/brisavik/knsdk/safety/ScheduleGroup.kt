/*
 * Reads one group as a short value, a count byte and that many TimeSchedule records, logging each
 * one. schedules stays null when the count is zero or less.
 */
package com.brisavik.knsdk.safety

import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.download2.BigEndianReader

class ScheduleGroup {

    val value: Int
    val count: Int
    val schedules: ArrayList<TimeSchedule>?

    constructor(reader: BigEndianReader) {
        this.value = reader.readShort().toInt()
        this.count = reader.readByte().toInt()

        if (this.count > 0) {
            val tempList = ArrayList<TimeSchedule>()
            for (j in 0 until this.count) {
                val schedule = TimeSchedule(reader)
                KNLog(schedule.toString())
                tempList.add(schedule)
            }
            schedules = tempList
        } else {
            schedules = null
        }
    }
}
