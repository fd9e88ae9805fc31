/*
 * Builds a filled polygon, optionally with holes, for map drawing. The outline and any holes are
 * triangulated by KNPolyTriangulation into a KNPolygonSpecifiedArea, whose vertex and index
 * buffers go to the base class along with a fill color parsed from the style. Each input point is
 * then mapped back to its slot in the triangulated vertex buffer, giving index pairs that trace
 * the outline and each hole as closed loops. Construction through the companion factory
 * triangulates the outline and computes cumulative edge distances at once. addHole and updateInfo
 * rebuild afterwards.
 */
package com.brisavik.knsdk.map.uicustomsupport

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.download2.ColorParser
import com.brisavik.knsdk.map.uicustomsupport.base.FillStyleInfo
import com.brisavik.knsdk.map.uicustomsupport.base.KNGeometryObject
import com.brisavik.knsdk.map.uicustomsupport.utils.KNPolyTriangulation
import com.brisavik.knsdk.map.uicustomsupport.utils.KNPolygonForTriangulation
import com.brisavik.knsdk.map.uicustomsupport.utils.KNPolygonSpecifiedArea
import kotlin.math.sqrt

/**
 * Filled polygon geometry object, optionally with holes
 */
class KNMapFillPolygonObject private constructor(val styleInfo: FillStyleInfo, var positions: MutableList<FloatPoint>,  id: Int) : KNGeometryObject(styleInfo) {

    /**
     * Snapshot of the outline taken once at construction. Outline edges are built from it, so
     * later changes to positions do not move them.
     */
    private val copiedPositions = java.util.ArrayList<FloatPoint>()
    private val holes = java.util.ArrayList<MutableList<FloatPoint>>()

    /**
     * @suppress
     */
    public var holePositions = java.util.ArrayList< java.util.ArrayList<FloatPoint> >()
    /**
     * Replaced on each triangulation. Its verticeBuffer and indecies feed the base buffers, the
     * edge lookup and the distances.
     */
    var triangulationArea = KNPolygonSpecifiedArea()

    /**
     * @suppress
     */
    public val previousSum = FloatPoint(0f, 0f)
    /**
     * Interleaved x, y of the outline followed by every hole's points, rebuilt by each
     * buildPolygon.
     */
    var vertexArray = FloatArray(positions.size*2)
    /**
     * @suppress
     */
    internal var lineIndexBuffer : IntArray = IntArray(positions.size)

    /**
     * copiedPositions must be filled before buildOutline, which reads it. computeDistances then
     * needs the verticeBuffer that the build produced.
     */
    init {
        positions.forEach {
            copiedPositions.add(FloatPoint(it.x, it.y))
        }

        this.id = id
        buildOutline()
        computeDistances()
    }

    /**
     * Cumulative length along verticeBuffer in point order; for example, points (0,0), (3,4),
     * (3,10) give 0, 5, 11. Skipped with fewer than two outline points or no triangulation.
     */
    override fun computeDistances() {
        if(positions.size < 2 ||triangulationArea.verticeBuffer == null){
            return
        }

        distanceBuffer = FloatArray(triangulationArea.verticeBuffer!!.size / 2)
        distanceBuffer!![0] = 0f
        for (i in 2 until triangulationArea.verticeBuffer!!.size step 2) {
            val xDelta = triangulationArea.verticeBuffer!![i] - triangulationArea.verticeBuffer!![i - 2]
            val yDelta = triangulationArea.verticeBuffer!![i + 1] - triangulationArea.verticeBuffer!![i - 1]
            distanceBuffer!![i / 2] = distanceBuffer!![i / 2 - 1] + sqrt(xDelta * xDelta + yDelta * yDelta)
        }
    }

