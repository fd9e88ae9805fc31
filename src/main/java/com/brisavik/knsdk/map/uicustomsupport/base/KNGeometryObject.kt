/*
 * Turns line and fill styles into GL-ready color arrays and a dash code, and holds vertex data for
 * a drawable shape. Construction parses the hex colors once; the secondary constructor adds the
 * fill color on top of the line colors. Vertices come in through setVertexArrayWithIndices, which
 * shifts them by coordOffset into the inherited vertexBuffer. computeDistances then builds
 * cumulative path lengths from that buffer. The call order matters because distances read whatever
 * vertexBuffer holds at that moment.
 */
package com.brisavik.knsdk.map.uicustomsupport.base

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.download2.ColorParser
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import kotlin.math.sqrt

open class KNGeometryObject(val lineInfo: LineStyleInfo): KNOverlayObject() {
    /**
     * Subtracted from every coordinate in setVertexArrayWithIndices.
     */
    val coordOffset = 400000

    // RGBA order for GL; parsed colors with four components carry alpha first
    val glToColor: FloatArray

    val glToBorderColor: FloatArray

    /**
     * The when covers every DotType, so each style maps to a code from 0 to 4.
     */
    val dashType = when (lineInfo.lineDotType) {
        DotType.NORMAL_LINE -> 0
        DotType.BASE_DASH -> 1
        DotType.DOT_DASH -> 2
        DotType.LONG_DASH_DOT -> 3
        DotType.LONG_DASH_DOT_DOT -> 4
    }

    var distanceBuffer = floatArrayOf(0f)

    val refCount = AtomicInteger(1)

    init {
        val lineColorArray = ColorParser.parseHexColor(lineInfo.lineColor)
        // With no border color, glToBorderColor ends up as a one-element array rather than four
        // components.
        val borderColorArray = if (lineInfo.borderLineColor.isEmpty()) {
            FloatArray(1)
        } else {
            ColorParser.parseHexColor(lineInfo.borderLineColor)
        }
        // Reorders alpha-first input: [a, r, g, b] becomes [r, g, b, a].
        glToColor = if (lineColorArray.size > 3) {
            floatArrayOf(lineColorArray[1], lineColorArray[2], lineColorArray[3], lineColorArray[0])
        } else {
            // Three components mean no alpha was given, so the color is fully opaque.
            floatArrayOf(lineColorArray[0], lineColorArray[1], lineColorArray[2], 1f)
        }
        glToBorderColor = if (borderColorArray.size > 3) {
            floatArrayOf(borderColorArray[1], borderColorArray[2], borderColorArray[3], borderColorArray[0])
        } else if (borderColorArray.size == 3) {
            floatArrayOf(borderColorArray[0], borderColorArray[1], borderColorArray[2], 1f)
        } else {
            FloatArray(1)
        }
    }

    /**
     * Fills [distanceBuffer] with the accumulated path length at each vertex.
     */
    open fun computeDistances() {
        // With fewer than two floats, the previous distanceBuffer is kept. Vertices are read as
        // x,y pairs.
        if (this.vertexBuffer.size >= 2) {
            this.distanceBuffer = FloatArray(vertexBuffer.size / 2)
            this.distanceBuffer[0] = 0f

            for (i in 2 until vertexBuffer.size step 2) {
                // Worked example: vertices (0,0), (3,4), (3,10) give distances [0, 5, 11].
                this.distanceBuffer[i / 2] = this.distanceBuffer[i / 2 - 1] +
                        sqrt((vertexBuffer[i] - vertexBuffer[i - 2]).pow(2) + (vertexBuffer[i + 1] - vertexBuffer[i - 1]).pow(2))
            }
        }
    }

    fun getDistanceVtxKey(): Int {
        // Array hashCode is identity-based, so the key changes whenever computeDistances replaces
        // the buffer. Equal contents do not give equal keys.
        return distanceBuffer.hashCode()
    }

    val points = ArrayList<FloatPoint>()

    /**
     * The difference is truncated to Int, so points less than 1 apart in x compare as equal; for
     * example, 0.5 gives 0.
     */
    val pointXComparator = Comparator<FloatPoint> { p1, p2 -> (p1.x - p2.x).toInt() }

    val pointXComparatorCopy = Comparator<FloatPoint> { p1, p2 -> (p1.x - p2.x).toInt() }

    open fun updateInfo() { }

    lateinit var glFillColor: FloatArray

    /**
     * Delegates first so the line and border colors are set. glFillColor is only assigned here, so
     * reading it after the primary constructor throws.
     */
    constructor(fillStyleInfo: FillStyleInfo) : this(fillStyleInfo.lineStyleInfo) {
        val fillColorArray = ColorParser.parseHexColor(fillStyleInfo.fillColor)
        glFillColor = if (fillColorArray.size > 3) {
            floatArrayOf(fillColorArray[1], fillColorArray[2], fillColorArray[3], fillColorArray[0])
        } else if (fillColorArray.size == 3) {
            floatArrayOf(fillColorArray[0], fillColorArray[1], fillColorArray[2], 1f)
        } else {
            FloatArray(1)
        }
    }

    fun setVertexArrayWithIndices(
        vertices: FloatArray,
        indices: IntArray? = null,
    ) {
        // For example, an input coordinate of 400010 is stored as 10f.
        vertexBuffer = FloatArray(vertices.size).apply {
            var i = 0
            vertices.forEach { coord ->
                this[i++] = coord - coordOffset
            }
        }

        // With null indices, the existing indexBuffer is left unchanged.
        indices?.let {
            indexBuffer = it
        }
    }
}
