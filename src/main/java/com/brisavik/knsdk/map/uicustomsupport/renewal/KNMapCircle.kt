/*
 * Represents a circle on the map as a ground object. Changing the radius or center rebuilds the
 * geometry: a closed ring of points is triangulated as a polygon, and the vertex, triangle-index,
 * outline-index and segment-length arrays are stored in inherited buffers. The color, width, dash
 * and visibility setters only refresh their own buffer or flag, and every setter then calls
 * onUpdateRenderer(480) if a render command is attached. The center setter also installs a
 * listener on the given point, so editing that point's x or y in place rebuilds the circle too.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.PointPropertiesListener
import com.brisavik.knsdk.map.knmapview.constants.KNLineDashType
import com.brisavik.knsdk.map.uicustomsupport.renewal.constants.KNMapGroundObjectConstants
import com.brisavik.knsdk.map.uicustomsupport.utils.KNPolyTriangulation
import com.brisavik.knsdk.map.uicustomsupport.utils.KNPolygonForTriangulation
import com.brisavik.knsdk.map.uicustomsupport.utils.KNPolygonSpecifiedArea
import com.brisavik.knsdk.routecolor.toColorHex

import java.util.Collections

/**
 * 지도 위에 원(Circle)을 표시하기 위해 사용.
 */
