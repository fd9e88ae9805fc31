/*
 * Extension helpers that turn a byte into a boolean and back, a boolean into an int, and a
 * yyyyMMddHHmmss server string into a Calendar.
 */
package com.brisavik.knsdk.common.category

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Byte flags as the SDK's binary formats write them: 0 is false, anything else true.
 */
fun Byte.toBoolean(): Boolean = this != 0.toByte()

/**
 * Needed because this function and the extension above would otherwise both compile to a static
 * toBoolean(byte) in the same class.
 */
@JvmName("byteToBoolean")
fun toBoolean(aValue: Byte): Boolean = aValue.toBoolean()

fun Boolean.toByte(): Byte = if (this) 1 else 0

fun Boolean.toInt(): Int = if (this) 1 else 0

/**
 * Reads a server time such as "20250814093000" (yyyyMMddHHmmss); text that does not parse gives
 * the current time.
 */
fun String.toCalendar(): Calendar = Calendar.getInstance().also { calendar ->
    runCatching { SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).parse(this) }.getOrNull()?.let { calendar.time = it }
}

/**
 * Same reason as byteToBoolean: without it this clashes with the String.toCalendar extension,
 * which has the same static signature.
 */
@JvmName("stringToCalendar")
fun toCalendar(aValue: String): Calendar = aValue.toCalendar()