    /**
     * 도형에 hole 추가, 변경
     * @param holePosition 변경, 삽입시킬 hole위치 정보
     */
    public fun addHole(holePosition:  MutableList< MutableList<FloatPoint> >){
        // Deep copy, so later changes to the caller's lists do not alter holePositions.
        val holes = java.util.ArrayList< java.util.ArrayList<FloatPoint> >()

        holePosition.forEach{
            val holeCopy = java.util.ArrayList<FloatPoint>()
            it.forEach{ p: FloatPoint ->
                holeCopy.add(FloatPoint(p.x, p.y))
            }
            holes.add(holeCopy)
        }

        // Assigned before building because buildPolygon sizes each hole's edge loop from this
        // field. The caller's lists, not the copies, are then triangulated and appended to holes.
        holePositions = holes
        buildPolygon(holePosition)
        computeDistances()
    }

    /**
     * @suppress
     */
    public fun buildOutline(){
        buildPolygon(null)
    }

    val polygonFillColor: FloatArray
        get() {
            return this.glFillColor
        }

    val triangulationSize: Int
        get() {
            return indexBuffer.size
        }

    override fun updateInfo() {
        // Passing null triangulates the outline only and writes no hole edges; stored holes are passed when present.
        buildPolygon(if (holePositions.isEmpty()) null else java.util.ArrayList<MutableList<FloatPoint>>(holePositions))
    }

