/*
 * Decodes a mesh's traffic lines from a big-endian byte array into PoiObject segments on a
 * TrafficColorUpdater, then expands them into one shared vertex buffer. Coordinates are made
 * relative to the center of the map coverage given to the constructor. Each line is stored as one
 * absolute point followed by short deltas. A first pass over the segments sizes a float array, and
 * a second pass writes a strip per segment, plus a mirrored strip for styleIndex 1. The vertex
 * offsets are kept in colorIndex, minZoom, maxZoom and pivot. The coordinates are then dropped,
 * the floats converted to bytes and the cache key refreshed.
 */
package com.brisavik.knsdk.mesh

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.util.ColorCache
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.floatsToBytes
import com.brisavik.knsdk.geocode.mesh.TrafficColorUpdater
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject.KNMapLayerObjectTrafficType
import com.brisavik.knsdk.mapgeometry.PoiObject

class TrafficMeshParser(mapCoverage: MBR)
{
    val mapCenter = IntPoint(mapCoverage.centerX(), mapCoverage.centerY())

    public fun parseTraffic(meshMbr: MBR, bytes: ByteArray?, palette: ColorCache, error: KNError?): TrafficColorUpdater
    {
        val container: TrafficColorUpdater
        val buffer: BigEndianReader
        var styleIndex: Byte
        var poiId: Long
        var timestamp: Long
        var numberOfCoords: Int


        container = TrafficColorUpdater(palette)
        container.coverage = (meshMbr)
        // A null array sets error C200, while an empty array keeps the caller's error. Either way
        // the container is returned without segments.
        container.error = (if (bytes == null) KNError("C200") else error)

        if (bytes == null || bytes.isEmpty())
        {
            return container
        }

        buffer = BigEndianReader(bytes)

        // Only a leading int of 1 is accepted. Unlike the text format, the record count follows
        // immediately.
        if (buffer.readInt() != 1)
        {
            return container
        }

        val center = mapCenter
        var coords: FloatArray?
        var poi: PoiObject

        var trafficType: KNMapLayerObjectTrafficType
        var numberOfTraffics = buffer.readInt()

        if (numberOfTraffics <= 0)
        {
            return container
        }

        for (i in 0 until numberOfTraffics)
        {
            coords = null
            // Every record is treated as TrafficLine and no type byte is read, so each record
            // starts with its style byte.
            trafficType = KNMapLayerObjectTrafficType.TrafficLine

            when (trafficType)
            {
                KNMapLayerObjectTrafficType.TrafficLine ->
                {
                    styleIndex = buffer.readByte()
                    timestamp = buffer.readLong()
                    // The poi id is present in the stream only for styleIndex 1. Other styles get
                    // -1, and the coordinate count follows the timestamp directly.
                    poiId = if (styleIndex.toInt() == 1) buffer.readLong() else -1L

                    // The short holds the point count, and doubling it gives the x,y float slots.
                    // A zero or negative count leaves coords null, so the segment is still added
                    // but gets no vertices or offsets.
                    numberOfCoords = buffer.readShort() * 2
                    if (numberOfCoords > 0)
                    {
                        coords = FloatArray(numberOfCoords)

                        // The first point is stored as absolute ints shifted by the map center, so
                        // an x of 1500 with a center x of 1000 becomes 500.
                        coords[0] = (buffer.readInt() - center.x).toFloat()
                        coords[1] = (buffer.readInt() - center.y).toFloat()

                        for (j in 2 until numberOfCoords step 2)
                        {
                            // Each later point is stored as shorts subtracted from the previous
                            // point: a previous x of 500 and a stored 20 give 480. Decoding
                            // therefore has to run in order.
                            coords[j] = coords[j - 2] - buffer.readShort()
                            coords[j + 1] = coords[j - 1] - buffer.readShort()
                        }
                    }

                    poi = PoiObject()

                    poi.styleIndex = styleIndex.toInt()
                    poi.timestamp = timestamp
                    poi.poiId = poiId
                    poi.coords = coords

                    // Segments are kept in stream order, which is also the order their strips are
                    // laid out in the buffer.
                    container.segments.add(poi)
                }
                else ->
                {
                    throw RuntimeException("Unsupported type")
                }
            }
        }

        if (container.segments.isNotEmpty())
        {
            //
            // configuration
            //

            var dx: Float
            var dy: Float
            var dl: Float
            var sideX: Float
            var sideY: Float
            var segmentX: Float
            var segmentY: Float
            var segmentLength: Float

            var points: FloatArray
            var offset: Int
            var vtxSize: Int
            var vtxBase: Int
            var vi: Int

            offset = 0
            vtxSize = 0

            // four vertices per point, eight when styleIndex is 1
            for (trafficPoi in container.segments)
            {
                if (trafficPoi.coords != null)
                {
                    // Reserves (points + 1) × 4 vertices, or × 8 for styleIndex 1, so a
                    // three-point line reserves 16 or 32. The writing pass uses four vertices per
                    // point per strip, 12 or 24 here, which always fits.
                    vtxSize += if (trafficPoi.styleIndex.toInt() == 1) ((trafficPoi.coords!!.size / 2) + 1) * 8 else ((trafficPoi.coords!!.size / 2) + 1) * 4
                }
            }

            // nine floats per vertex
            val vertices = FloatArray(vtxSize * 9)

            for (trafficPoi in container.segments)
            {
                if (trafficPoi.coords != null)
                {
                    points = trafficPoi.coords!!

                    //
                    // head configure
                    //

                    dx = points[points.size - 2] - points[0]
                    dy = points[points.size - 1] - points[1]
                    // dx and dy run from the first point straight to the last and are then
                    // normalised. The side vector (dy, -dx) is perpendicular to that chord and is
                    // shared by every vertex of the strip.
                    dl = Math.sqrt((dy * dy + dx * dx).toDouble()).toFloat()
                    dx /= dl
                    dy /= dl
                    sideX = dy
                    sideY = -dx
                    // colorIndex is set to the index of this strip's first vertex.
                    trafficPoi.colorIndex = offset

                    // The vertex index times nine gives the float position. Head and tail vertices
                    // fill only the first six floats, so their last three keep the array's initial
                    // 0.
                    vtxBase = offset * 9

                    vi = vtxBase
                    vertices[vi++] = points[0]
                    vertices[vi++] = points[1]
                    vertices[vi++] = 0f
                    vertices[vi++] = 0f
                    vertices[vi++] = sideX
                    vertices[vi++] = sideY

                    vi = vtxBase + 9
                    vertices[vi++] = points[0]
                    vertices[vi++] = points[1]
                    vertices[vi++] = 0f
                    vertices[vi++] = 0f
                    vertices[vi++] = sideX
                    vertices[vi++] = sideY

                    // The head is two identical vertices at the first point with a zero normal, so
                    // it takes two vertex slots.
                    offset += 2

                    // Each pair of consecutive points adds four vertices. Both segment ends appear
                    // twice, one copy with the unit normal (-segmentY, segmentX) and one with its
                    // negation, and 0.5 goes in the last three floats.
                    for (j in 2 until points.size step 2)
                    {
                        segmentX = points[j] - points[j - 2]
                        segmentY = points[j + 1] - points[j - 1]
                        // Normalisation is done per segment, unlike the side vector, so each
                        // quad's normal is perpendicular to its own segment rather than to the
                        // whole chord.
                        segmentLength = Math.sqrt((segmentY * segmentY + segmentX * segmentX).toDouble()).toFloat()
                        segmentX /= segmentLength
                        segmentY /= segmentLength

                        vtxBase = offset * 9

                        vi = vtxBase
                        vertices[vi++] = points[j - 2]
                        vertices[vi++] = points[j - 1]
                        vertices[vi++] = -segmentY
                        vertices[vi++] = segmentX
                        vertices[vi++] = sideX
                        vertices[vi++] = sideY
                        vertices[vi++] = 0.5f
                        vertices[vi++] = 0.5f
                        vertices[vi++] = 0.5f

                        vi = vtxBase + 9
                        vertices[vi++] = points[j - 2]
                        vertices[vi++] = points[j - 1]
                        vertices[vi++] = segmentY
                        vertices[vi++] = -segmentX
                        vertices[vi++] = sideX
                        vertices[vi++] = sideY
                        vertices[vi++] = 0.5f
                        vertices[vi++] = 0.5f
                        vertices[vi++] = 0.5f

                        vi = vtxBase + 9 * 2
                        vertices[vi++] = points[j]
                        vertices[vi++] = points[j + 1]
                        vertices[vi++] = -segmentY
                        vertices[vi++] = segmentX
                        vertices[vi++] = sideX
                        vertices[vi++] = sideY
                        vertices[vi++] = 0.5f
                        vertices[vi++] = 0.5f
                        vertices[vi++] = 0.5f

                        vi = vtxBase + 9 * 3
                        vertices[vi++] = points[j]
                        vertices[vi++] = points[j + 1]
                        vertices[vi++] = segmentY
                        vertices[vi++] = -segmentX
                        vertices[vi++] = sideX
                        vertices[vi++] = sideY
                        vertices[vi++] = 0.5f
                        vertices[vi++] = 0.5f
                        vertices[vi++] = 0.5f

                        // In a three-point line starting at offset 0, the two segments move the
                        // offset from 2 to 10 before the tail.
                        offset += 4
                    }

                    //
                    // tail configure
                    //

                    vtxBase = offset * 9

                    vi = vtxBase
                    vertices[vi++] = points[points.size - 2]
                    vertices[vi++] = points[points.size - 1]
                    vertices[vi++] = 0f
                    vertices[vi++] = 0f
                    vertices[vi++] = sideX
                    vertices[vi++] = sideY

                    vi = vtxBase + 9
                    vertices[vi++] = points[points.size - 2]
                    vertices[vi++] = points[points.size - 1]
                    vertices[vi++] = 0f
                    vertices[vi++] = 0f
                    vertices[vi++] = sideX
                    vertices[vi++] = sideY

                    // The tail mirrors the head at the last point: two vertices with a zero
                    // normal.
                    offset += 2

                    // minZoom is set to the vertex index just past the first strip, which is 12
                    // for the three-point example.
                    trafficPoi.minZoom = offset

                    //
                    // second pass with the side vector reversed
                    //

                    if (trafficPoi.styleIndex.toInt() == 1)
                    {
                        // The side vector is the negation of the first strip's, while each
                        // segment's normals are recomputed exactly as before.
                        sideX = -dy
                        sideY = dx

                        // maxZoom equals minZoom here, the index where the mirrored strip begins.
                        trafficPoi.maxZoom = offset

                        //
                        // head configure
                        //

                        vtxBase = offset * 9

                        vi = vtxBase
                        vertices[vi++] = points[0]
                        vertices[vi++] = points[1]
                        vertices[vi++] = 0f
                        vertices[vi++] = 0f
                        vertices[vi++] = sideX
                        vertices[vi++] = sideY

                        vi = vtxBase + 9
                        vertices[vi++] = points[0]
                        vertices[vi++] = points[1]
                        vertices[vi++] = 0f
                        vertices[vi++] = 0f
                        vertices[vi++] = sideX
                        vertices[vi++] = sideY

                        offset += 2

                        for (j in 2 until points.size step 2)
                        {
                            segmentX = points[j] - points[j - 2]
                            segmentY = points[j + 1] - points[j - 1]
                            segmentLength = Math.sqrt((segmentY * segmentY + segmentX * segmentX).toDouble()).toFloat()
                            segmentX /= segmentLength
                            segmentY /= segmentLength

                            vtxBase = offset * 9

                            vi = vtxBase
                            vertices[vi++] = points[j - 2]
                            vertices[vi++] = points[j - 1]
                            vertices[vi++] = -segmentY
                            vertices[vi++] = segmentX
                            vertices[vi++] = sideX
                            vertices[vi++] = sideY
                            vertices[vi++] = 0.5f
                            vertices[vi++] = 0.5f
                            vertices[vi++] = 0.5f

                            vi = vtxBase + 9
                            vertices[vi++] = points[j - 2]
                            vertices[vi++] = points[j - 1]
                            vertices[vi++] = segmentY
                            vertices[vi++] = -segmentX
                            vertices[vi++] = sideX
                            vertices[vi++] = sideY
                            vertices[vi++] = 0.5f
                            vertices[vi++] = 0.5f
                            vertices[vi++] = 0.5f

                            vi = vtxBase + 9 * 2
                            vertices[vi++] = points[j]
                            vertices[vi++] = points[j + 1]
                            vertices[vi++] = -segmentY
                            vertices[vi++] = segmentX
                            vertices[vi++] = sideX
                            vertices[vi++] = sideY
                            vertices[vi++] = 0.5f
                            vertices[vi++] = 0.5f
                            vertices[vi++] = 0.5f

                            vi = vtxBase + 9 * 3
                            vertices[vi++] = points[j]
                            vertices[vi++] = points[j + 1]
                            vertices[vi++] = segmentY
                            vertices[vi++] = -segmentX
                            vertices[vi++] = sideX
                            vertices[vi++] = sideY
                            vertices[vi++] = 0.5f
                            vertices[vi++] = 0.5f
                            vertices[vi++] = 0.5f

                            offset += 4
                        }

                        //
                        // tail configure
                        //

                        vtxBase = offset * 9

                        vi = vtxBase
                        vertices[vi++] = points[points.size - 2]
                        vertices[vi++] = points[points.size - 1]
                        vertices[vi++] = 0f
                        vertices[vi++] = 0f
                        vertices[vi++] = sideX
                        vertices[vi++] = sideY

                        vi = vtxBase + 9
                        vertices[vi++] = points[points.size - 2]
                        vertices[vi++] = points[points.size - 1]
                        vertices[vi++] = 0f
                        vertices[vi++] = 0f
                        vertices[vi++] = sideX
                        vertices[vi++] = sideY

                        offset += 2

                        // pivot is the index just past the mirrored strip, 24 in the three-point
                        // example. For other styles, maxZoom and pivot are not set here.
                        trafficPoi.pivot = offset
                    }
                }

                // the coordinates are dropped once turned into vertices
                trafficPoi.coords = null
            }

            // The offsets stored on each segment index into this byte buffer. The cache key is
            // refreshed only when at least one segment exists, and only after the buffer is set.
            container.vertexBuffer = vertices.floatsToBytes()
            container.updateCacheKey()
        }

        // With no segments, the container has no vertex buffer and its cache key is not refreshed
        // here.
        return container
    }

}
