/*
 * Holds one route notice. code, distance and duration can change, while the id, text, level, type,
 * time window, extra info and position are fixed.
 */
package com.brisavik.knsdk.route

import com.brisavik.knsdk.common.util.IntPoint
import java.util.Calendar

class RouteNotice(
    code: Int,
    distance: Int,
    duration: Int,
    val infoId: String,
    val title: String,
    val desc: String,
    val level: Int,
    val type: Int,
    // 받기만 하고 저장하지 않는 값
    displayTime: String,
    val startTime: Calendar,
    val endTime: Calendar,
    val extraInfo: String?,
    val pos: IntPoint
) {
    var code: Int = code
    var distance: Int = distance
    var duration: Int = duration
}