class KNMapCircle
/**
 * 원의 초기 속성값을 지정해서 초기화 한다.
 *
 * @param center   원의 중심 좌표를 지정한다.
 * @param radius   원의 반경을 지정한다.
 * @param fillColor    원의 채우기 색상을 지정한다. 기본값은 불투명한 노란색이다.
 * @param strokeColor  원의 외곽선 색상을 지정한다. 기본값은 불투명한 검은색이다.
 * @param strokeWidth  원의 외곽선 두께를 지정한다. 기본값은 2이다.
 * @param strokeDashType 원의 외곽선 Dash 타입을 지정한다. 기본값은 실선이다.
 * @param priority 우선순위. 0 - 65535 값; 기본값 0.
 */(
        center: FloatPoint,
        radius: Float,
        fillColor: Int = -256,
        strokeColor: Int = -16777216,
        strokeWidth: Float = 2f,
        strokeDashType: KNLineDashType = KNLineDashType.KNLineDashType_Solid,
        priority: Int = 0
) : KNMapGroundObjectConstants() {

    /**
     * 원의 반경.
     */
    var radius: Float = 0f
        set(value) {
            field = value
            rebuildGeometry()
        }

    /**
     * 우선순위. 0 - 65535 범위로 제한된다.
     */
    var priority: Int = 0
        set(value) {
            // Out-of-range values are clamped rather than rejected; for example 70000 becomes
            // 65535 and -5 becomes 0, and the same value is mirrored into innerPriority.
            var newPriority = value
            if (newPriority < 0 || newPriority >= 65536) {
                newPriority = Math.min(65535, Math.max(0, newPriority))
            }
            field = newPriority
            innerPriority = newPriority

            if (renderUpdateCommand != null) renderUpdateCommand!!.onUpdateRenderer(480)
        }

    /**
     * 원의 중심 좌표. 좌표 값이 바뀌면 원을 다시 계산한다.
     */
    var center: FloatPoint = FloatPoint(0f, 0f)
        set(value) {
            field = value

            // Assigning a listener to the point replaces any listener it already had, so a
            // FloatPoint shared by two circles only rebuilds the circle that was given it last.
            value.pointPropertiesListener = (object : PointPropertiesListener<Float> {
                override fun updateX(x: Float) {
                    rebuildGeometry()
                }

                override fun updateY(y: Float) {
                    rebuildGeometry()
                }
            })

            rebuildGeometry()
        }

    /**
     * 원의 채우기 색상. 0 이면 채우지 않는다.
     */
    var fillColor: Int = -256
        set(value) {
            field = value
            // A zero color clears the fill buffer, but a later rebuild that triangulates assigns
            // extraBuffer again from fillColor.
            if (value == 0) {
                extraBuffer = null
            } else {
                extraBuffer = colorToFloatArray(value)
            }

            if (renderUpdateCommand != null) renderUpdateCommand!!.onUpdateRenderer(480)
        }

    /**
     * 원의 외곽선 색상.
     */
    var strokeColor: Int = -16777216
        set(value) {
            field = value
            pointBuffer = colorToFloatArray(value)

            if (renderUpdateCommand != null) renderUpdateCommand!!.onUpdateRenderer(480)
        }

    /**
     * 원의 외곽선 두께.
     */
    var strokeWidth: Float = 2f
        set(value) {
            field = value

            if (renderUpdateCommand != null) renderUpdateCommand!!.onUpdateRenderer(480)
        }

    /**
     * 원의 Stroke Dash 타입.
     */
    var strokeDashType: KNLineDashType = KNLineDashType.KNLineDashType_Solid
        set(value) {
            field = value

            // The line-length key includes strokeDashType, so it is recomputed here to give the
            // new dash type a new key.
            updateLineLengths()
            if (renderUpdateCommand != null) renderUpdateCommand!!.onUpdateRenderer(480)
        }

    /**
     * 원의 보임 여부.
     */
    var isVisible: Boolean = true
        set(value) {
            field = value
            innerIsVisible = value

            if (renderUpdateCommand != null) renderUpdateCommand!!.onUpdateRenderer(480)
        }

    // Holds the result of the last successful triangulation, which updateLineLengths reads even
    // when a rebuild skips triangulation.
    private var specifiedArea = KNPolygonSpecifiedArea()

    /**
     * 원을 구성하는 좌표의 수. 기본값은 60.
     */
    internal var circlePointCount: Int = 60

    // The ring of generated points, in angular order, that is triangulated and used to build the
    // outline indices.
    private val circlePoints = ArrayList<FloatPoint>()
    private val pointSum = FloatPoint(0f, 0f)
    private var polygonVertices = floatArrayOf(1f)
    private var lineIndices = intArrayOf(1)

    var id: Int = -1
        private set(value) {
            field = value
            innerId = value
        }

    var tag: Int = Int.MIN_VALUE

    init {
        // The id is set first because its setter mirrors it to innerId, and the vertex and
        // line-length keys built during the rebuilds below include it.
        id = System.identityHashCode(this)

        // Center is assigned while radius is still 0, so this first rebuild only notifies the
        // renderer; the radius assignment on the next line builds the actual geometry.
        this.center = center
        this.radius = radius
        this.fillColor = fillColor
        this.strokeWidth = strokeWidth
        this.strokeColor = strokeColor
        this.strokeDashType = strokeDashType
        this.priority = priority
        rebuildGeometry()
    }

    /**
     * 원을 구성하는 좌표의 수를 함께 지정해서 초기화 한다.
     *
     * @param circlePointCount 원을 구성하는 좌표의 수. 기본값은 60.
     */
    constructor(
            center: FloatPoint,
            radius: Float,
            fillColor: Int = -256,
            strokeColor: Int = -16777216,
            strokeWidth: Float = 2f,
            strokeDashType: KNLineDashType = KNLineDashType.KNLineDashType_Solid,
            priority: Int = 0,
            circlePointCount: Int = 60
    ) : this(center, radius, fillColor, strokeColor, strokeWidth, strokeDashType, priority) {
        // The primary constructor has already built the geometry with the old count, so it is
        // rebuilt here with the given count.
        this.circlePointCount = circlePointCount

        rebuildGeometry()
    }

    fun getMBR(): MBR {
        // An empty point list gives a zero-sized box at the origin.
        if (points.isEmpty()) return MBR(IntPoint(0, 0), IntPoint(0, 0))

        // Both sorts reorder the inherited points list in place, so its order after this call is
        // not the ring order.
        Collections.sort(points, xOrder)
        val min = points.firstOrNull()
                ?: FloatPoint(0f, 0f)

        Collections.sort(points, xOrderAlt)
        val max = points.lastOrNull()
                ?: FloatPoint(0f, 0f)

        val minY = points.fold(Float.MAX_VALUE) { acc, p -> Math.min(acc, p.y) }
        val maxY = points.fold(-Float.MAX_VALUE) { acc, p -> Math.max(acc, p.y) }

        // Each bound is shifted by 400000 and truncated toward zero; for example an x of -12.7
        // becomes 399987.
        return MBR(
                IntPoint(min.x.plus(400000f).toInt(),
                        minY.plus(400000f).toInt()
                ),
                IntPoint(max.x.plus(400000f).toInt(),
                        maxY.plus(400000f).toInt()
                )
        )
    }

    fun setVertexBuffers(vertexes: FloatArray, indexes: IntArray?) {

        // The input is copied into a new array, and the key below is built from that array's
        // identity hash, so each call produces a new innerVtxKey even for equal contents.
        val floatArray = FloatArray(vertexes.size)

        var count = 0
        for (`val` in vertexes) {
            floatArray[count] = `val`
            count++
        }

        colorBuffer = floatArray

        innerVtxKey = (colorBuffer.hashCode().toString() + "_" + id).intern().hashCode()

        // A null index array leaves the previous index buffer in place.
        if (indexes != null) indexBuffer = indexes
    }

    /**
     * 반경이 지정된 경우 원의 좌표와 버퍼를 다시 계산한다.
     */
    private fun rebuildGeometry() {
        // With a radius of zero or less, no buffers change and only the renderer is notified.
        if (radius > 0) {
            points.clear()
            circlePoints.clear()
            // Only the first two entries are set here; when triangulation runs, setVertexBuffers
            // replaces this array with the triangulated vertices.
            colorBuffer = FloatArray(circlePointCount * 2)

            colorBuffer[0] = (center.x - lineCapacity).toFloat()
            colorBuffer[1] = (center.y - lineCapacity).toFloat()

            for (i in 0 until circlePointCount - 1) {
                // The angle step divides by count - 2 while i stops at count - 2, so the last
                // point lands back at angle 2π. With 60 points, i runs 0..58, giving 59 points
                // whose first and last coincide.
                val th = i.toFloat() / (circlePointCount - 2) * 2.0 * Math.PI

                val tmpX = Math.cos(th) * radius + (center.x - lineCapacity)
                val tmpY = Math.sin(th) * radius + (center.y - lineCapacity)

                points.add(FloatPoint(tmpX.toFloat(), tmpY.toFloat()))
                circlePoints.add(FloatPoint(tmpX.toFloat(), tmpY.toFloat()))
            }

            var pointSum = FloatPoint(0F, 0F)

            val vertexSize = circlePoints.size * 2
            val indexSize = circlePoints.size
            polygonVertices = FloatArray(vertexSize)
            // Two entries per ring point plus two spare; with 59 points that is 120 slots, of
            // which the pairing loop below fills 118 and the last two stay 0.
            lineIndices = IntArray(indexSize * 2 + 2)
            var count = 0
            for (point in circlePoints) {
                pointSum = pointSum + point

                polygonVertices[count] = point.x
                polygonVertices[count + 1] = point.y

                count += 2
            }

            // Triangulation runs only when the summed coordinates differ from the pointSum field;
            // a ring whose points sum to exactly (0, 0) keeps the previous triangulation and
            // outline indices.
            if (this.pointSum.x != pointSum.x || this.pointSum.y != pointSum.y) {
                //as Polygon....
                specifiedArea = KNPolygonSpecifiedArea()
                val polygonForTriangulation = KNPolygonForTriangulation(circlePoints)
                val isSimplePolygon = KNPolyTriangulation.triangulateECSingle(polygonForTriangulation, specifiedArea)

                // When triangulation returns false, no fill, stroke or vertex data is written, and
                // lineIndices stays all zeros from its allocation above.
                if (isSimplePolygon) {
                    val triangles = specifiedArea.triangles

                    extraBuffer = colorToFloatArray(fillColor)
                    pointBuffer = colorToFloatArray(strokeColor)
                    // The vertex buffer must be non-null whenever triangulation returns true, or
                    // the !! throws.
                    setVertexBuffers(specifiedArea.verticeBuffer!!, specifiedArea.indecies)

                    val tmpList = ArrayList<Int>()
                    //find index...
                    val step1List = ArrayList(circlePoints)

                    // Each ring point is mapped to the index of a triangulated vertex with exactly
                    // equal x and y. If nothing matches, its ring position is used; because the
                    // search never stops early, the highest matching index wins.
                    for ((stepIndex, it) in step1List.withIndex()) {
                        var searchLineIndex = stepIndex

                        val verticeBox = specifiedArea.verticeBuffer
                        val lastIndex = verticeBox!!.size - 1
                        // The last index is rounded down to an even x position; for a 10-float
                        // buffer, 9 becomes 8, so the search reads x at 8 and y at 9.
                        val lastStateIndex = if (lastIndex <= 0) lastIndex else lastIndex - lastIndex % 2

                        if (0 <= lastStateIndex)
                            for (sub in 0..lastStateIndex step 2)
                                if (it.x == verticeBox[sub] && it.y == verticeBox[sub + 1])
                                    searchLineIndex = sub / 2 //2개로 나눠주면..... vertice 2개씩 이었으니까
                        tmpList.add(searchLineIndex)
                    }

                    // Consecutive ring indices are written as pairs (i, i+1), and the final pair
                    // joins the last point back to the first, closing the outline.
                    var lineIndicesCount = 0
                    for ((_index, indice) in tmpList.withIndex()) {
                        if (_index < tmpList.size - 1) {
                            lineIndices[lineIndicesCount++] = indice
                            lineIndices[lineIndicesCount++] = tmpList[_index + 1]
                        } else {
                            lineIndices[lineIndicesCount++] = indice
                            lineIndices[lineIndicesCount++] = tmpList[0]
                        }
                    }
                }
            }

            // Runs on every positive-radius rebuild, using whichever triangulation specifiedArea
            // currently holds.
            updateLineLengths()
        }

        // The renderer is notified even when the radius is not positive and nothing was rebuilt.
        if (renderUpdateCommand != null) renderUpdateCommand!!.onUpdateRenderer(480)
    }

    internal fun getIndexBuffer(): IntArray {
        return super.indexBuffer
    }

    internal val innerFillColor: FloatArray?
        get() = extraBuffer


    internal val innerLineColor: FloatArray?
        get() = pointBuffer

    // Inherited buffers are exposed under other names here: offsetBuffer holds segment lengths,
    // colorBuffer holds vertex coordinates, extraBuffer holds the fill color and pointBuffer holds
    // the stroke color.
    internal val lineLengthBuffer: FloatArray
        get() = offsetBuffer

    internal val lineIndexBuffer: IntArray
        get() = lineIndices

    internal val vertexBuffer: FloatArray
        get() = colorBuffer

    private fun updateLineLengths() {
        val verticeBuffer = specifiedArea.verticeBuffer

        // At least two vertices (four floats) are needed to form a segment; otherwise the previous
        // lengths and key are kept.
        if (verticeBuffer == null || verticeBuffer.size < 4) return

        // Entry k is the length of the segment from vertex k-1 to vertex k, not a running total.
        // For vertices (0,0), (3,4) and (3,10), the result is [0, 5, 6].
        val tmpLineLength = FloatArray(verticeBuffer.size shr 1)
        tmpLineLength[0] = 0f

        for (index in 2..verticeBuffer.size - 1 step 2) {
            val px = verticeBuffer.get(index)
            val py = verticeBuffer.get(index + 1)
            val prePointX = verticeBuffer.get(index - 2)
            val prePointY = verticeBuffer.get(index - 1)

            val distance = Math.hypot((px - prePointX).toDouble(), (py - prePointY).toDouble()).toFloat()
            tmpLineLength[(index shr 1)] = distance
        }

        offsetBuffer = tmpLineLength
        innerLineLengthVtxKey = (offsetBuffer.hashCode().toString() + "_" + id + "_" + strokeDashType).intern().hashCode()
    }

    fun colorToFloatArray(colorValue: Int): FloatArray {
        // A four-component parse result is rotated so that its first component moves to the end. A
        // three-component result gets 1 appended as the fourth value, any other size gives a
        // single zero, and a null parse gives four zeros.
        val floatRGBA = parseHexColor(toColorHex(colorValue))
        if (null != floatRGBA) {
            if (floatRGBA.size > 3)
                return floatArrayOf(floatRGBA[1], floatRGBA[2], floatRGBA[3], floatRGBA[0])
            if (floatRGBA.size == 3)
                return floatArrayOf(floatRGBA[0], floatRGBA[1], floatRGBA[2], 1f)
            return FloatArray(1)
        }
        return floatArrayOf(0f, 0f, 0f, 0f)
    }
}
