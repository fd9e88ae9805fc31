/*
 * Holds one road event's id, active period, url and mutable status; its only constructor is
 * internal and takes title and desc without keeping them.
 */
package com.brisavik.knsdk.route

import java.util.Calendar

class RoadEventInfo {
    val infoId: String
    val startTime: Calendar
    val endTime: Calendar
    val url: String

    var status: Int = 0

    internal constructor(status: Int, infoId: String, title: String, desc: String, startTime: Calendar, endTime: Calendar, url: String) {
        this.status = status
        this.infoId = infoId
        this.startTime = startTime
        this.endTime = endTime
        this.url = url
    }
}
