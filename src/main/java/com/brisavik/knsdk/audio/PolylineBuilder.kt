/*
 * Turns a list of 2D points into triangle vertex data for a thick polyline, plus a matching array
 * of per-vertex length values. Each vertex is four floats: position x, y and a unit offset
 * direction. The two segment writers emit one quad per segment. The builders add a join block at
 * each point whose two predecessors are also non-zero points, and zero points split the line into
 * separate runs. The float builder returns plain arrays with per-segment lengths. The byte builder
 * adds the lengths up along each run and writes both arrays into ByteBuffers supplied by the
 * caller.
 */
package com.brisavik.knsdk.audio

import com.brisavik.knsdk.animation2.MemoryBudget
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.geometry.PointLineMath
import java.nio.ByteBuffer
import kotlin.jvm.internal.Ref
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineDispatcher

/**
 * Holds no fields. Every builder allocates its own working arrays, and the write cursor is an
 * IntRef passed between the builder and the segment writers.
 */
object PolylineBuilder {

    // Writes six vertices (x, y, offsetX, offsetY) forming two triangles for the segment pt1 -> pt2.
    fun writeSegmentQuad(
        vtx: FloatArray,
        idx: Ref.IntRef,
        pt1: FloatPoint,
        pt2: FloatPoint,
        ux: Float,
        uy: Float,
    ) {
        // Offsets alternate between the left normal (-uy, ux) and the right normal (uy, -ux) of
        // the unit direction, so each end gets one vertex on either side; the vertex order is pt2,
        // pt1, pt1, pt2, pt1, pt2. The caller must leave 24 free floats at idx.element, and the
        // shared IntRef comes back advanced by 24 so the next write follows this quad. For ux=1,
        // uy=0 the offsets are (0, 1) and (0, -1).
        vtx[idx.element++] = pt2.x
        vtx[idx.element++] = pt2.y
        vtx[idx.element++] = -uy
        vtx[idx.element++] = ux
        vtx[idx.element++] = pt1.x
        vtx[idx.element++] = pt1.y
        vtx[idx.element++] = -uy
        vtx[idx.element++] = ux
        vtx[idx.element++] = pt1.x
        vtx[idx.element++] = pt1.y
        vtx[idx.element++] = uy
        vtx[idx.element++] = -ux
        vtx[idx.element++] = pt2.x
        vtx[idx.element++] = pt2.y
        vtx[idx.element++] = -uy
        vtx[idx.element++] = ux
        vtx[idx.element++] = pt1.x
        vtx[idx.element++] = pt1.y
        vtx[idx.element++] = uy
        vtx[idx.element++] = -ux
        vtx[idx.element++] = pt2.x
        vtx[idx.element++] = pt2.y
        vtx[idx.element++] = uy
        vtx[idx.element++] = -ux
    }

    // Writes six vertices (x, y, offsetX, offsetY) forming two triangles for the segment pt1 -> pt2.
    fun writeSegment(
        vtx: FloatArray,
        idx: Ref.IntRef,
        pt1: FloatPoint,
        pt2: FloatPoint,
        ux: Float,
        uy: Float,
    ) {
        // Writes the same 24 floats in the same order as writeSegmentQuad. The byte builder calls
        // this writer and the float builder calls the other, so a change to the vertex layout must
        // be made in both to keep the two outputs alike.
        vtx[idx.element++] = pt2.x
        vtx[idx.element++] = pt2.y
        vtx[idx.element++] = -uy
        vtx[idx.element++] = ux
        vtx[idx.element++] = pt1.x
        vtx[idx.element++] = pt1.y
        vtx[idx.element++] = -uy
        vtx[idx.element++] = ux
        vtx[idx.element++] = pt1.x
        vtx[idx.element++] = pt1.y
        vtx[idx.element++] = uy
        vtx[idx.element++] = -ux
        vtx[idx.element++] = pt2.x
        vtx[idx.element++] = pt2.y
        vtx[idx.element++] = -uy
        vtx[idx.element++] = ux
        vtx[idx.element++] = pt1.x
        vtx[idx.element++] = pt1.y
        vtx[idx.element++] = uy
        vtx[idx.element++] = -ux
        vtx[idx.element++] = pt2.x
        vtx[idx.element++] = pt2.y
        vtx[idx.element++] = uy
        vtx[idx.element++] = -ux
    }

