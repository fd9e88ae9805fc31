package com.brisavik.knsdk.codec

import java.util.Calendar

fun Calendar.diffMillis(aCalendar: Calendar) = this.timeInMillis - aCalendar.timeInMillis
fun Calendar.diffSeconds(aCalendar: Calendar) = (this.timeInMillis - aCalendar.timeInMillis) / 1000f
fun Calendar.toEpochSeconds() = this.timeInMillis / 1000
