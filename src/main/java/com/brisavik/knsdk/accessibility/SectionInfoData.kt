package com.brisavik.knsdk.accessibility

/** One guide point of the route in the section list: its guide code and its distance from the start. */
data class SectionInfoData(val code: Short, val distFromStart: Long)
