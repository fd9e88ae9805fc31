/*
 * Holds the drawing state of one map ground object: id, priority, visibility, a point list, and
 * the index, point, color and offset buffers, plus vertex keys that stay -1 until set. Objects
 * sort by innerPriority through compareTo. The companion turns hex color strings into float arrays
 * in the range 0..1.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal.constants

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.map.uicustomsupport.idl.KNMapGroundObject

open class KNMapGroundObjectConstants: KNMapGroundObject, Comparable<KNMapGroundObject> {
    val lineCapacity: Int = 400000

    internal var innerId: Int = 0
    internal var innerPriority: Int = 0
    internal var innerIsVisible: Boolean = true
    internal var immutable: Boolean = false
    internal var renderUpdateCommand: RenderUpdateListener? = null

    val points: ArrayList<FloatPoint> = ArrayList<FloatPoint>()

    var indexBuffer: IntArray = IntArray(1)
    var pointBuffer: FloatArray? = null
    var extraBuffer: FloatArray? = null
    var colorBuffer: FloatArray = FloatArray(1)
    var offsetBuffer: FloatArray = FloatArray(1)
    internal var innerVtxKey: Int = -1
    internal var innerLineLengthVtxKey: Int = -1

    /**
     * Sorts ascending by innerPriority; other is cast, so a KNMapGroundObject of another class
     * throws ClassCastException.
     */
    override fun compareTo(other: KNMapGroundObject): Int = innerPriority.compareTo((other as KNMapGroundObjectConstants).innerPriority)

    /**
     * The x difference is truncated to Int, so points less than 1 apart in x compare as equal: 2.9
     * against 2.1 gives 0.
     */
    internal val xOrder: Comparator<FloatPoint> = Comparator { first, second -> (first.x - second.x).toInt() }
    internal val xOrderAlt: Comparator<FloatPoint> = Comparator { first, second -> (first.x - second.x).toInt() }

    companion object {
        // 16진수 색상 코드("#RRGGBB" / "#AARRGGBB")를 0..1 범위 값 배열로 변환
        @JvmStatic
        fun parseHexColor(code: String): FloatArray? {
            val value: String = if (code.contains("#")) {
                code.replace("#", "")
            } else {
                code
            }

            // Fewer than two hex digits, an odd count or more than eight left after removing '#' gives null.
            if (value.length < 2 || value.length % 2 != 0 || value.length > 8) {
                return null
            }

            // Only an 8-digit value gets a 4-slot array, with its first pair in slot 0, so
            // "#80FF0000" gives [0.502, 1, 0, 0]; two or four digits still get 3 slots, and the
            // unfilled slots stay 0.
            val argbToCheck: String = if (value.length > 6 && value.length % 2 == 0) {
                value.substring(0, 2)
            } else {
                "0"
            }

            val result = FloatArray(if (argbToCheck.equals("0", true)) 3 else 4)
            var resultIndex = 0
            for (i in 0..value.length - 1 step 2) {
                result[resultIndex++] = Integer.parseInt(value[i].toString() + value[i + 1].toString(), 16) / 255f
            }

            return result
        }
    }

}
