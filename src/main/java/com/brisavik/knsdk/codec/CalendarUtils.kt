/*
 * Computes time differences and epoch seconds from Calendar values, as extensions plus forwarders
 * in CalendarUtils.
 */
package com.brisavik.knsdk.codec

import java.util.Calendar

fun Calendar.diffMillis(aCalendar: Calendar) = this.timeInMillis - aCalendar.timeInMillis
/**
 * The result is positive when the receiver is later, so 1500 ms becomes 1.5f.
 */
fun Calendar.diffSeconds(aCalendar: Calendar) = (this.timeInMillis - aCalendar.timeInMillis) / 1000f
/**
 * Integer division truncates toward zero, so 1999 ms gives 1.
 */
fun Calendar.toEpochSeconds() = this.timeInMillis / 1000

object CalendarUtils {
    fun diffMillis(aFrom: Calendar, aTo: Calendar) = aFrom.diffMillis(aTo)
    fun diffSeconds(aFrom: Calendar, aTo: Calendar) = aFrom.diffSeconds(aTo)
    fun toEpochSeconds(aCalendar: Calendar) = aCalendar.toEpochSeconds()
}
