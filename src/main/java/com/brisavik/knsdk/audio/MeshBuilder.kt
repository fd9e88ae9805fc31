/*
 * Turns map line, polygon and building objects into packed byte arrays of vertex floats and 16-bit
 * index lists, split into sub-layers so that no sub-layer holds more than 65535 vertices. Each
 * build method runs two passes. The first walks the input and records batch boundaries and buffer
 * sizes. The second fills native-order ByteBuffers for each batch and rebases every object's local
 * indices by a running vertex offset, idx. The shared instance is picked once from
 * GlEsVersion.glEsLevel, and its mode field decides whether the line and polygon builders also
 * collect polylineVtx point lists, while heightLimit, supplied by the subclass, splits buildings
 * into two groups.
 */
package com.brisavik.knsdk.audio

import com.brisavik.knsdk.animation2.GlEsVersion
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.mapgeometry.BuildingObject
import com.brisavik.knsdk.mapgeometry.PolygonObject
import com.brisavik.knsdk.mapgeometry.PolylineObject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.hypot

internal abstract class MeshBuilder {

    companion object MeshBuilderProvider {
        /**
         * Chosen once, when the companion initialises. GL ES level 30 or 31 gives an AdaptiveScale
         * with mode 30, and any other level gives a FixedRateScale with mode 20.
         */
        val instance: MeshBuilder =
            when (GlEsVersion.glEsLevel) {
                30, 31 ->
                    AdaptiveScale()
                        .apply {
                            this.mode = 30
                        }
                else ->
                    FixedRateScale()
                        .apply {
                            this.mode = 20
                        }
            }

        fun get() = instance
    }

    /**
     * Only ever compared against 20. Any other value makes buildLineMesh and buildPolygonMesh also
     * fill polylineVtx lists. The companion sets it right after construction, so a builder created
     * elsewhere keeps 0 and takes the collecting path.
     */
    var mode = 0

    /**
     * Threshold for buildBuildingMesh. A building whose low 8 height bits exceed it joins the
     * active group, and its roof indices are then written too.
     */
    abstract val heightLimit: Float

    /**
     * Packs polylines whose points are flat x,y float pairs. Each batch yields one LineSubLayer
     * holding 8 bytes of x,y per vertex, 4 bytes of running length per vertex, and two shorts per
     * segment, with indices counted from the batch's first vertex. Lines with null points add
     * nothing and get no separator.
     */
    fun buildLineMesh(lineList: List<PolylineObject>): LineMesh {
        val lineBatchList = mutableListOf<LineBatch>()
        var vertexCount = 0
        var endIndex = 0

        // split into batches whose vertex indices fit in 16 bits
        lineList.forEachIndexed { i, lo ->
            endIndex = i + 1

            lo.points?.let { p ->
                val lineVertexCount = p.size shr 1
                // A line that would push the batch past 65535 vertices closes the batch at index
                // i, exclusive, and starts the next batch with its own count. Example: lines of
                // 60000 and then 10000 vertices give a batch ending at 1 with 60000 vertices, then
                // a batch of 10000.
                if (vertexCount + lineVertexCount > 65535) {
                    lineBatchList.add(LineBatch(endIndex - 1, vertexCount))
                    vertexCount = lineVertexCount
                } else {
                    vertexCount += lineVertexCount
                }
            }
        }

        // The remaining lines form the last batch, which ends at the list size.
        if (vertexCount != 0) {
            lineBatchList.add(LineBatch(lineList.size, vertexCount))
        }

        val lineSubLayerList = mutableListOf<LineMesh.LineSubLayer>()

        endIndex = 0
        lineBatchList.forEach { batch ->
            val llBuffer = ByteBuffer.allocate(batch.vertexCount shl 2).order(ByteOrder.nativeOrder())
            val vBuffer = ByteBuffer.allocate(batch.vertexCount shl 3).order(ByteOrder.nativeOrder())
            // A line of n vertices has n-1 segments of two shorts, 4 bytes each, so the size is
            // (vertices minus non-null lines) times 4. Example: lines of 3 and 2 vertices give
            // (5-2)*4 = 12 bytes.
            val iBuffer = ByteBuffer.allocate((batch.vertexCount - (endIndex until batch.endIndex).count { lineList[it].points != null }) shl 2)
                .order(ByteOrder.nativeOrder())

            // Index of the current line's first vertex within the batch. It is advanced past each
            // line so the next line's segment indices continue from there.
            var idx = 0
            val polylineVtx = mutableListOf<FloatPoint>()
            for (i in endIndex until batch.endIndex) {
                val line = lineList[i]
                line.points?.let { vtx ->
                    var ll = 0f
                    var lastX = 0f
                    var lastY = 0f
                    for (v in 0 until vtx.size step 2) {
                        val currentX = vtx[v]
                        val currentY = vtx[v + 1]

                        if (v > 0) {
                            ll += hypot(currentX - lastX, currentY - lastY).toFloat()
                        }
                        lastX = currentX
                        lastY = currentY

                        // Points are collected only outside mode 20 and are shifted by 400000 on
                        // both axes, while vBuffer keeps the raw coordinates.
                        if (mode != 20) {
                            polylineVtx.add(FloatPoint(currentX + 400000f, currentY + 400000f))
                        }

                        vBuffer.putFloat(currentX)
                        vBuffer.putFloat(currentY)
                        llBuffer.putFloat(ll)
                    }

                    val maxIdx = ((vtx.size shr 1) - 1)
                    // Segments join consecutive vertices. A line of 3 vertices starting at idx 0
                    // writes (0,1) and (1,2), leaving idx at 2.
                    for (k in 0 until maxIdx) {
                        iBuffer.putShort(idx++.toShort())
                        iBuffer.putShort(idx.toShort())
                    }
                } ?: continue

                // After each non-null line a default FloatPoint() is appended, separating lines
                // within polylineVtx.
                if (mode != 20) {
                    polylineVtx.add(FloatPoint())
                }
                // Steps from the line's last vertex to the next line's first. A one-point line
                // writes no segment but still takes one index.
                idx++
            }

            // array() returns each buffer's whole backing array, so its length is the size
            // allocated above.
            lineSubLayerList.add(
                LineMesh.LineSubLayer(
                    vBuffer.array(),
                    llBuffer.array(),
                    iBuffer.array(),
                    polylineVtx
                )
            )

            // The next batch starts reading the input where this batch ended.
            endIndex = batch.endIndex
        }

        return LineMesh(lineSubLayerList)
    }

