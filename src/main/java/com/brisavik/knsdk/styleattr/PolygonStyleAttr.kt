/*
 * Polygon style with fill and border settings that derives an MD5 hex key from part of its fields
 * at construction. The key is built once from the two colors, the border switch, the width and the
 * stroke type, hashed by the private md5Hex extension and interned, so equal keys share one String
 * instance. toString renders the fields for logging.
 */
package com.brisavik.knsdk.styleattr

import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDashType
import com.brisavik.knsdk.map.knmapstyler.style.styleattr.KNDimensionType
import com.brisavik.knsdk.style.StyleAttr
import java.math.BigInteger
import java.security.MessageDigest

class PolygonStyleAttr(

    val polygonFillColor : FloatArray,
    val useBorder : Boolean,
    val borderFillColor : FloatArray,
    val borderWidthType : KNDimensionType,
    val borderWidth : Float,
    val borderStrokeType : Byte,
    val borderDashType : KNDashType

) : StyleAttr() {

    /**
     * Floats are appended in their string form with no separator, so a fill of [1,0,0,1]
     * contributes "1.00.00.01.0". borderWidthType and borderDashType are not part of the key.
     */
    private val attrUniqueKey = StringBuilder().apply {
        //attr key 에 사용할 값들만 이어 붙여줍니다.
        polygonFillColor.forEach { append(it) }
        append(useBorder)
        borderFillColor.forEach { append(it) }
        append(borderWidth)
        append(borderStrokeType)
    }.toString().md5Hex().intern()

    private val polygonFillColorByFC by lazy {
        floatArrayOf(1f, 0f, 1f, 1f)
    }

    private val borderFillColorByFC by lazy {
        floatArrayOf(0f, 1f, 1f, 1f)
    }

    override fun toString(): String {
        return "KNMapStyleAttr_Polygon(" +
                "polygonFillColor=${polygonFillColor}, " +
                "useBorder=${useBorder}, " +
                "borderFillColor=${borderFillColor}, " +
                "borderWidth=${borderWidth}, " +
                "borderStrokeType=${borderStrokeType}" +
                ")"
    }

    private fun String.md5Hex(): String {
        // Signum 1 makes BigInteger treat the 16-byte digest as positive. toString(16) drops
        // leading zero digits, so a digest starting with byte 0x0a would begin "a", and padStart
        // restores the fixed 32-character width.
        return BigInteger(1, MessageDigest.getInstance("MD5").digest(toByteArray())).toString(16)
            .padStart(32, '0')
    }

}