    fun buildPolylineFloatsOn(
        kind: Int,
        dispatcher: CoroutineDispatcher,
        position: ArrayList<FloatPoint>,
        isReverse: Boolean,
        callback: ((FloatArray, FloatArray) -> Unit)?,
    ): Pair<FloatArray, FloatArray> {
        // fromList is passed as true, so the callback is not invoked on this path and the result
        // is only returned; kind and isReverse pass through unchanged.
        return buildPolylineFloats(position, kind, true, callback, isReverse)
    }

    /**
     * Returns (lengths, vertices). The vertices start with a quad for the first segment, followed
     * by one block per later point, chosen by which of its neighbours are zero points. Rejected
     * input yields two empty arrays.
     */
    fun buildPolylineFloats(
        pts: List<FloatPoint>,
        kind: Int,
        fromList: Boolean,
        callback: ((FloatArray, FloatArray) -> Unit)?,
        isReverse: Boolean,
    ): Pair<FloatArray, FloatArray> {
        // Work is done only for 2 to 370 points and a kind other than 20; anything else, including
        // a single point, falls through to the empty result at the end.
        if (pts.isNotEmpty() && pts.size > 1 && kind != 20 && pts.size <= 370) {
            // A MemoryBudget.maxMemoryUnits of 400 or less also leads to the empty result.
            if (MemoryBudget.maxMemoryUnits > 400L) {
                FloatPoint(0f, 0f)
                val idx = Ref.IntRef()
                // Allocates 48 floats per point plus 23 spare, which covers the most that is
                // written. Example: 4 points write at most 24 for the first quad, 24 at i = 1 and
                // 48 each at i = 2 and 3, which is 144 of the 215 floats allocated.
                val vtx = FloatArray(pts.size * 48 + 23)
                val firstPt = pts[0]
                val firstPt2 = pts[1]
                val diff = firstPt2 - firstPt
                val norm = sqrt(diff.x * diff.x + diff.y * diff.y)
                val ux = diff.x / norm
                val uy = diff.y / norm
                // The first segment pts[0] -> pts[1] is always emitted, without checking for zero
                // points.
                writeSegmentQuad(vtx, idx, firstPt, firstPt2, ux, uy)
                // With isReverse set, or with only two points, nothing beyond that first quad is
                // written, although the length array below is still filled for every point.
                if (!isReverse && 2 < pts.size) {
                    pts.forEachIndexed { i, pt ->
                        if (i >= 2 && !pts[i].isZeroPoint()) {
                            // Three consecutive non-zero points: emit the join at b followed by
                            // the b -> c segment, 48 floats in total.
                            if (!pts[i - 2].isZeroPoint() && !pts[i - 1].isZeroPoint()) {
                                // Join of a -> b -> c around the middle point b
                                val a = pts[i - 2]
                                val b = pts[i - 1]
                                val c = pts[i]
                                val diffBC = c - b
                                // uC is the b -> c difference divided by a length taken from
                                // PointLineMath.evaluateLine; uA below is the a -> b difference
                                // treated the same way.
                                val lenC = sqrt(PointLineMath.evaluateLine(diffBC, diffBC.y, diffBC.x * diffBC.x))
                                val uCx = diffBC.x / lenC
                                val uCy = diffBC.y / lenC
                                val diffBA = b - a
                                val lenA = sqrt(PointLineMath.evaluateLine(diffBA, diffBA.y, diffBA.x * diffBA.x))
                                val uAx = diffBA.x / lenA
                                val uAy = diffBA.y / lenA
                                // cross1 + cross2 is the negative of twice the signed area of
                                // triangle a, b, c, so it is zero or negative for a
                                // counter-clockwise turn or for collinear points. Example:
                                // a=(0,0), b=(1,0), c=(1,1) gives 0 + 0 + 1*(0-1) = -1.
                                val cross1 = a.x * (c.y - b.y) + c.x * (b.y - a.y)
                                val cross2 = b.x * (a.y - c.y)
                                val cross = (cross1 + cross2) <= 0f
                                var normX: Float
                                var normY: Float
                                // The counter-clockwise or collinear case sums the right normals
                                // (uy, -ux) of both segments and the other case sums the left
                                // normals, so the join direction points away from the inside of
                                // the turn. With uA=(1,0) and uC=(0,1) this gives (1, -1), which
                                // normalizes to about (0.707, -0.707).
                                if (cross) {
                                    normX = uCy + uAy
                                    normY = -uCx - uAx
                                } else {
                                    normX = -uCy - uAy
                                    normY = uCx + uAx
                                }
                                // Nearly opposite directions: fall back to the incoming direction
                                val zeroNorm = -0.001 <= normX && normX <= 0.001 && -0.001 <= normY && normY <= 0.001
                                // A summed normal within 0.001 on both axes occurs when uC is
                                // close to -uA. uA is used instead, so that normLen is not near
                                // zero.
                                val finalX = if (zeroNorm) uAx else normX
                                val finalY = if (zeroNorm) uAy else normY
                                val normLen = sqrt(finalX * finalX + finalY * finalY)
                                val nx = finalX / normLen
                                val ny = finalY / normLen
                                // The first six vertices form two triangles fanned around b. One
                                // joins the incoming segment's two normals with the join
                                // direction; the other joins two b vertices built from uC with the
                                // join direction. The last six vertices repeat the
                                // writeSegmentQuad layout for b -> c.
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = -uAy
                                vtx[idx.element++] = uAx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = uAy
                                vtx[idx.element++] = -uAx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = nx
                                vtx[idx.element++] = ny
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = uCy
                                vtx[idx.element++] = uCx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = -uCy
                                vtx[idx.element++] = uCx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = nx
                                vtx[idx.element++] = ny
                                vtx[idx.element++] = c.x
                                vtx[idx.element++] = c.y
                                vtx[idx.element++] = -uCy
                                vtx[idx.element++] = uCx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = -uCy
                                vtx[idx.element++] = uCx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = uCy
                                vtx[idx.element++] = -uCx
                                vtx[idx.element++] = c.x
                                vtx[idx.element++] = c.y
                                vtx[idx.element++] = -uCy
                                vtx[idx.element++] = uCx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = uCy
                                vtx[idx.element++] = -uCx
                                vtx[idx.element++] = c.x
                                vtx[idx.element++] = c.y
                                vtx[idx.element++] = uCy
                                vtx[idx.element++] = -uCx
                            } else if (!pts[i].isZeroPoint() && !pts[i - 1].isZeroPoint()) {
                                val diff = pts[i] - pts[i - 1]
                                val norm = sqrt(diff.x * diff.x + diff.y * diff.y)
                                val curUx = diff.x / norm
                                val curUy = diff.y / norm
                                writeSegmentQuad(vtx, idx, pts[i - 1], pts[i], curUx, curUy)
                            }
                        } else {
                            // Reached for i < 2 or for a zero pts[i]. The check needs i >= 1 and a
                            // non-zero pts[i], so only i = 1 can pass, and only when pts[2] is a
                            // zero point.
                            val startAny = i + 1 < pts.size
                            if (i >= 1 && !pts[i].isZeroPoint() && !pts[i - 1].isZeroPoint() && startAny && pts[i + 1].isZeroPoint()) {
                                val diff = pts[i] - pts[i - 1]
                                val norm = sqrt(diff.x * diff.x + diff.y * diff.y)
                                val curUx = diff.x / norm
                                val curUy = diff.y / norm
                                writeSegmentQuad(vtx, idx, pts[i - 1], pts[i], curUx, curUy)
                            }
                        }
                    }
                }
                // With at least two points this is pts.size - 1, the number of segments.
                val lineLenSize = maxOf(1, pts.size - 1)
                var prevPt = FloatPoint(0f, 0f)
                // For three or more points with no zero points this equals the vertex count: 6 for
                // the first quad plus 12 per join minus nothing else. For example, 4 points give
                // 6+12+12=30. Two points keep all 12 slots.
                val outSize = lineLenSize * 12 - if (pts.size == 2) 0 else 6
                // Per-vertex segment lengths
                val buffer = FloatArray(outSize)
                var outPos = 0
                // prevPt starts at FloatPoint(0f, 0f), so i = 0 writes nothing when isZeroPoint
                // counts that point as zero. Each later pair with both ends non-zero writes its
                // own segment length.
                pts.forEachIndexed { i, value ->
                    val curPt = value
                    if (!curPt.isZeroPoint() && !prevPt.isZeroPoint()) {
                        val diff = curPt - prevPt
                        val segLen = sqrt(diff.x * diff.x + diff.y * diff.y)
                        // The first pair that writes also fills six leading slots, so it writes 12
                        // values; i = 2 after it writes 6, and every i from 3 on writes 12. Each
                        // group of six follows segLen, 0, 0, segLen, 0, segLen, mirroring the pt2,
                        // pt1, pt1, pt2, pt1, pt2 vertex order of a quad.
                        if (i < 3) {
                            if (outPos == 0) {
                                buffer[outPos++] = segLen
                                buffer[outPos++] = 0f
                                buffer[outPos++] = 0f
                                buffer[outPos++] = segLen
                                buffer[outPos++] = 0f
                                buffer[outPos++] = segLen
                            }
                            buffer[outPos++] = segLen
                            buffer[outPos++] = 0f
                            buffer[outPos++] = 0f
                            buffer[outPos++] = segLen
                            buffer[outPos++] = 0f
                            buffer[outPos++] = segLen
                        } else {
                            buffer[outPos++] = segLen
                            buffer[outPos++] = 0f
                            buffer[outPos++] = 0f
                            buffer[outPos++] = segLen
                            buffer[outPos++] = 0f
                            buffer[outPos++] = segLen
                            buffer[outPos++] = segLen
                            buffer[outPos++] = 0f
                            buffer[outPos++] = 0f
                            buffer[outPos++] = segLen
                            buffer[outPos++] = 0f
                            buffer[outPos++] = segLen
                        }
                    }
                    prevPt = curPt
                }
                // The callback gets its own slice and the returned pair gets a second one, so the
                // two vertex arrays are separate copies.
                if (!fromList && callback != null) {
                    val slicedIdx = idx.element + 1
                    val sliceVtx = vtx.sliceArray(0 until slicedIdx)
                    callback(buffer, sliceVtx)
                }
                // Keeps idx.element + 1 floats; the 23 spare slots of vtx keep this index inside
                // the array.
                val slicedIdx = idx.element + 1
                val sliceVtx = vtx.sliceArray(0 until slicedIdx)
                return Pair(buffer, sliceVtx)
            }
        }
        // Rejected input still notifies the callback with two empty arrays when fromList is false.
        if (!fromList && callback != null) {
            callback.invoke(FloatArray(0), FloatArray(0))
        }
        return Pair(FloatArray(0), FloatArray(0))
    }

