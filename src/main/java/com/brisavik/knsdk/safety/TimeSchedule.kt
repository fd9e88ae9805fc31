/*
 * Reads one time window as four bytes (start hour, start minute, end hour, end minute) followed by
 * eight day flags. SafetySectionSchedule indexes these flags by today's number.
 */
package com.brisavik.knsdk.safety

import com.brisavik.knsdk.download2.BigEndianReader

class TimeSchedule{

    val startHour: Int
    val startMinute: Int
    val endHour: Int
    val endMinute: Int
    // One flag per day from Sunday to Saturday, followed by public holidays
    val dayInfo: ArrayList<Byte>

    constructor(reader: BigEndianReader) {
        this.startHour = reader.readByte().toInt()
        this.startMinute = reader.readByte().toInt()
        this.endHour = reader.readByte().toInt()
        this.endMinute = reader.readByte().toInt()
        this.dayInfo = arrayListOf()

        // Exactly eight flags are read, so indices 0 to 7 always exist for toString and for the
        // day check.
        for (i in 0 until 8) {
            dayInfo.add(i, reader.readByte())
        }
    }

    override fun toString(): String {
        var printString = "" +
                "====> startTimeHour $startHour" +
                ", startTimeMinute $startMinute" +
                ", endTimeHour $endHour" +
                ", endTimeMinute $endMinute" +
                ", dayInfo $dayInfo" +
                "\n====> 일 ${dayInfo[0]} 월 ${dayInfo[1]} 화 ${dayInfo[2]} 수 ${dayInfo[3]} 목 ${dayInfo[4]} 금 ${dayInfo[5]} 토 ${dayInfo[6]} 공휴일 ${dayInfo[7]}"
        return printString
    }
}
