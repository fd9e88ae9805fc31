/*
 * Holds one route point, with a fixed type, id and position and a mutable distance, heading and
 * speed.
 */
package com.brisavik.knsdk.route

import com.brisavik.knsdk.common.util.IntPoint

class PointInfo(
    var distance: Int,
    var heading: Int,
    var speed: Int,
    val type: Byte,
    val infoId: String,
    val pos: IntPoint
)