    fun buildPolylineBytesOn(
        kind: Int,
        dispatcher: CoroutineDispatcher,
        position: List<FloatPoint>,
        vtxByteBuffer: ByteBuffer,
        lineLengthBuffer: ByteBuffer,
        callback: ((ByteArray, ByteArray) -> Unit)?,
    ): Pair<ByteArray, ByteArray> {
        // isReverse is fixed to false and fromList to true, so joins are always built and the
        // callback is not invoked. The two buffers arrive here as lineBuffer and vertexBuffer.
        return buildPolylineBytes(position, kind, true, callback, false, lineLengthBuffer, vtxByteBuffer)
    }

    /**
     * Uses the same geometry as buildPolylineFloats. The length values add up along each run of
     * non-zero points, and both float arrays are written into the given ByteBuffers, whose backing
     * arrays are returned.
     */
    fun buildPolylineBytes(
        pts: List<FloatPoint>,
        kind: Int,
        fromList: Boolean,
        callback: ((ByteArray, ByteArray) -> Unit)?,
        isReverse: Boolean,
        lineBuffer: ByteBuffer,
        vertexBuffer: ByteBuffer,
    ): Pair<ByteArray, ByteArray> {
        // Same guard as the float builder: 2 to 370 points, kind not 20, and
        // MemoryBudget.maxMemoryUnits above 400.
        if (pts.isNotEmpty() && pts.size > 1 && kind != 20 && pts.size <= 370) {
            val memAvailable = MemoryBudget.maxMemoryUnits > 400L
            if (memAvailable) {
                FloatPoint(0f, 0f)
                val idx = Ref.IntRef()
                val vtx = FloatArray(pts.size * 48 + 23)
                val firstPt = pts[0]
                val firstPt2 = pts[1]
                val diff = firstPt2 - firstPt
                val norm = sqrt(diff.x * diff.x + diff.y * diff.y)
                val ux = diff.x / norm
                val uy = diff.y / norm
                // The first segment is written without a zero-point check, and with isReverse or
                // two points it is the only vertex block.
                writeSegment(vtx, idx, firstPt, firstPt2, ux, uy)
                if (!isReverse && 2 < pts.size) {
                    pts.forEachIndexed { i, pt ->
                        if (i >= 2 && !pts[i].isZeroPoint()) {
                            if (!pts[i - 2].isZeroPoint() && !pts[i - 1].isZeroPoint()) {
                                // Join of a -> b -> c around the middle point b
                                val a = pts[i - 2]
                                val b = pts[i - 1]
                                val c = pts[i]
                                val diffBC = c - b
                                val lenC = sqrt(PointLineMath.evaluateLine(diffBC, diffBC.y, diffBC.x * diffBC.x))
                                val uCx = diffBC.x / lenC
                                val uCy = diffBC.y / lenC
                                val diffBA = b - a
                                val lenA = sqrt(PointLineMath.evaluateLine(diffBA, diffBA.y, diffBA.x * diffBA.x))
                                val uAx = diffBA.x / lenA
                                val uAy = diffBA.y / lenA
                                val cross1 = a.x * (c.y - b.y) + c.x * (b.y - a.y)
                                val cross2 = b.x * (a.y - c.y)
                                // Same sign rule as the float builder: zero or negative means a
                                // counter-clockwise turn or collinear points, and picks the summed
                                // right normals.
                                val sign = cross1 + cross2
                                var normX: Float
                                var normY: Float
                                if (sign <= 0f) {
                                    normX = uCy + uAy
                                    normY = -uCx - uAx
                                } else {
                                    normX = -uCy - uAy
                                    normY = uCx + uAx
                                }
                                // Nearly opposite directions: fall back to the incoming direction
                                val tiny = -0.001 <= normX && normX <= 0.001 && -0.001 <= normY && normY <= 0.001
                                val finalX = if (tiny) uAx else normX
                                val finalY = if (tiny) uAy else normY
                                val normLen = sqrt(finalX * finalX + finalY * finalY)
                                val nx = finalX / normLen
                                val ny = finalY / normLen
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = -uAy
                                vtx[idx.element++] = uAx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = uAy
                                vtx[idx.element++] = -uAx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = nx
                                vtx[idx.element++] = ny
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = uCy
                                vtx[idx.element++] = uCx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = -uCy
                                vtx[idx.element++] = uCx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = nx
                                vtx[idx.element++] = ny
                                vtx[idx.element++] = c.x
                                vtx[idx.element++] = c.y
                                vtx[idx.element++] = -uCy
                                vtx[idx.element++] = uCx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = -uCy
                                vtx[idx.element++] = uCx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = uCy
                                vtx[idx.element++] = -uCx
                                vtx[idx.element++] = c.x
                                vtx[idx.element++] = c.y
                                vtx[idx.element++] = -uCy
                                vtx[idx.element++] = uCx
                                vtx[idx.element++] = b.x
                                vtx[idx.element++] = b.y
                                vtx[idx.element++] = uCy
                                vtx[idx.element++] = -uCx
                                vtx[idx.element++] = c.x
                                vtx[idx.element++] = c.y
                                vtx[idx.element++] = uCy
                                vtx[idx.element++] = -uCx
                            } else if (!pts[i].isZeroPoint() && !pts[i - 1].isZeroPoint()) {
                                val diff = pts[i] - pts[i - 1]
                                val norm = sqrt(diff.x * diff.x + diff.y * diff.y)
                                val curUx = diff.x / norm
                                val curUy = diff.y / norm
                                writeSegment(vtx, idx, pts[i - 1], pts[i], curUx, curUy)
                            }
                        } else {
                            val hasNext = i + 1 < pts.size
                            if (i >= 1 && !pts[i].isZeroPoint() && !pts[i - 1].isZeroPoint() && hasNext && pts[i + 1].isZeroPoint()) {
                                val diff = pts[i] - pts[i - 1]
                                val norm = sqrt(diff.x * diff.x + diff.y * diff.y)
                                val curUx = diff.x / norm
                                val curUy = diff.y / norm
                                writeSegment(vtx, idx, pts[i - 1], pts[i], curUx, curUy)
                            }
                        }
                    }
                }
                val lineLenSize = maxOf(1, pts.size - 1)
                var prevPt = FloatPoint(0f, 0f)
                val lineCount = lineLenSize * 12 - if (pts.size == 2) 0 else 6
                // Per-vertex cumulative line lengths, restarted after a zero point
                val buffer = FloatArray(lineCount)
                // totalLength is the running distance since the last zero point.
                var totalLength = 0f
                var outPos = 0
                pts.forEachIndexed { i, value ->
                    val curPt = value
                    if (!curPt.isZeroPoint() && !prevPt.isZeroPoint()) {
                        val diff = curPt - prevPt
                        val segLen = sqrt(diff.x * diff.x + diff.y * diff.y)
                        // Example: (1,1), (4,5), (4,8) have segment lengths 5 and 3. That gives 5,
                        // 0, 0, 5, 0, 5 twice, then 8, 0, 0, 8, 0, 8.
                        totalLength += segLen
                        if (i < 3) {
                            if (outPos == 0) {
                                buffer[outPos++] = totalLength
                                buffer[outPos++] = 0f
                                buffer[outPos++] = 0f
                                buffer[outPos++] = totalLength
                                buffer[outPos++] = 0f
                                buffer[outPos++] = totalLength
                            }
                            buffer[outPos++] = totalLength
                            buffer[outPos++] = 0f
                            buffer[outPos++] = 0f
                            buffer[outPos++] = totalLength
                            buffer[outPos++] = 0f
                            buffer[outPos++] = totalLength
                        } else {
                            buffer[outPos++] = totalLength
                            buffer[outPos++] = 0f
                            buffer[outPos++] = 0f
                            buffer[outPos++] = totalLength
                            buffer[outPos++] = 0f
                            buffer[outPos++] = totalLength
                            buffer[outPos++] = totalLength
                            buffer[outPos++] = 0f
                            buffer[outPos++] = 0f
                            buffer[outPos++] = totalLength
                            buffer[outPos++] = 0f
                            buffer[outPos++] = totalLength
                        }
                    } else {
                        // A zero current or previous point restarts the sum, so each run after a
                        // gap measures from its own start.
                        totalLength = 0f
                    }
                    prevPt = curPt
                }

                // putFloat writes at each buffer's current position in that buffer's byte order.
                // lineBuffer needs 4 bytes free per length value and vertexBuffer 4 bytes per
                // vertex float, or a BufferOverflowException is thrown. Both buffers should start
                // at position 0, which this method restores at the end.
                for (k in buffer.indices) {
                    lineBuffer.putFloat(buffer[k])
                }
                val sliceIdx = idx.element + 1
                val vtxSlice = vtx.sliceArray(0 until sliceIdx)
                for (k in vtxSlice.indices) {
                    vertexBuffer.putFloat(vtxSlice[k])
                }
                // array() returns the whole backing array, not a copy and not trimmed to the bytes
                // just written, so the buffers must be heap buffers with an accessible array. A
                // later call on the same buffers overwrites arrays that were already returned.
                val lineArray = lineBuffer.array()
                val vtxArray = vertexBuffer.array()
                // clear() resets position and limit, so the next call writes from the start again.
                lineBuffer.clear()
                vertexBuffer.clear()
                vertexBuffer.position(0)
                lineBuffer.position(0)
                // The callback and the returned pair share the same two backing arrays, unlike the
                // float builder's separate slices.
                if (!fromList && callback != null) {
                    callback(lineArray, vtxArray)
                }
                return Pair(lineArray, vtxArray)
            }
        }
        // Rejected input notifies the callback with two empty ByteArrays when fromList is false;
        // the ByteBuffers are left untouched.
        if (!fromList && callback != null) {
            callback.invoke(ByteArray(0), ByteArray(0))
        }
        return Pair(ByteArray(0), ByteArray(0))
    }
}