    /**
     * Packs polygons given as x,y vertex pairs, with triangulation runs (mode 4 list, 5 strip, 6
     * fan) and an outline index list. Each batch yields one PolygonSubLayer: 8 bytes of x,y and 4
     * bytes of running edge length per vertex, plane indices expanded to plain triangles, and
     * outline indices, all rebased to the batch.
     */
    fun buildPolygonMesh(customObjList: List<PolygonObject>): PolygonMesh {
        val cMeshBatchList = mutableListOf<PolygonBatch>()
        var vertexCount = 0
        var planeIdxCount = 0
        var lineIdxCount = 0
        var endIndex = 0

        // split into batches whose vertex indices fit in 16 bits
        customObjList.forEachIndexed { i, co ->
            endIndex = i + 1

            co.vertices?.let {
                val newVertexCount = vertexCount + (it.size shr 1)

                var newPlaneIdxCount = planeIdxCount
                co.triangulations?.forEach { t ->
                    newPlaneIdxCount += if (t.mode == 4) {
                        t.idxArr.size
                    } else {
                        3 * (t.idxArr.size - 2)
                    }
                }

                val newLineIdxCount = lineIdxCount + (co.indices?.size ?: 0)

                // Overflow closes the batch before object i. Each count then restarts with only
                // this object's share, taken as the difference between the new and old totals.
                if (newVertexCount > 65535) {
                    val batch = PolygonBatch(endIndex - 1, vertexCount, planeIdxCount, lineIdxCount)
                    cMeshBatchList.add(batch)

                    vertexCount = newVertexCount - vertexCount
                    planeIdxCount = newPlaneIdxCount - planeIdxCount
                    lineIdxCount = newLineIdxCount - lineIdxCount
                } else {
                    vertexCount = newVertexCount
                    planeIdxCount = newPlaneIdxCount
                    lineIdxCount = newLineIdxCount
                }
            }
        }

        if (vertexCount != 0) {
            cMeshBatchList.add(
                PolygonBatch(
                    customObjList.size,
                    vertexCount,
                    planeIdxCount,
                    lineIdxCount
                )
            )
        }

        val cMeshLayerList = mutableListOf<PolygonMesh.PolygonSubLayer>()
        val indices = mutableListOf<IntArray>()

        endIndex = 0
        cMeshBatchList.forEach { batch ->
            val vBuffer = ByteBuffer.allocate(batch.vertexCount shl 3).order(ByteOrder.nativeOrder())
            val llBuffer = ByteBuffer.allocate(batch.vertexCount shl 2).order(ByteOrder.nativeOrder())
            val pBuffer = ByteBuffer.allocate(batch.planeIdxCount shl 1).order(ByteOrder.nativeOrder())
            val lBuffer = ByteBuffer.allocate(batch.lineIdxCount shl 1).order(ByteOrder.nativeOrder())

            var idx = 0
            val polylineVtx = mutableListOf<FloatPoint>()
            // Holds shifted coordinates at float offset 2*idx + v, so a batch-relative outline
            // index k finds its point at 2*k. It is sized from the byte capacity, four times the
            // two floats per vertex that are actually used.
            val tempVertices = FloatArray(vBuffer.capacity())

            for (i in endIndex until batch.endIndex) {
                val co = customObjList[i]

                // Batch-relative outline indices for this object. When the object has no outline,
                // a one-element array is used.
                val index = IntArray(co.indices?.size ?: 1)
                co.vertices?.let {
                    var ll = 0f
                    var lastX = 0f
                    var lastY = 0f
                    for (v in 0 until it.size step 2) {
                        val currentX = it[v]
                        val currentY = it[v + 1]

                        // Stored only outside mode 20, and read back below when outline points are
                        // collected.
                        if (mode != 20) {
                            tempVertices[(idx shl 1) + v] = currentX + 400000f
                            tempVertices[(idx shl 1) + v + 1] = currentY + 400000f
                        }

                        if (v > 0) {
                            ll += hypot(currentX - lastX, currentY - lastY).toFloat()
                        }
                        lastX = currentX
                        lastY = currentY

                        vBuffer.putFloat(currentX)
                        vBuffer.putFloat(currentY)
                        llBuffer.putFloat(ll)
                    }
                } ?: continue

                // Vertex count of this object, added to idx once all of its indices are written.
                val vtxSize = (co.vertices?.size ?: 0) shr 1

                // Only modes 4, 5 and 6 write plane indices.
                co.triangulations?.forEach { t ->
                    when (t.mode) {
                        // triangle list
                        4 -> {
                            t.idxArr.forEach { n ->
                                pBuffer.putShort((n + idx).toShort())
                            }
                        }
                        // triangle fan
                        6 -> {
                            // Every index from the third on forms a triangle with the first index
                            // and the previous one. Example: [0,1,2,3] at idx 0 writes (0,1,2) and
                            // (0,2,3).
                            val stript = t.idxArr
                            val first = (stript[0] + idx).toShort()
                            stript.forEachIndexed { c, index ->
                                if (c >= 2) {
                                    pBuffer.putShort(first)
                                    pBuffer.putShort((stript[c - 1] + idx).toShort())
                                    pBuffer.putShort((stript[c] + idx).toShort())
                                }
                            }
                        }
                        // triangle strip, winding flips every triangle
                        5 -> {
                            val stript = t.idxArr
                            // Every second triangle has its order reversed so all triangles keep
                            // one winding. Example: [0,1,2,3,4] writes (0,1,2), (3,2,1) and
                            // (2,3,4).
                            var cw = false
                            stript.forEachIndexed { c, index ->
                                if (c >= 2) {
                                    if (cw) {
                                        pBuffer.putShort((stript[c] + idx).toShort())
                                        pBuffer.putShort((stript[c - 1] + idx).toShort())
                                        pBuffer.putShort((stript[c - 2] + idx).toShort())
                                    } else {
                                        pBuffer.putShort((stript[c - 2] + idx).toShort())
                                        pBuffer.putShort((stript[c - 1] + idx).toShort())
                                        pBuffer.putShort((stript[c] + idx).toShort())
                                    }
                                    cw = !cw
                                }
                            }
                        }
                    }
                }

                // If storing one outline index raises any exception, the exception is printed and
                // that index is skipped. The loop then carries on with the next index.
                co.indices?.forEachIndexed { j, v ->
                    try {
                        index[j] = v + idx
                        lBuffer.putShort((v + idx).toShort())
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                if (mode != 20) {
                    // a zero point separates outline runs whose index direction changes
                    var prev = -1
                    var lastEdge = 0
                    for (i in index.indices) {
                        val currentVtx = index[i]
                        val edge = currentVtx - prev
                        val vIndex = (currentVtx shl 1)

                        polylineVtx.add(FloatPoint(tempVertices[vIndex], tempVertices[vIndex + 1]))

                        // A point continues the run when it is the first, follows a separator, or
                        // steps in the same direction as the last step. Otherwise the point is
                        // added, then a separator, and the next point begins a new run; a repeated
                        // index also breaks the run. Example: [0,1,2,3,0] gives points 0,1,2,3,0
                        // and then one separator, because the step of -3 follows steps of +1.
                        if ((prev == -1) ||
                            (lastEdge == 0) ||
                            ((lastEdge < 0 && edge < 0) || (lastEdge > 0 && edge > 0))
                        ) {
                            lastEdge = edge
                            prev = currentVtx
                            continue
                        }
                        polylineVtx.add(FloatPoint())
                        lastEdge = 0
                        prev = currentVtx
                    }
                }

                // Each object's outline ends with a separator, added unless the last point already
                // tests as a zero point. When the list is empty, a fresh FloatPoint() is tested in
                // place of a last element.
                if (mode != 20) {
                    (polylineVtx.lastOrNull() ?: FloatPoint())
                        .let { f ->
                            if (!f.isZeroPoint()) {
                                polylineVtx.add(FloatPoint())
                            }
                        }
                }

                // Rebases the next object's indices past this object's vertices.
                idx += vtxSize
            }

            // toMutableList copies the points before clear() below empties polylineVtx. Handing
            // over polylineVtx itself would leave this sub-layer with an empty list.
            cMeshLayerList.add(
                PolygonMesh.PolygonSubLayer(
                    vBuffer.array(),
                    llBuffer.array(),
                    pBuffer.array(),
                    lBuffer.array(),
                    polylineVtx.toMutableList()
                )
            )

            polylineVtx.clear()
            endIndex = batch.endIndex
        }

        return PolygonMesh(cMeshLayerList)
    }

    /**
     * Packs buildings whose vertices hold four floats each. A building goes into the active group
     * when the low 8 bits of its height exceed heightLimit or forcePolygon is set, and into the
     * inactive group otherwise. roofIndex entries, written to the wall index buffer, come only
     * from active buildings. wallIndex entries go to the line index buffer for both groups.
     */
    fun buildBuildingMesh(
        buildingList: List<BuildingObject>,
        forcePolygon: Boolean
    ): BuildingMesh {
        val batchList = mutableListOf<BuildingBatch>()
        var activeList = mutableListOf<BuildingObject>()
        var inactiveList =mutableListOf<BuildingObject>()
        var vertexCount = 0
        var planeIndexCount = 0
        var lineIndexCount = 0
        var wallIndexCount = 0

        buildingList.forEachIndexed { i, b ->
            if (b.vertices != null) {
                // Closes the current batch before this building if the building would push a
                // non-empty batch past 65535 vertices, then starts fresh counts and lists.
                if (vertexCount != 0 && vertexCount + ((b.vertices?.size ?: 0) shr 2) > 65535) {
                    batchList.add(
                        BuildingBatch(
                            vertexCount,
                            planeIndexCount,
                            lineIndexCount,
                            wallIndexCount,
                            activeList,
                            inactiveList
                        )
                    )

                    vertexCount = 0
                    planeIndexCount = 0
                    lineIndexCount = 0
                    wallIndexCount = 0
                    activeList = mutableListOf()
                    inactiveList = mutableListOf()
                }

                vertexCount += (b.vertices?.size ?: 0) shr 2

                b.triangulations?.forEach { t ->
                    planeIndexCount += if (t.mode == 4) {
                        t.idxArr.size
                    } else {
                        3 * (t.idxArr.size - 2)
                    }
                }

                b.wallIndex?.vtxArr?.forEach {
                    lineIndexCount += it?.size ?: 0
                }

                // Only the low 8 bits of the integer height are compared: a height of 300.0 gives
                // 300 and 0xff = 44.
                if ((b.height.toInt() and 0xff) > heightLimit || forcePolygon) {
                    b.roofIndex?.vtxArr?.forEach {
                        wallIndexCount += it?.size ?: 0
                    }

                    activeList.add(b)
                } else {
                    // Inactive buildings are changed in place, so the caller's BuildingObject
                    // keeps the change. The third float of each vertex is set to 0, except in the
                    // last vertex, where c = size-1 fails the bound. Example: with 12 floats,
                    // indices 2 and 6 are zeroed and index 10 is kept.
                    var c = 0
                    b.vertices?.forEach {
                        if (c < (b.vertices?.size ?: 0) - 1 && (c + 1) % 4 == 0) {
                            b.vertices?.set(c - 1, 0f)
                        }
                        c++
                    }

                    inactiveList.add(b)
                }

                // A building that alone crosses the limit forms a batch of its own, and all
                // counts restart at zero.
                if (vertexCount > 65535) {
                    batchList.add(
                        BuildingBatch(
                            vertexCount,
                            planeIndexCount,
                            lineIndexCount,
                            wallIndexCount,
                            activeList,
                            inactiveList
                        )
                    )

                    vertexCount = 0
                    planeIndexCount = 0
                    lineIndexCount = 0
                    wallIndexCount = 0
                    activeList = mutableListOf()
                    inactiveList = mutableListOf()
                }
            }
        }

        if (vertexCount != 0) {
            batchList.add(
                BuildingBatch(
                    vertexCount,
                    planeIndexCount,
                    lineIndexCount,
                    wallIndexCount,
                    activeList,
                    inactiveList
                )
            )
        }

        val buildingSubLayers = mutableListOf<BuildingMesh.BuildingSubLayer>()

        batchList.forEachIndexed { i, batch ->
            val vertices = ByteBuffer.allocate(batch.vertexCount shl 4).order(ByteOrder.nativeOrder())
            val planeIndices = ByteBuffer.allocate(batch.planeIdxCount shl 1).order(ByteOrder.nativeOrder())
            val lineIndices = ByteBuffer.allocate(batch.lineIdxCount shl 1).order(ByteOrder.nativeOrder())
            val wallIndices = ByteBuffer.allocate(batch.wallIdxCount shl 1).order(ByteOrder.nativeOrder())

            // Vertex offset shared by the active loop and the inactive loop that follows. Because
            // of this, all inactive vertices come after all active vertices in the buffer, and the
            // inactive indices are offset to match.
            var idx = 0

            batch.activeBuildings.forEach { bldg ->
                val bldgVertices = bldg.vertices ?: return@forEach
                bldgVertices.forEach { vertex ->
                    vertices.putFloat(vertex)
                }

                val vtxSize = bldgVertices.size shr 2

                // Plane indices are expanded just as in buildPolygonMesh, offset by idx.
                bldg.triangulations?.forEach { t ->
                    when (t.mode) {
                        // triangle list
                        4 -> {
                            t.idxArr.forEach { n ->
                                planeIndices.putShort((n + idx).toShort())
                            }
                        }
                        // triangle fan
                        6 -> {
                            val stript = t.idxArr
                            val first = (stript[0] + idx).toShort()
                            stript.forEachIndexed { c, index ->
                                if (c >= 2) {
                                    planeIndices.putShort(first)
                                    planeIndices.putShort((stript[c - 1] + idx).toShort())
                                    planeIndices.putShort((stript[c] + idx).toShort())
                                }
                            }
                        }
                        // triangle strip, winding flips every triangle
                        5 -> {
                            val stript = t.idxArr
                            var cw = false
                            stript.forEachIndexed { c, index ->
                                if (c >= 2) {
                                    if (cw) {
                                        planeIndices.putShort((stript[c] + idx).toShort())
                                        planeIndices.putShort((stript[c - 1] + idx).toShort())
                                        planeIndices.putShort((stript[c - 2] + idx).toShort())
                                    } else {
                                        planeIndices.putShort((stript[c - 2] + idx).toShort())
                                        planeIndices.putShort((stript[c - 1] + idx).toShort())
                                        planeIndices.putShort((stript[c] + idx).toShort())
                                    }
                                    cw = !cw
                                }
                            }
                        }
                    }
                }

                // wallIndex entries are written to lineIndices, matching lineIndexCount, which was
                // summed from them.
                bldg.wallIndex?.vtxArr?.forEach {
                    it?.forEach { n ->
                        lineIndices.putShort((n + idx).toShort())
                    }
                }

                // roofIndex entries go to wallIndices for active buildings only, matching
                // wallIndexCount, which counted them only for active buildings.
                bldg.roofIndex?.vtxArr?.forEach {
                    it?.forEach { n ->
                        wallIndices.putShort((n + idx).toShort())
                    }
                }

                idx += vtxSize
            }

            // Inactive buildings write vertices, plane indices and line indices, but no roofIndex
            // entries.
            batch.inactiveBuildings.forEach { bldg ->
                val bldgVertices = bldg.vertices ?: return@forEach
                bldgVertices.forEach { vertex ->
                    vertices.putFloat(vertex)
                }

                val vtxSize = bldgVertices.size shr 2

                bldg.triangulations?.forEach { t ->
                    when (t.mode) {
                        // triangle list
                        4 -> {
                            t.idxArr.forEach { n ->
                                planeIndices.putShort((n + idx).toShort())
                            }
                        }
                        // triangle fan
                        6 -> {
                            val stript = t.idxArr
                            val first = (stript[0] + idx).toShort()
                            stript.forEachIndexed { c, index ->
                                if (c >= 2) {
                                    planeIndices.putShort(first)
                                    planeIndices.putShort((stript[c - 1] + idx).toShort())
                                    planeIndices.putShort((stript[c] + idx).toShort())
                                }
                            }
                        }
                        // triangle strip, winding flips every triangle
                        5 -> {
                            val stript = t.idxArr
                            var cw = false
                            stript.forEachIndexed { c, index ->
                                if (c >= 2) {
                                    if (cw) {
                                        planeIndices.putShort((stript[c] + idx).toShort())
                                        planeIndices.putShort((stript[c - 1] + idx).toShort())
                                        planeIndices.putShort((stript[c - 2] + idx).toShort())
                                    } else {
                                        planeIndices.putShort((stript[c - 2] + idx).toShort())
                                        planeIndices.putShort((stript[c - 1] + idx).toShort())
                                        planeIndices.putShort((stript[c] + idx).toShort())
                                    }
                                    cw = !cw
                                }
                            }
                        }
                    }
                }

                bldg.wallIndex?.vtxArr?.forEach {
                    it?.forEach { n ->
                        lineIndices.putShort((n + idx).toShort())
                    }
                }

                idx += vtxSize
            }

            // One sub-layer per batch, kept in batch order.
            buildingSubLayers.add(
                BuildingMesh.BuildingSubLayer(
                    vertices.array(),
                    planeIndices.array(),
                    lineIndices.array(),
                    wallIndices.array()
                )
            )
        }

        return BuildingMesh(buildingSubLayers)
    }

    /**
     * Result of buildLineMesh, with one sub-layer per batch. In mode 20 each polyLineVertices list
     * stays empty.
     */
    class LineMesh(
        val subLayers: List<LineSubLayer>
    ) {
        class LineSubLayer(
            val vertexBytes: ByteArray,
            val lineLengthBytes: ByteArray,
            val lineIdcBytes: ByteArray,
            val polyLineVertices: MutableList<FloatPoint>
        )
    }

    /**
     * Result of buildPolygonMesh, with one sub-layer per batch. polyLineVertices holds
     * separator-split outline points outside mode 20.
     */
    class PolygonMesh(
        val subLayers: List<PolygonSubLayer>
    ) {
        class PolygonSubLayer(
            val vertexBytes: ByteArray,
            val lineLengthBytes: ByteArray,
            val planeIdcBytes: ByteArray,
            val lineIdcBytes: ByteArray,
            val polyLineVertices: MutableList<FloatPoint>
        )
    }

    /**
     * Per batch: vertex floats with active buildings first, then the plane, line and wall index
     * shorts.
     */
    class BuildingMesh(
        val subLayers: List<BuildingSubLayer>
    ) {
        class BuildingSubLayer(
            val vertexBytes: ByteArray,
            val planeIdcBytes: ByteArray,
            val lineIdcBytes: ByteArray,
            val wallIdcBytes: ByteArray
        )
    }

    /**
     * endIndex is exclusive into the input list and marks where this batch stops. vertexCount
     * sizes the batch's buffers.
     */
    class LineBatch(val endIndex: Int, val vertexCount: Int)
    /**
     * Also carries the plane and outline index counts that size the two short buffers.
     */
    class PolygonBatch(val endIndex: Int, val vertexCount: Int, val planeIdxCount: Int, val lineIdxCount: Int)
    /**
     * Holds its own building lists instead of a range of the input, because active and inactive
     * buildings are written as two separate groups.
     */
    class BuildingBatch(
        val vertexCount: Int,
        val planeIdxCount: Int,
        val lineIdxCount: Int,
        val wallIdxCount: Int,
        val activeBuildings: List<BuildingObject>,
        val inactiveBuildings: List<BuildingObject>
    )
}