    private fun buildPolygon(holePositions:  MutableList< MutableList<FloatPoint> >?){
        var bufferIndex = 0
        var lineBufferIndex = 0
        var elementSum = FloatPoint(0f, 0f)
        var vertexArraySize = positions.size * 2
        var lineIndexBufferSize = positions.size
        var polygonsForTriangulation: MutableList<KNPolygonForTriangulation> = mutableListOf()

        holePositions?.forEach {
            lineIndexBufferSize += it.size
            vertexArraySize += 2*it.size
        }

        vertexArray = FloatArray(vertexArraySize)

        /*
        vertex + closer + holes + holes closer
        */
        lineIndexBufferSize = lineIndexBufferSize * 2 + 2
        // Two ints per outline and hole point plus two spare. For example, 4 outline and 3 hole
        // points give 7*2+2 = 16 slots, of which 14 get written.
        lineIndexBuffer =  IntArray(lineIndexBufferSize)

        positions.forEach {
            elementSum = elementSum.plus(it)
            vertexArray[bufferIndex++] = it.x
            vertexArray[bufferIndex++] = it.y
        }

        // When the outline's coordinate sum equals previousSum, only vertexArray is refreshed.
        // Triangulation, color and index buffers keep their earlier contents.
        if( (previousSum.x == elementSum.x && previousSum.y == elementSum.y) ){
            return
        }

        // With holes, the outline and each hole (flagged true) go to triangulateEC together;
        // without holes, triangulateECSingle handles the outline alone. A false result returns
        // before colors and buffers are set.
        holePositions?.apply{

            polygonsForTriangulation.add( KNPolygonForTriangulation(positions) )

            holePositions?.forEach {
                holes.add(it)

                it.forEach {
                    vertexArray[bufferIndex++] = it.x
                    vertexArray[bufferIndex++] = it.y
                }

                polygonsForTriangulation.add( KNPolygonForTriangulation(it, true) )
            }

            triangulationArea = KNPolygonSpecifiedArea()
            if (false == KNPolyTriangulation.triangulateEC(polygonsForTriangulation, triangulationArea)){
                return
            }

        } ?: run {
            triangulationArea = KNPolygonSpecifiedArea()
            if(false == KNPolyTriangulation.triangulateECSingle(KNPolygonForTriangulation(positions), triangulationArea)){
                return
            }
        }

        val triangles = triangulationArea.triangles

        val unparsedColor = ColorParser.parseHexColor(styleInfo.fillColor)
        // Four or more components move the first one to the end, three get an alpha of 1.0, and
        // anything else yields a one-element array.
        glFillColor = when {
            unparsedColor.size > 3 -> floatArrayOf(unparsedColor[1], unparsedColor[2], unparsedColor[3],unparsedColor[0])
            unparsedColor.size == 3 -> floatArrayOf(unparsedColor[0], unparsedColor[1], unparsedColor[2], 1.0f)
            else -> FloatArray(1)
        }

        val vertices = this.triangulationArea.verticeBuffer!!
        this.setVertexArrayWithIndices(vertices, this.triangulationArea.indecies);


        val outlineIndecies = java.util.ArrayList<Int>()

        var vertexIdx = 0
        copiedPositions.forEachIndexed { index, position ->
            vertexIdx = index

            // Largest even offset in verticeBuffer, for example 8 for size 10, or -1 when the
            // buffer is empty.
            val lastXSlot = ((0..triangulationArea.verticeBuffer!!.size - 1).step(2).findLast { true } ?: -1)

            // The scan maps the point to its vertex index in the triangulated buffer. The last
            // match wins, and with no match the point's own list index is used.
            if( lastXSlot >= 0) {
                for (k in 0..lastXSlot step 2) {
                    if (position.x == triangulationArea.verticeBuffer!![k]) {
                        if (position.y == triangulationArea.verticeBuffer!![k + 1]) {
                            vertexIdx = k / 2
                        }
                    }

                    if( k == lastXSlot )
                        break
                }
            }
            outlineIndecies.add(vertexIdx)
        }
        val outlineCount = outlineIndecies.size

        var forCount = 0
        // Closes the outline loop: indices [a, b, c, d] become edges (a,b), (b,c), (c,d), (d,a).
        outlineIndecies.forEach {
            forCount++
            if(forCount - 1 < outlineIndecies.size - 1) {
                lineIndexBuffer[lineBufferIndex++] = it
                lineIndexBuffer[lineBufferIndex++] = outlineIndecies[forCount]
            }
            else{
                lineIndexBuffer[lineBufferIndex++] = it
                lineIndexBuffer[lineBufferIndex++] = outlineIndecies[0]
            }
        }
        forCount = 0

        // Hole points are looked up the same way and appended after the outline entries. This
        // reads the field, not the parameter.
        this.holePositions.forEach {
            it.forEachIndexed { index, position ->
                vertexIdx = index

                val lastXSlot = ((0..triangulationArea.verticeBuffer!!.size - 1).step(2).findLast { true } ?: -1)

                if( lastXSlot >= 0)
                    for (k in 0..lastXSlot step 2) {
                        if (position.x == triangulationArea.verticeBuffer!![k]) {
                            if (position.y == triangulationArea.verticeBuffer!![k + 1]) {
                                vertexIdx = k / 2
                            }
                        }

                        if( k == lastXSlot )
                            break
                    }

                outlineIndecies.add(vertexIdx)
            }
        }

        if (holePositions != null) {
            // holeStart is the first entry of the current hole. For example, 4 outline entries and
            // one 3-point hole give holeStart 4 and holeEnd 7, so the edges are entries 4→5, 5→6
            // and 6→4.
            var holeStart = outlineCount
            var holeIndex = 0
            outlineIndecies.forEach {
                forCount++

                // only the hole entries, which follow the outline entries
                if( forCount - 1 >= outlineCount) {
                    // Each hole is chained as its own loop. Each entry links to the next, and the
                    // final one of a hole links back to that hole's first entry.
                    val holeEnd = holeStart + this.holePositions[holeIndex].size
                    if( forCount < holeEnd) {
                        lineIndexBuffer[lineBufferIndex++] = it
                        lineIndexBuffer[lineBufferIndex++] = outlineIndecies[forCount]
                    } else {
                        lineIndexBuffer[lineBufferIndex++] = it
                        lineIndexBuffer[lineBufferIndex++] = outlineIndecies[holeStart]
                        holeStart = holeEnd
                        holeIndex++
                    }
                }
            }
        }
    }

    internal companion object Creator{
        /**
         * The only way to build the object, since the constructor is private. Construction
         * triangulates the outline at once.
         */
        fun initKNMapFillPolygonObject(fillStyleInfo: FillStyleInfo,  positions: MutableList<FloatPoint>,  id: Int) : KNMapFillPolygonObject
        {
            return KNMapFillPolygonObject(fillStyleInfo, positions, id)
        }
    }


}
