/*
 * Builds a map polygon for GL drawing: the outline, plus any holes given later through addHole, is
 * triangulated into vertex and index buffers, and outline edges get their own line index pairs and
 * per-segment lengths. The constructor applies styling through the property setters, copies the
 * outline and calls refresh. addHole replaces the holes and calls refresh again. Style setters
 * turn values into the inner arrays and then ask the inherited renderUpdateCommand, if set, to
 * update the renderer. Render code reads the results through the internal getters and the keys
 * written in setTriangleBuffers and updateLineLengths.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.map.knmapview.constants.KNLineDashType
import com.brisavik.knsdk.map.uicustomsupport.renewal.constants.KNMapGroundObjectConstants
import com.brisavik.knsdk.map.uicustomsupport.utils.KNPolyTriangulation
import com.brisavik.knsdk.map.uicustomsupport.utils.KNPolygonForTriangulation
import com.brisavik.knsdk.map.uicustomsupport.utils.KNPolygonSpecifiedArea
import com.brisavik.knsdk.routecolor.toColorHex

import java.util.Collections
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min

class KNMapPolygon(
    points: List<FloatPoint>,
    fillColor: Int = 0xffffff00.toInt(),
    strokeColor: Int = 0xff000000.toInt(),
    strokeWidth: Float = 2f,
    strokeDashType: KNLineDashType = KNLineDashType.KNLineDashType_Solid,
    priority: Int = 0x00
) : KNMapGroundObjectConstants(){

    /**
     * Stays -1 only until init calls updateId with the object's identity hash.
     */
    private var polygonId = -1

    // The GL data of the polygon: fill and line colours as RGBA floats, the triangle vertices and
    // the length of each outline segment.
    private var innerFillColor = FloatArray(4)
    private var innerLineColor = FloatArray(4)
    private var vertexBuffer = FloatArray(0)
    private var innerLineLengthBuffer = FloatArray(0)

    /**
     * @brief 지오메트리 객체를 구분할 수 있는 아이디
     * @return 지오메트리 객체 구분값
     */
    fun getId(): Int { return polygonId }

    var tag: Any? = null

    /**
     * @brief 겹쳤을 때 우선순위
     *
     */
    var priority = 0x00
        set(value) {
            // Clamps into 0..65535, so 70000 becomes 65535 and -5 becomes 0. The result is copied
            // into innerPriority before the render update, and the safe call does nothing while
            // renderUpdateCommand is null.
            field = when (value) {
                in 0..65535 -> value
                else -> min(65535, max(0, value))
            }
            innerPriority = field
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    /**
     * @brief 폴리곤 색상
     */

    var fillColor = 0xffffff00.toInt()
        set(value) {
            field = value
            innerFillColor = colorToFloats(value)
            renderUpdateCommand?.onUpdateRenderer(480)
        }
    internal fun getInnerFillColor(): FloatArray { return innerFillColor }

    /**
     * @brief 폴리곤 선 색상
     */

    var strokeColor = 0xff000000.toInt()
    set(value) {
        field = value
        innerLineColor = colorToFloats(value)
        renderUpdateCommand?.onUpdateRenderer(480)
    }

    internal fun getInnerLineColor(): FloatArray { return innerLineColor }

    internal fun getIndexBuffer(): IntArray { return indexBuffer }

    internal fun getVertexBuffer(): FloatArray { return vertexBuffer }

    /**
     * @brief 폴리곤 선 굵기
     */

    var strokeWidth = 2f
    set(value) {
        field = value
        renderUpdateCommand?.onUpdateRenderer(480)
    }

    /**
     * @brief 폴리곤 선 패턴 노출
     */

    var strokeDashType: KNLineDashType = KNLineDashType.KNLineDashType_Solid
        set(value) {
            field = value
            // Line lengths do not depend on the dash type, but recomputing them renews
            // innerLineLengthVtxKey, which includes it.
            updateLineLengths()
            renderUpdateCommand?.onUpdateRenderer(480)
        }
    /**
     * @brief 폴리곤 선 간격 구하기
     */

    internal val lineLengthBuffer: FloatArray
        get() = innerLineLengthBuffer

    /**
     * @brief 폴리곤 인덱스 구하기
     */

    internal val lineIndexBuffer: IntArray
    get() = lineIndices

    var isVisible = true
    set(value) {
        field = value
        innerIsVisible = value
        renderUpdateCommand?.onUpdateRenderer(480)
    }

    internal var alpha = 1.0f
        set(value) {
            field = value
            // Alpha only reaches the result through the three-component branch of colorToFloats,
            // so both colours are rebuilt whenever it changes.
            innerFillColor = colorToFloats(fillColor)
            innerLineColor = colorToFloats(strokeColor)
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    fun getMBR(): MBR {
        return when (points.isEmpty()) {
            true -> MBR(IntPoint(0, 0), IntPoint(0, 0))
            else -> {
                //점을 정렬
                Collections.sort(points, xOrder)
                var minPt = FloatPoint(points.minOf { it.x }, points.minOf { it.y })
                Collections.sort(points, xOrderAlt)
                var maxPt = FloatPoint(points.maxOf { it.x }, points.maxOf { it.y })

                // Each coordinate is shifted by 400000 and truncated to Int, so a minimum of
                // (-12.5, 30.2) becomes (399987, 400030).
                val scale2 = 400_000
                MBR(
                    IntPoint((minPt.x + scale2).toInt(), (minPt.y + scale2).toInt()),
                    IntPoint((maxPt.x + scale2).toInt(), (maxPt.y + scale2).toInt())
                )
            }
        }
    }

    /**
     * Keeps polygonId and the inherited innerId equal; vertex keys already built keep the old id
     * until they are rebuilt.
     */
    fun updateId(id: Int) {
        polygonId = id
        innerId = id
    }

    /**
     * 폴리곤의 홀(구멍) 정보 추가
     * @param holePosition: 홀의 정보 리스트
     */
    fun addHole(holePosition: List<List<FloatPoint>>) {
        // Replaces any earlier holes with deep copies of the rings, which drive the hole outline
        // indices, while refresh triangulates from the caller's list.
        holes = holePosition.mapTo(ArrayList()) { ring -> ring.mapTo(ArrayList()) { pt -> FloatPoint(pt.x, pt.y) } }
        refresh(holePosition)
    }

    fun updateLineLengths() {
        val verticeBuffer = triangulation.verticeBuffer
        // Needs at least two interleaved x,y vertices (four floats) from the raw triangulation.
        if(verticeBuffer == null || verticeBuffer.size < 4) return
        // One entry per vertex: entry 0 is 0 and entry k is the distance from vertex k-1 to vertex
        // k, so (0,0),(3,4),(3,0) gives [0, 5, 4].
        innerLineLengthBuffer = FloatArray(verticeBuffer.size shr 1)
        innerLineLengthBuffer[0] = 0f
        for (i in 2 until verticeBuffer.size step 2) {
            val x1 = verticeBuffer[i]
            val y1 = verticeBuffer[i + 1]

            val x2 = verticeBuffer[i - 2]
            val y2 = verticeBuffer[i - 1]
            innerLineLengthBuffer[(i shr 1)] = hypot(x1 - x2, y1 - y2)
        }
        // FloatArray.hashCode is identity based, so the key changes with every buffer allocated
        // here; it also carries the id and dash type.
        val vtxKey = "${innerLineLengthBuffer.hashCode()}_${polygonId}_$strokeDashType".intern()
        innerLineLengthVtxKey = vtxKey.hashCode()
    }

    private val outlinePoints = arrayListOf<FloatPoint>()
    private var holes = arrayListOf<MutableList<FloatPoint>>()
    private val holeRings = arrayListOf<List<FloatPoint>>()
    /**
     * Replaced by a fresh result on each triangulation attempt in refresh.
     */
    private var triangulation = KNPolygonSpecifiedArea()
    /**
     * Coordinate copies of the outline, matched against triangulated vertices to rebuild the
     * outline line indices.
     */
    private var pointCopies = arrayListOf<FloatPoint>()

    private fun refresh(holePositions: List<List<FloatPoint>>? = null) {
        var pdata = FloatPoint(0f ,0f)

        var vertextPos = 0
        var lineIndexSize = 0
        var vertexCount = outlinePoints.size
        // Sizes include holes: a 4-point outline and one 3-point hole give vertexCount 8, total 14
        // floats and 18 line index slots, of which 14 get filled.
        var total = vertexCount * 2
        holePositions?.forEach { holeRing ->
            vertexCount += holeRing.size + 1
            total += holeRing.size * 2
        }
        vertices = FloatArray(total)
        lineIndices = IntArray(vertexCount * 2 + 2)

        for (point in outlinePoints) {
            // Sums the outline coordinates; triangulation is skipped only when both sums equal
            // origin (0,0), as with an empty outline.
            pdata += point
            vertices[vertextPos++] = point.x
            vertices[vertextPos++] = point.y
        }

        run triangulate@ {
            if (origin.x != pdata.x || origin.y != pdata.y) {
                if (holePositions != null) {
                    // 홀을 추가하기위해 polygonsForTriangulate
                    val polygonsForTriangulate = ArrayList<KNPolygonForTriangulation>()
                    polygonsForTriangulate.add(KNPolygonForTriangulation(outlinePoints))

                    holePositions.forEach { holePosition ->
                        holeRings.add(holePosition)
                        holePosition.forEach { point ->
                            vertices[vertextPos++] = point.x
                            vertices[vertextPos++] = point.y
                        }
                        // Each hole follows the outline in the list, flagged true.
                        polygonsForTriangulate.add(KNPolygonForTriangulation(holePosition.toMutableList(), true))
                    }
                    triangulation = KNPolygonSpecifiedArea()

                    // On failure the block exits, leaving the previous buffers in place, but line
                    // lengths and the render update below still run.
                    if (!KNPolyTriangulation.triangulateEC(polygonsForTriangulate, triangulation)) {
                        return@triangulate
                    }
                } else {
                    triangulation = KNPolygonSpecifiedArea()
                    val polygonForTriangulate = KNPolygonForTriangulation(outlinePoints)

                    if (!KNPolyTriangulation.triangulateECSingle(polygonForTriangulate, triangulation)) {
                        return@triangulate
                    }
                }

                triangulation.triangles
                innerFillColor = colorToFloats(fillColor)
                innerLineColor = colorToFloats(strokeColor)

                setTriangleBuffers(triangulation.verticeBuffer!!, triangulation.indecies)

                // 외곽선 점들의 버텍스 버퍼 내 인덱스
                val reorderPoints = arrayListOf<Int>()
                // For each outline corner, finds the first vertex with exactly equal x and y in
                // the raw buffer, not the shifted copy, and uses its vertex index; with no match
                // it falls back to the corner's own position.
                pointCopies.forEachIndexed { index, n ->
                    var si = index
                    for (it in triangulation.verticeBuffer!!.indices step 2) {
                        if (n.x == triangulation.verticeBuffer!![it] && n.y ==
                                triangulation.verticeBuffer!![it + 1]) {
                            si = it / 2
                            break
                        }
                    }
                    reorderPoints.add(si)
                }

                var count = reorderPoints.size
                // Emits one index pair per edge and closes the ring, so reorderPoints [0,1,2,3]
                // yields 0,1 1,2 2,3 3,0.
                reorderPoints.forEachIndexed { ii, it ->
                    when (ii < reorderPoints.size - 1) {
                        true -> {
                            lineIndices[lineIndexSize++] = it
                            lineIndices[lineIndexSize++] = reorderPoints[ii + 1]
                        }
                        else -> {
                            lineIndices[lineIndexSize++] = it
                            lineIndices[lineIndexSize++] = reorderPoints[0]
                        }
                    }
                }

                holes.forEach { hole ->
                    val holeStart = reorderPoints.size
                    var sj = -1
                    // Hole points are walked in reverse order and matched to vertex indices the
                    // same way as the outline.
                    hole.asReversed().forEachIndexed { index, n ->
                        var jj = index
                        for (it in triangulation.verticeBuffer!!.indices step 2) {
                            if (n.x == triangulation.verticeBuffer!![it] && n.y ==
                                    triangulation.verticeBuffer!![it + 1]) {
                                jj = it / 2
                                if (sj == -1) sj = jj
                                break
                            }
                        }
                        reorderPoints.add(jj)
                    }
                    // 이번 홀에 추가된 점들만 선 인덱스로 연결
                    reorderPoints.forEachIndexed { ii, it ->
                        if (count <= ii) {
                            when (ii < reorderPoints.size - 1) {
                                true -> {
                                    lineIndices[lineIndexSize++] = it
                                    lineIndices[lineIndexSize++] = reorderPoints[ii + 1]
                                }
                                else -> {
                                    lineIndices[lineIndexSize++] = it
                                    lineIndices[lineIndexSize++] = reorderPoints[holeStart]
                                }
                            }
                        }
                    }
                    count = reorderPoints.size
                }
            }
        }
        // Runs even when triangulation was skipped or failed.
        updateLineLengths()
        renderUpdateCommand?.onUpdateRenderer(480)
    }

    // 버텍스 데이터를 기준 좌표만큼 이동시켜 버퍼에 저장
    private fun setTriangleBuffers(vertexBuffer: FloatArray, indexBuffer: IntArray?) {
        // Every float, x and y alike, is reduced by the inherited lineCapacity.
        this.vertexBuffer = FloatArray(vertexBuffer.size)
        vertexBuffer.forEachIndexed { vidx, v ->
            this.vertexBuffer[vidx]  = v - lineCapacity
        }
        // The inherited points list is rebuilt from the shifted vertices, so getMBR measures these
        // shifted coordinates.
        points.clear()
        this.vertexBuffer.indices.step(2).forEach { points.add(FloatPoint(this.vertexBuffer[it], this.vertexBuffer[it + 1])) }
        val vtxKey = "${this.vertexBuffer.hashCode()}_${polygonId}".intern()
        innerVtxKey = vtxKey.hashCode()
        // A null index buffer leaves the previous indexBuffer in place.
        indexBuffer?.let {
            this@KNMapPolygon.indexBuffer = it
        }
    }

    /**
     * Int형 컬러값을 float형 array로 변환
     * @param colorInt colorInt값
     */
    private fun colorToFloats(colorInt: Int): FloatArray { // rgba
        return parseHexColor(toColorHex(colorInt))?.let {
            when {
                // With four or more components the first one moves to the end; three get the alpha
                // property appended. Fewer give a one-element array, and a failed parse gives all
                // zeros.
                it.size > 3 -> floatArrayOf(it[1], it[2], it[3], it[0])
                it.size == 3 -> floatArrayOf(it[0], it[1], it[2], alpha)
                else -> FloatArray(1)
            }
        } ?: floatArrayOf(0f, 0f, 0f, 0f)
    }

    /**
     * Fixed reference that refresh compares the summed outline coordinates against.
     */
    private val origin: FloatPoint = FloatPoint(0f, 0f)
    private var vertices = FloatArray(1)
    private var lineIndices = IntArray(1)

    /**
     * Comes after every field declaration because Kotlin runs initializers in order: the
     * strokeDashType setter reaches triangulation through updateLineLengths.
     */
    init {
        updateId(System.identityHashCode(this))
        this.fillColor = fillColor
        this.strokeColor = strokeColor
        this.strokeWidth = strokeWidth
        this.strokeDashType = strokeDashType
        this.priority = priority
        outlinePoints.clear()
        outlinePoints.addAll(points)
        pointCopies = arrayListOf(elements = outlinePoints.map { FloatPoint(it.x, it.y) }.toTypedArray())
        vertices = FloatArray(outlinePoints.size * 2)
        lineIndices = IntArray(outlinePoints.size)
        // This first refresh passes no holes, so only the outline is triangulated.
        refresh()
    }
}
