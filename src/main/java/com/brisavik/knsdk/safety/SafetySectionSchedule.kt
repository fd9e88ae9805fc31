/*
 * Reads a default value and a list of ScheduleGroup entries, then resolveValue picks the value
 * that applies right now. resolveValue starts from the default and checks every TimeSchedule of
 * every group. Each time today's day flag is 1 and the current HHmm time falls in the window, that
 * group's value replaces the result, so a later match overrides an earlier one.
 */
package com.brisavik.knsdk.safety

import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.util.IndexedIntPoint
import com.brisavik.knsdk.download2.BigEndianReader
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class SafetySectionSchedule : SafetyPoint {

    val defaultValue: Int
    val entryCount: Int
    /**
     * Null when the count read is zero or less, and resolveValue then returns defaultValue.
     */
    val entries: ArrayList<ScheduleGroup>?
    val stream: BigEndianReader

    constructor(distance: Int, timestamp: Long, index: Int, location: IndexedIntPoint, stream: BigEndianReader) :
            super(distance, timestamp, index, location) {
        // The constructor reads the default short, then the count byte, then each group, so the
        // stream must be positioned at the default.
        this.stream = stream

        this.defaultValue = stream.readShort().toInt()
        this.entryCount = stream.readByte().toInt()

        if (this.entryCount > 0) {
            val tempList = ArrayList<ScheduleGroup>()
            for (k in 0 until this.entryCount) {
                val entry = ScheduleGroup(stream)
                tempList.add(entry)
            }
            entries = tempList
        } else {
            entries = null
        }
    }

    fun resolveValue(): Int {
        var value = this.defaultValue

        entries?.let {
            if (entryCount > 0) {
                for (i in 0 until entryCount) {
                    val group = it[i]
                    for (j in 0 until group.count) {
                        val timeSchedule = group.schedules?.get(j)

                        if (timeSchedule != null) {
                            // Times are compared as HHmm numbers
                            val startTime = timeSchedule.startHour * 100 + timeSchedule.startMinute
                            val endTime = timeSchedule.endHour * 100 + timeSchedule.endMinute

                            // Throws if there is no configuration. The day (0 Sunday to 6
                            // Saturday, 7 a holiday) indexes dayInfo.
                            val today = KNSDK.configuration?.getDayOfWeekOrHoliday()
                            // The current time is formatted as HHmm in the default locale: 09:05
                            // becomes "0905", which gives 905.
                            val d: Date = Calendar.getInstance().time
                            val dateFormat = SimpleDateFormat("HHmm", Locale.getDefault())
                            val nowTimeStr: String = dateFormat.format(d)
                            val nowTime = nowTimeStr.toInt()
                            KNLog("현재 시간 - $nowTime, 규제시간 $startTime ~ $endTime")

                            if (timeSchedule.dayInfo[today!!].toInt() == 1) {
                                KNLog("요일 조건 매칭")
                                // The window includes its start but not its end. For 0700 to 0900,
                                // the time 0859 matches but 0900 does not, and a window whose
                                // start exceeds its end matches no time.
                                if (startTime <= nowTime && nowTime < endTime) {
                                    KNLog("시간 조건 매칭")
                                    value = group.value
                                } else {
                                    KNLog("시간 조건 실패")
                                }
                            } else {
                                KNLog("요일 조건 매칭, 현재요일($today) != ${timeSchedule.dayInfo[today]}")
                            }
                        }
                    }
                }
            }
        }

        return value
    }

    override val type: Int
        get() = 6
}
