/*
 * Decodes one map-layer object's geometry from a big-endian byte stream into a polyline, polygon,
 * building or ground-symbol object that can be drawn with OpenGL ES 2. decodeGeometry picks a
 * branch by geometry type, and each branch calls the companion helpers in the same order the
 * stream stores its sections: an optional height byte, then rings, then border triangulations,
 * then optional point symbols. The helpers turn raw integer coordinates into floats relative to
 * mapCenter by subtracting mapCenter times scale and dividing by scale. buildPolyData and
 * buildBuildingData then join the rings into one vertex array with bounds and index lists. The
 * only shared state is the reader position, so each helper must be called in stream order and read
 * exactly its own bytes.
 */
package com.brisavik.knsdk.geometry2

import android.opengl.GLES20
import com.brisavik.knsdk.codec.FloatArrayUtils
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.map.knmaploader.knmapmesh.knmaplayer.knmapobject.KNMapLayerObjectGeometryType
import com.brisavik.knsdk.mapgeometry.BuildingObject
import com.brisavik.knsdk.mapgeometry.GLIndex
import com.brisavik.knsdk.mapgeometry.GLTriangulation
import com.brisavik.knsdk.mapgeometry.GroundSymbol
import com.brisavik.knsdk.mapgeometry.MapObjectBase
import com.brisavik.knsdk.mapgeometry.PolygonObject
import com.brisavik.knsdk.mapgeometry.PolylineObject
import com.brisavik.knsdk.mapgeometry.TriangulationFactory
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Holds the three per-mesh values every branch needs: scale divides raw stream integers, mapCenter
 * is the origin that decoded vertices are made relative to, and meshMbr is used for edge filtering
 * and for symbols placed relative to the mesh centre. One instance can decode many objects because
 * it keeps no per-object state.
 */
class ObjectGeometryDecoder(
    val scale: Float,
    val mapCenter: IntPoint,
    val meshMbr: MBR
) {

    /**
     * Reads one object's geometry from byteReader, which must be positioned at the start of that
     * object's geometry, and leaves the reader just past it. Each type family uses a different
     * ring decoder: plain types read absolute ints, Prev types read an absolute first point
     * followed by short deltas, and Compress types read varint-packed deltas. Multi types read a
     * 16-bit ring count, Combine types also read point symbols, and Building types read a height
     * byte first. Any type not listed throws RuntimeException before reading anything.
     */
    fun decodeGeometry(
        objectType: KNMapLayerObjectGeometryType,
        byteReader: BigEndianReader
    ): MapObjectBase {
        when (objectType) {
            KNMapLayerObjectGeometryType.LineString -> {
                // scale is truncated to Int before the multiply but the divide below uses the
                // float scale; with scale 10 and mapCenter.x 500 the offset is 5000, so a raw x of
                // 5123 becomes (5123 - 5000) / 10 = 12.3.
                val xOffset = mapCenter.x * scale.toInt()
                val yOffset = mapCenter.y * scale.toInt()

                // pointCount must be at least 1, because the first pair is written below without a
                // check and an empty array would fail on index 0.
                val pointCount = byteReader.readInt()
                val points = FloatArray(pointCount * 2)
                points[0] = (byteReader.readInt() - xOffset) / scale
                points[1] = (byteReader.readInt() - yOffset) / scale

                var idx = 2
                // The remaining pairs are read as absolute ints in the same way as the first, so a
                // LineString of n points uses 8 * n bytes after its count.
                while (idx < points.size) {
                    points[idx] = (byteReader.readInt() - xOffset) / scale
                    points[idx + 1] = (byteReader.readInt() - yOffset) / scale

                    idx += 2
                }


                // The bounds are taken from the x values (start 0, step 2) and the y values (start
                // 1, step 2) of the local coordinates, each truncated toward zero by toInt.
                val min = IntPoint(
                    FloatArrayUtils.minInRange(points, 0, points.size, 2).toInt(),
                    FloatArrayUtils.minInRange(points, 1, points.size, 2).toInt()
                )
                // The +1 keeps the integer maximum at or above any coordinate that toInt
                // truncated; for example, a maximum x of 12.3 gives 13.
                val max = IntPoint(
                    FloatArrayUtils.maxInRange(points, 0, points.size, 2).toInt() + 1,
                    FloatArrayUtils.maxInRange(points, 1, points.size, 2).toInt() + 1
                )
                val bounds = MBR(min, max)
                // MBR.offset is given the map center, mirroring the subtraction of mapCenter
                // applied to the points, while the points themselves stay in local coordinates.
                bounds.offset(mapCenter.x, mapCenter.y)

                val po = PolylineObject()
                po.points = points
                po.bounds = bounds

                return po
            }
            // Only the first point is absolute. Each later point is the previous point minus a
            // signed 16-bit delta divided by scale, so every step after the first costs four
            // bytes.
            KNMapLayerObjectGeometryType.PrevLineString -> {
                val xOffset = mapCenter.x * scale.toInt()
                val yOffset = mapCenter.y * scale.toInt()

                val pointCount = byteReader.readInt()
                val points = FloatArray(pointCount * 2)
                points[0] = (byteReader.readInt() - xOffset) / scale
                points[1] = (byteReader.readInt() - yOffset) / scale

                var idx = 2
                while (idx < points.size) {
                    // With scale 10, a previous x of 12.3 and a stored short of 25, the new x is
                    // 12.3 - 2.5 = 9.8. Each point depends on the one before it, so the loop must
                    // run in order.
                    points[idx] = points[idx - 2] - (byteReader.readShort() / scale)
                    points[idx + 1] = points[idx - 1] - (byteReader.readShort() / scale)
                    idx += 2
                }

                val min = IntPoint(
                    FloatArrayUtils.minInRange(points, 0, points.size, 2).toInt(),
                    FloatArrayUtils.minInRange(points, 1, points.size, 2).toInt()
                )
                val max = IntPoint(
                    FloatArrayUtils.maxInRange(points, 0, points.size, 2).toInt() + 1,
                    FloatArrayUtils.maxInRange(points, 1, points.size, 2).toInt() + 1
                )
                val bounds = MBR(min, max)
                bounds.offset(mapCenter.x, mapCenter.y)

                val po = PolylineObject()
                po.points = points
                po.bounds = bounds

                return po
            }
            // The compressed body is an opaque varint block, so the number of points is only known
            // after decoding it.
            KNMapLayerObjectGeometryType.CompressLineString -> {
                // The unsigned short read here is used as the byte length of the compressed block,
                // both for readBytes and as the stop position in decodeCompressedPoints.
                val pointCount = byteReader.readUShort().toInt()
                // The returned array holds x,y pairs that are already relative to mapCenter, so
                // the bounds below are computed the same way as for the other line types.
                val points = GeometryDecoder.decodeCompressedPoints( byteReader.readBytes(pointCount), pointCount, scale, mapCenter)
                val min = IntPoint(
                    FloatArrayUtils.minInRange(points, 0, points.size, 2).toInt(),
                    FloatArrayUtils.minInRange(points, 1, points.size, 2).toInt()
                )
                val max = IntPoint(
                    FloatArrayUtils.maxInRange(points, 0, points.size, 2).toInt() + 1,
                    FloatArrayUtils.maxInRange(points, 1, points.size, 2).toInt() + 1
                )
                val bounds = MBR(min, max)
                bounds.offset(mapCenter.x, mapCenter.y)

                val cpo = PolylineObject()
                cpo.points = points
                cpo.bounds = bounds


                return cpo
            }
            // The reading order is fixed by the stream: rings first, then the border
            // triangulations. Swapping the two calls would read ring bytes as borders.
            KNMapLayerObjectGeometryType.Polygon -> {
                // Passing false makes the ring count a single unsigned byte, so a non-multi
                // polygon holds at most 255 rings.
                val rings = GeometryDecoder.decodeRings(byteReader, scale, mapCenter, false)
                val borders = GeometryDecoder.decodeBorders(byteReader)

                // No point symbols are passed here, so the vertex array holds only ring
                // coordinates. meshMbr is passed so that edges on the mesh boundary are left out
                // of the border index list.
                val result = GeometryDecoder.buildPolyData(rings, null, mapCenter, meshMbr)

                val po = PolygonObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                // The triangulations are the fill index lists read from the stream, while indices
                // holds the pairs of vertices that buildPolyData kept as outline edges.
                po.triangulations = borders
                po.indices = result.borderIdcList
                return po
            }
            KNMapLayerObjectGeometryType.PrevPolygon -> {
                val rings = GeometryDecoder.decodeDeltaRings(byteReader, scale, mapCenter, false)
                val borders = GeometryDecoder.decodeBorders(byteReader)

                val result = GeometryDecoder.buildPolyData(rings, null, mapCenter, meshMbr)

                val po = PolygonObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.indices = result.borderIdcList
                return po
            }
            KNMapLayerObjectGeometryType.CompressPolygon -> {
                val rings = GeometryDecoder.decodeCompressedRings(byteReader, scale, mapCenter, false)
                val borders = GeometryDecoder.decodeBorders(byteReader)

                val result = GeometryDecoder.buildPolyData(rings, null, mapCenter, meshMbr)

                val po = PolygonObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.indices = result.borderIdcList
                return po
            }
            // Combine types store point-symbol coordinates after the borders. buildPolyData
            // appends them after the ring vertices, so they add vertices without changing the
            // bounds or the edge list.
            KNMapLayerObjectGeometryType.CombinePolygon -> {
                val rings = GeometryDecoder.decodeRings(byteReader, scale, mapCenter, false)
                val borders = GeometryDecoder.decodeBorders(byteReader)
                val pointSymbols = GeometryDecoder.decodePoints(byteReader, scale, mapCenter)

                val result = GeometryDecoder.buildPolyData(rings, pointSymbols, mapCenter, meshMbr)

                val po = PolygonObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.indices = result.borderIdcList
                return po
            }
            KNMapLayerObjectGeometryType.CombinePrevPolygon -> {
                val rings = GeometryDecoder.decodeDeltaRings(byteReader, scale, mapCenter, false)
                val borders = GeometryDecoder.decodeBorders(byteReader)
                val pointSymbols = GeometryDecoder.decodePoints(byteReader, scale, mapCenter)

                val result = GeometryDecoder.buildPolyData(rings, pointSymbols, mapCenter, meshMbr)

                val po = PolygonObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.indices = result.borderIdcList
                return po
            }
            KNMapLayerObjectGeometryType.CombineCompressPolygon -> {
                val rings = GeometryDecoder.decodeCompressedRings(byteReader, scale, mapCenter, false)
                val borders = GeometryDecoder.decodeBorders(byteReader)
                val pointSymbols = GeometryDecoder.decodePoints(byteReader, scale, mapCenter)

                val result = GeometryDecoder.buildPolyData(rings, pointSymbols, mapCenter, meshMbr)

                val po = PolygonObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.indices = result.borderIdcList
                return po
            }
            // The height byte comes before the rings and is needed in two places: it sets the z of
            // the top vertices inside the ring decoder, and it is stored on the object.
            KNMapLayerObjectGeometryType.BuildingPolygon -> {
                val buildingHeight = byteReader.readByte()
                val rings = GeometryDecoder.decodeBuildingRings(byteReader, scale, mapCenter, false, buildingHeight)
                val borders = GeometryDecoder.decodeBuildingBorders(byteReader)

                // Buildings go through buildBuildingData, which has no meshMbr parameter, so no
                // boundary-edge filtering is done for them.
                val result = GeometryDecoder.buildBuildingData(rings, null, mapCenter)

                val po = BuildingObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.height = buildingHeight
                po.roofIndex = result.wallIdx
                po.wallIndex = result.roofLineIdx
                return po
            }
            KNMapLayerObjectGeometryType.BuildingPrevPolygon -> {
                val buildingHeight = byteReader.readByte()
                val rings = GeometryDecoder.decodeDeltaBuildingRings(byteReader, scale, mapCenter, false, buildingHeight)
                val borders = GeometryDecoder.decodeBuildingBorders(byteReader)

                val result = GeometryDecoder.buildBuildingData(rings, null, mapCenter)

                val po = BuildingObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.height = buildingHeight
                po.roofIndex = result.wallIdx
                po.wallIndex = result.roofLineIdx
                return po
            }
            KNMapLayerObjectGeometryType.BuildingCompressPolygon -> {
                val buildingHeight = byteReader.readByte()
                val rings = GeometryDecoder.decodeCompressedBuildingRings(byteReader, scale, mapCenter, false, buildingHeight)
                val borders = GeometryDecoder.decodeBuildingBorders(byteReader)

                val result = GeometryDecoder.buildBuildingData(rings, null, mapCenter)

                val po = BuildingObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.height = buildingHeight
                po.roofIndex = result.wallIdx
                po.wallIndex = result.roofLineIdx
                return po
            }
            KNMapLayerObjectGeometryType.BuildingCombinePolygon -> {
                val buildingHeight = byteReader.readByte()
                val rings = GeometryDecoder.decodeBuildingRings(byteReader, scale, mapCenter, false, buildingHeight)
                val borders = GeometryDecoder.decodeBuildingBorders(byteReader)
                // The symbol points also receive the height, so they get the same four-vertex
                // layout as ring points and can sit in the same vertex array.
                val pointSymbols = GeometryDecoder.decodeSymbolPoints(byteReader, scale, mapCenter, buildingHeight)

                val result = GeometryDecoder.buildBuildingData(rings, pointSymbols, mapCenter)

                val po = BuildingObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.height = buildingHeight
                po.roofIndex = result.wallIdx
                po.wallIndex = result.roofLineIdx
                return po
            }
            KNMapLayerObjectGeometryType.BuildingCombinePrevPolygon -> {
                val buildingHeight = byteReader.readByte()
                val rings = GeometryDecoder.decodeDeltaBuildingRings(byteReader, scale, mapCenter, false, buildingHeight)
                val borders = GeometryDecoder.decodeBuildingBorders(byteReader)
                val pointSymbols = GeometryDecoder.decodeSymbolPoints(byteReader, scale, mapCenter, buildingHeight)

                val result = GeometryDecoder.buildBuildingData(rings, pointSymbols, mapCenter)

                val po = BuildingObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.height = buildingHeight
                po.roofIndex = result.wallIdx
                po.wallIndex = result.roofLineIdx
                return po
            }
            KNMapLayerObjectGeometryType.BuildingCombineCompressPolygon -> {
                val buildingHeight = byteReader.readByte()
                val rings = GeometryDecoder.decodeCompressedBuildingRings(byteReader, scale, mapCenter, false, buildingHeight)
                val borders = GeometryDecoder.decodeBuildingBorders(byteReader)
                val pointSymbols = GeometryDecoder.decodeSymbolPoints(byteReader, scale, mapCenter, buildingHeight)

                val result = GeometryDecoder.buildBuildingData(rings, pointSymbols, mapCenter)

                val po = BuildingObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.height = buildingHeight
                po.roofIndex = result.wallIdx
                po.wallIndex = result.roofLineIdx
                return po
            }

            // Multi polygons read their ring count as an unsigned short instead of a byte. Apart
            // from that they decode exactly like the single Polygon branch.
            KNMapLayerObjectGeometryType.MultiPolygon -> {
                val rings = GeometryDecoder.decodeRings(byteReader, scale, mapCenter, true)
                val borders = GeometryDecoder.decodeBorders(byteReader)

                val result = GeometryDecoder.buildPolyData(rings, null, mapCenter, meshMbr)

                val mpo = PolygonObject()
                mpo.vertices = result.poly
                mpo.bounds = result.mbr
                mpo.triangulations = borders
                mpo.indices = result.borderIdcList
                return mpo
            }
            KNMapLayerObjectGeometryType.MultiPrevPolygon -> {
                val rings = GeometryDecoder.decodeDeltaRings(byteReader, scale, mapCenter, true)
                val borders = GeometryDecoder.decodeBorders(byteReader)

                val result = GeometryDecoder.buildPolyData(rings, null, mapCenter, meshMbr)

                val mpo = PolygonObject()
                mpo.vertices = result.poly
                mpo.bounds = result.mbr
                mpo.triangulations = borders
                mpo.indices = result.borderIdcList
                return mpo
            }
            KNMapLayerObjectGeometryType.MultiCompressPolygon -> {
                val rings = GeometryDecoder.decodeCompressedRings(byteReader, scale, mapCenter, true)
                val borders = GeometryDecoder.decodeBorders(byteReader)

                val result = GeometryDecoder.buildPolyData(rings, null, mapCenter, meshMbr)

                val mpo = PolygonObject()
                mpo.vertices = result.poly
                mpo.bounds = result.mbr
                mpo.triangulations = borders
                mpo.indices = result.borderIdcList
                return mpo
            }
            KNMapLayerObjectGeometryType.CombineMultiPolygon -> {
                val rings = GeometryDecoder.decodeRings(byteReader, scale, mapCenter, true)
                val borders = GeometryDecoder.decodeBorders(byteReader)
                val pointSymbols = GeometryDecoder.decodePoints(byteReader, scale, mapCenter)

                val result = GeometryDecoder.buildPolyData(rings, pointSymbols, mapCenter, meshMbr)

                val mpo = PolygonObject()
                mpo.vertices = result.poly
                mpo.bounds = result.mbr
                mpo.triangulations = borders
                mpo.indices = result.borderIdcList
                return mpo
            }
            KNMapLayerObjectGeometryType.CombineMultiPrevPolygon -> {
                val rings = GeometryDecoder.decodeDeltaRings(byteReader, scale, mapCenter, true)
                val borders = GeometryDecoder.decodeBorders(byteReader)
                val pointSymbols = GeometryDecoder.decodePoints(byteReader, scale, mapCenter)

                val result = GeometryDecoder.buildPolyData(rings, pointSymbols, mapCenter, meshMbr)

                val mpo = PolygonObject()
                mpo.vertices = result.poly
                mpo.bounds = result.mbr
                mpo.triangulations = borders
                mpo.indices = result.borderIdcList
                return mpo
            }
            KNMapLayerObjectGeometryType.CombineMultiCompressPolygon -> {
                val rings = GeometryDecoder.decodeCompressedRings(byteReader, scale, mapCenter, true)
                val borders = GeometryDecoder.decodeBorders(byteReader)
                val pointSymbols = GeometryDecoder.decodePoints(byteReader, scale, mapCenter)

                val result = GeometryDecoder.buildPolyData(rings, pointSymbols, mapCenter, meshMbr)

                val mpo = PolygonObject()
                mpo.vertices = result.poly
                mpo.bounds = result.mbr
                mpo.triangulations = borders
                mpo.indices = result.borderIdcList
                return mpo
            }
            KNMapLayerObjectGeometryType.BuildingMultiPolygon -> {
                val buildingHeight = byteReader.readByte()
                val rings = GeometryDecoder.decodeBuildingRings(byteReader, scale, mapCenter, true, buildingHeight)
                val borders = GeometryDecoder.decodeBuildingBorders(byteReader)

                val result = GeometryDecoder.buildBuildingData(rings, null, mapCenter)

                val po = BuildingObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.height = buildingHeight
                po.roofIndex = result.wallIdx
                po.wallIndex = result.roofLineIdx
                return po
            }
            KNMapLayerObjectGeometryType.BuildingMultiPrevPolygon -> {
                val buildingHeight = byteReader.readByte()
                val rings = GeometryDecoder.decodeDeltaBuildingRings(byteReader, scale, mapCenter, true, buildingHeight)
                val borders = GeometryDecoder.decodeBuildingBorders(byteReader)

                val result = GeometryDecoder.buildBuildingData(rings, null, mapCenter)

                val po = BuildingObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.height = buildingHeight
                po.roofIndex = result.wallIdx
                po.wallIndex = result.roofLineIdx
                return po
            }
            KNMapLayerObjectGeometryType.BuildingMultiCompressPolygon -> {
                val buildingHeight = byteReader.readByte()
                val rings = GeometryDecoder.decodeCompressedBuildingRings(byteReader, scale, mapCenter, true, buildingHeight)
                val borders = GeometryDecoder.decodeBuildingBorders(byteReader)

                val result = GeometryDecoder.buildBuildingData(rings, null, mapCenter)

                val po = BuildingObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.height = buildingHeight
                po.roofIndex = result.wallIdx
                po.wallIndex = result.roofLineIdx
                return po
            }
            KNMapLayerObjectGeometryType.BuildingCombineMultiPolygon -> {
                val buildingHeight = byteReader.readByte()
                val rings = GeometryDecoder.decodeBuildingRings(byteReader, scale, mapCenter, true, buildingHeight)
                val borders = GeometryDecoder.decodeBuildingBorders(byteReader)
                val pointSymbols = GeometryDecoder.decodeSymbolPoints(byteReader, scale, mapCenter, buildingHeight)

                val result = GeometryDecoder.buildBuildingData(rings, pointSymbols, mapCenter)

                val bo = BuildingObject()
                bo.vertices = result.poly
                bo.bounds = result.mbr
                bo.triangulations = borders
                bo.height = buildingHeight
                bo.roofIndex = result.wallIdx
                bo.wallIndex = result.roofLineIdx
                return bo
            }
            KNMapLayerObjectGeometryType.BuildingCombineMultiPrevPolygon -> {
                val buildingHeight = byteReader.readByte()
                val rings = GeometryDecoder.decodeDeltaBuildingRings(byteReader, scale, mapCenter, true, buildingHeight)
                val borders = GeometryDecoder.decodeBuildingBorders(byteReader)
                val pointSymbols = GeometryDecoder.decodeSymbolPoints(byteReader, scale, mapCenter, buildingHeight)

                val result = GeometryDecoder.buildBuildingData(rings, pointSymbols, mapCenter)

                val bo = BuildingObject()
                bo.vertices = result.poly
                bo.bounds = result.mbr
                bo.triangulations = borders
                bo.height = buildingHeight
                bo.roofIndex = result.wallIdx
                bo.wallIndex = result.roofLineIdx
                return bo
            }
            KNMapLayerObjectGeometryType.BuildingCombineMultiCompressPolygon -> {
                val buildingHeight = byteReader.readByte()
                val rings = GeometryDecoder.decodeCompressedBuildingRings(byteReader, scale, mapCenter, true, buildingHeight)
                val borders = GeometryDecoder.decodeBuildingBorders(byteReader)
                val pointSymbols = GeometryDecoder.decodeSymbolPoints(byteReader, scale, mapCenter, buildingHeight)

                val result = GeometryDecoder.buildBuildingData(rings, pointSymbols, mapCenter)

                val bo = BuildingObject()
                bo.vertices = result.poly
                bo.bounds = result.mbr
                bo.triangulations = borders
                bo.height = buildingHeight
                bo.roofIndex = result.wallIdx
                bo.wallIndex = result.roofLineIdx
                return bo
            }

            // A ground symbol is one rotated point: a 16-bit rotation followed by absolute int x
            // and y. The reads must happen in that order.
            KNMapLayerObjectGeometryType.GroundSymbol -> {
                val go = GroundSymbol()

                // As in the LineString branch, scale is truncated before it multiplies the center,
                // while the division below uses the float scale.
                val intScaleInt = scale.toInt()
                val scaleXOffset = mapCenter.x
                val scaleYOffset = mapCenter.y * intScaleInt
                val rotation = byteReader.readShort().toFloat()
                // With scale 10 and mapCenter (500, 700), raw ints (5123, 7050) become the point
                // (12.3, 5.0) relative to mapCenter.
                val point = FloatPoint(
                    (byteReader.readInt() - scaleXOffset * intScaleInt) / scale,
                    (byteReader.readInt() - scaleYOffset) / scale
                )
                // anchorPoint brings the local point back to the map's integer frame by adding
                // mapCenter after truncation, so (12.3, 5.0) with center (500, 700) gives (512,
                // 705).
                val anchorPoint = IntPoint(mapCenter.x + point.x.toInt(), mapCenter.y + point.y.toInt())

                go.rotation = rotation
                go.point = point
                go.anchorPoint = anchorPoint

                return go
            }
            // Here the position is a short offset from the mesh centre, not an absolute value,
            // which keeps each record to three shorts.
            KNMapLayerObjectGeometryType.GroundCenterOfSymbol -> {
                val gs = GroundSymbol()

                val rotation = byteReader.readShort().toFloat()
                // The offset is subtracted from the mesh centre expressed relative to mapCenter.
                // For example, a centre x of 1100, mapCenter.x of 1000, a short of 50 and scale 10
                // give 100 - 5 = 95, and the anchor x becomes 1095.
                val point = FloatPoint(
                    meshMbr.centerX() - mapCenter.x - (byteReader.readShort() / scale),
                    meshMbr.centerY() - mapCenter.y - (byteReader.readShort() / scale)
                )
                val anchorPoint = IntPoint(mapCenter.x + point.x.toInt(), mapCenter.y + point.y.toInt())

                gs.rotation = rotation
                gs.point = point
                gs.anchorPoint = anchorPoint

                return gs
            }
            KNMapLayerObjectGeometryType.AnchorGroundSymbol -> {
                val ags = GroundSymbol()

                // The alignment byte is read before the rotation and lowered by one, so a stored 3
                // becomes 2 and a stored 0 becomes -1.
                val alignment = (byteReader.readByte() - 1).toByte()

                val intScaleInt = scale.toInt()
                val scaleXOffset = mapCenter.x
                val scaleYOffset = mapCenter.y * intScaleInt
                val rotation = byteReader.readShort().toFloat()
                val point = FloatPoint(
                    (byteReader.readInt() - scaleXOffset * intScaleInt) / scale,
                    (byteReader.readInt() - scaleYOffset) / scale
                )
                val anchorPoint = IntPoint(mapCenter.x + point.x.toInt(), mapCenter.y + point.y.toInt())

                ags.rotation = rotation
                ags.point = point
                ags.anchorPoint = anchorPoint
                ags.alignment = alignment

                return ags
            }
            // This combines the alignment byte of the anchor variant with the mesh-centre-relative
            // position of GroundCenterOfSymbol, in the order alignment, rotation, x offset, y
            // offset.
            KNMapLayerObjectGeometryType.AnchorGroundCenterOfSymbol -> {
                val ags = GroundSymbol()

                val alignment = (byteReader.readByte() - 1).toByte()
                val rotation = byteReader.readShort().toFloat()
                val point = FloatPoint(
                    meshMbr.centerX() - mapCenter.x - (byteReader.readShort() / scale),
                    meshMbr.centerY() - mapCenter.y - (byteReader.readShort() / scale)
                )
                val anchorPoint = IntPoint(mapCenter.x + point.x.toInt(), mapCenter.y + point.y.toInt())

                ags.rotation = rotation
                ags.point = point
                ags.anchorPoint = anchorPoint
                ags.alignment = alignment

                return ags
            }

            // A parking area is stored as exactly four absolute corners with no border section.
            // The single ring and its fan triangulation are built locally, and then it takes the
            // same buildPolyData path as other polygons.
            KNMapLayerObjectGeometryType.ParkingAreaPolygon -> {
                val rings = arrayOf<FloatArray?>(GeometryDecoder.decodeBoundingQuad(byteReader, scale, mapCenter))
                // createQuadBorder's indices 0 to 3 line up with the four points of the only ring,
                // which buildPolyData places first in the vertex array.
                val borders = arrayOf(GeometryDecoder.createQuadBorder())

                val result = GeometryDecoder.buildPolyData(rings, null, mapCenter, meshMbr)

                val po = PolygonObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.indices = result.borderIdcList
                return po
            }
            // The building form of a parking area reads its height byte before the four corners.
            // Its roof triangulation indexes the top vertex of each corner.
            KNMapLayerObjectGeometryType.ParkingAreaBuildingPolygon -> {
                val rings = arrayOfNulls<FloatArray?>(1)

                val buildingHeight = byteReader.readByte()

                // buildQuadWalls returns 64 floats (four points with sixteen floats each), which
                // is the same layout decodeBuildingRings produces, so buildBuildingData treats it
                // like any building ring.
                rings[0] = GeometryDecoder.buildQuadWalls(byteReader, scale, mapCenter, buildingHeight)
                val borders = arrayOf(GeometryDecoder.createBuildingBorder())

                val result = GeometryDecoder.buildBuildingData(rings, null, mapCenter)

                val po = BuildingObject()
                po.vertices = result.poly
                po.bounds = result.mbr
                po.triangulations = borders
                po.height = buildingHeight
                po.roofIndex = result.wallIdx
                po.wallIndex = result.roofLineIdx
                return po
            }

            else -> throw RuntimeException("Unsupported type")
        }
    }

    /**
     * Holds the stateless helpers. Each one takes everything it needs as parameters and only
     * changes the reader's position and the arrays it creates.
     */
    companion object GeometryDecoder {

        /**
         * wallIdx and roofLineIdx hold one ShortArray per ring, at the same position as the ring
         * in the input array. A null ring leaves its slot null.
         */
        data class BuildingData(
            val poly: FloatArray,
            val mbr: MBR,
            val wallIdx: GLIndex,
            val roofLineIdx: GLIndex
        )

        /**
         * Builds a four-index fan over vertices 0, 1, 2 and 3, which fills a quad whose corners
         * are stored in order around its edge.
         */
        fun createQuadBorder(): GLTriangulation {
            val tri = TriangulationFactory.createTriangulation(4)
            tri.mode = GLES20.GL_TRIANGLE_FAN

            tri.idxArr[0] = 0
            tri.idxArr[1] = 1
            tri.idxArr[2] = 2
            tri.idxArr[3] = 3

            return tri
        }

        /**
         * Building vertices come four per ring point, with the top vertex first, so 0, 4, 8 and 12
         * are the top vertices of the four corners, and the fan fills the roof at building height.
         */
        fun createBuildingBorder(): GLTriangulation {
            val tri = TriangulationFactory.createTriangulation(4)
            tri.mode = GLES20.GL_TRIANGLE_FAN

            tri.idxArr[0] = 0
            tri.idxArr[1] = (4 * 1).toShort()
            tri.idxArr[2] = (4 * 2).toShort()
            tri.idxArr[3] = (4 * 3).toShort()

            return tri
        }

        // Each point is a varint holding a pair of zigzag deltas packed by an inverse triangular-number pairing.
        fun decodeCompressedPoints(
            compressedPoints: ByteArray,
            compressedSize: Int,
            pfScale: Float,
            mapCenter: IntPoint
        ): FloatArray {

            // pos is the only read cursor. Both loops share it, so the inner loop leaves it at the
            // first byte of the next varint.
            var pos = 0
            // The running base starts at minus mapCenter times scale. Dividing by scale later
            // therefore gives accumulated / scale - mapCenter, which means the first delta is in
            // effect an absolute coordinate.
            var baseX: Float = -(mapCenter.x * pfScale)
            var baseY: Float = -(mapCenter.y * pfScale)

            val coords = ArrayList<Float>()
            while (pos < compressedSize) {
                var value: Long = 0
                var value_len = 0
                // Bytes are taken in groups of seven bits, lowest group first, for as long as the
                // high bit is set. The loop also stops at compressedSize, so a varint cut off at
                // the end of the block keeps the bits read so far.
                while (pos < compressedSize) {
                    val byte =
                        compressedPoints[pos++].toUByte().toInt()
                    if (byte == -1) {
                        break
                    }

                    // For bytes 0x96 then 0x01, the first adds 0x16 and keeps reading, and the
                    // second adds 1 shifted left by 7, giving 150.
                    value = value or (byte.and(0x7F).toLong().shl(value_len))
                    value_len += 7

                    if (byte.shr(7) == 0) {
                        break
                    }
                }

                // a is the largest triangular index whose start is at or below value, and b is the
                // position inside that diagonal. For value 5, sqrt(45) is about 6.708, so a = 2
                // and b = 5 - 3 = 2, giving xDelta 2 and yDelta 0.
                val a = ((sqrt((8 * value + 5).toDouble()) - 1) / 2).toInt()
                val b = (value - a.toLong() * (a + 1) / 2).toInt()
                val xDelta = b
                val yDelta = (a - b)
                // Zigzag decoding maps 0, 1, 2, 3 to 0, -1, 1, -2. The pair (2, 0) from the
                // example above becomes deltaX 1 and deltaY 0.
                val deltaX = (-(xDelta.and(0x1))).xor(xDelta shr 1)
                val deltaY = (yDelta shr 1).xor(-(yDelta.and(0x1)))
                // Deltas build up in scaled integer units and are divided only when each point is
                // emitted, so rounding error does not add up from one point to the next.
                baseX += deltaX
                baseY += deltaY

                val x = baseX / pfScale
                val y = baseY / pfScale

                coords.add(x)
                coords.add(y)
            }

            return coords.toFloatArray()
        }

        /**
         * Reads an unsigned-short count of absolute int pairs and returns them as x,y floats
         * relative to mapCenter, or null when the count is zero, in which case only the two count
         * bytes are read.
         */
        fun decodePoints(
            byteReader: BigEndianReader,
            pfScale: Float,
            mapCenter: IntPoint
        ): FloatArray? {
            val offsetCnt = byteReader.readUShort().toInt()

            if (offsetCnt > 0) {
                // Unlike the LineString branch, the product mapCenter.x * pfScale is computed in
                // float and truncated afterwards; for example, mapCenter.x 500 with scale 2.5
                // gives 1250.
                val xOffset = (mapCenter.x * pfScale).toInt()
                val yOffset = (mapCenter.y * pfScale).toInt()

                var p = 0
                val pPoints = FloatArray(2 * offsetCnt)
                while (p < pPoints.size) {
                    pPoints[p] = (byteReader.readInt() - xOffset) / pfScale
                    pPoints[p + 1] = (byteReader.readInt() - yOffset) / pfScale

                    p += 2
                }

                return pPoints
            }

            return null
        }

        /**
         * Reads the ring count, then for each ring a byte length and a varint block. Returns null
         * when the count is zero.
         */
        fun decodeCompressedRings(
            byteReader: BigEndianReader,
            pfScale: Float,
            mapCenter: IntPoint,
            bMulti: Boolean
        ): Array<FloatArray?>? {
            // When bMulti is true the count is an unsigned short. Otherwise it is one byte masked
            // to 0 to 255, so a stored 0xC8 means 200 rings rather than -56.
            val ringCount =
                if (bMulti) byteReader.readUShort().toInt() else byteReader.readByte().toInt() and 0xFF

            var r = 0
            if (ringCount > 0) {
                val rings = arrayOfNulls<FloatArray>(ringCount)
                while (r < rings.size) {
                    // Every ring's block is read in full even when it decodes to no points, which
                    // keeps the reader aligned with the next ring.
                    val compressedSize = byteReader.readUShort().toInt()
                    val compressedPoints = byteReader.readBytes(compressedSize)

                    val ps = decodeCompressedPoints(
                        compressedPoints,
                        compressedSize,
                        pfScale,
                        mapCenter
                    )

                    // A ring that decodes to no points keeps its null slot, and buildPolyData and
                    // buildBuildingData skip null slots.
                    if (ps.size / 2 > 0) {
                        rings[r] = ps
                    }

                    r++
                }

                return rings
            }

            return null
        }

        /**
         * Reads rings of absolute int pairs, each with its own int point count, and returns them
         * relative to mapCenter, or null when there are no rings.
         */
        fun decodeRings(
            byteReader: BigEndianReader,
            pfScale: Float,
            mapCenter: IntPoint,
            bMulti: Boolean
        ): Array<FloatArray?>? {
            val ringCount =
                if (bMulti) byteReader.readUShort().toInt() else (byteReader.readByte().toInt() and 0xFF)

            var r = 0
            if (ringCount > 0) {
                val rings = arrayOfNulls<FloatArray>(ringCount)
                val xOffset = (mapCenter.x * pfScale).toInt()
                val yOffset = (mapCenter.y * pfScale).toInt()

                while (r < rings.size) {
                    val pointCount = byteReader.readInt()
                    // A count of zero or less reads no coordinates and leaves that slot null, so
                    // later rings are read from the correct position.
                    if (pointCount <= 0) {
                        r++

                        continue
                    }

                    var p = 0
                    val ps = FloatArray(2 * pointCount)
                    while (p < ps.size) {
                        ps[p] = (byteReader.readInt() - xOffset) / pfScale
                        ps[p + 1] = (byteReader.readInt() - yOffset) / pfScale

                        p += 2
                    }

                    rings[r] = ps

                    r++
                }

                return rings
            }

            return null
        }

        /**
         * Expands each symbol point into four vertices with the same shape as a building ring
         * point, so the points can be appended to a building's vertex array and indexed with the
         * same stride of four floats.
         */
        fun decodeSymbolPoints(
            byteReader: BigEndianReader,
            pfScale: Float,
            mapCenter: IntPoint,
            height: Byte
        ): FloatArray? {
            val pointCount = byteReader.readUShort().toInt()
            if (pointCount > 0) {
                val xOffset = mapCenter.x * pfScale
                val yOffset = mapCenter.y * pfScale
                // The unsigned height is multiplied by 3, so a stored byte of 0xC8 (200) puts the
                // top vertices at z = 600.
                val floatHeight =
                    ((height.toInt()) and 0xFF) * 3.0f

                var p = 0
                // Each point takes 16 floats: four vertices of x, y, z and a fourth component.
                val floorPoints = FloatArray(8 * 2 * pointCount)
                while (p < floorPoints.size) {
                    // Here the offset stays a float and is subtracted from the int read before
                    // dividing, unlike decodePoints, which truncates the offset first.
                    floorPoints[p] =
                        (byteReader.readInt() - xOffset) / pfScale
                    floorPoints[p + 1] =
                        (byteReader.readInt() - yOffset) / pfScale
                    floorPoints[p + 2] = floatHeight
                    // The fourth component of every symbol vertex is fixed at 1.0, whereas ring
                    // vertices receive a computed shade value in that slot.
                    floorPoints[p + 3] = 1.0f

                    // Vertices 1 and 3 sit at z = 0 and vertices 0 and 2 at the full height,
                    // giving a top vertex and a bottom vertex twice at the same x,y.
                    floorPoints[p + 4] = floorPoints[p]
                    floorPoints[p + 5] = floorPoints[p + 1]
                    floorPoints[p + 6] = 0.0f
                    floorPoints[p + 7] = 1.0f

                    floorPoints[p + 8] = floorPoints[p]
                    floorPoints[p + 9] = floorPoints[p + 1]
                    floorPoints[p + 10] = floatHeight
                    floorPoints[p + 11] = 1.0f

                    floorPoints[p + 12] = floorPoints[p]
                    floorPoints[p + 13] = floorPoints[p + 1]
                    floorPoints[p + 14] = 0.0f
                    floorPoints[p + 15] = 1.0f

                    p += 16
                }

                return floorPoints
            }

            return null
        }

        /**
         * Turns each absolute-coordinate ring into wall vertices: every point becomes four
         * vertices (top, bottom, top, bottom), and the fourth component of each vertex carries a
         * shade computed from the direction of the wall that vertex belongs to. Empty rings stay
         * null, and a count of zero returns null.
         */
        fun decodeBuildingRings(
            byteReader: BigEndianReader,
            pfScale: Float,
            mapCenter: IntPoint,
            bMulti: Boolean,
            height: Byte
        ): Array<FloatArray?>? {
            val ringCount =
                if (bMulti) byteReader.readUShort().toInt() else (byteReader.readByte().toInt() and 0xFF)

            var r = 0
            if (ringCount > 0) {
                val rings = arrayOfNulls<FloatArray>(ringCount)

                val xOffset = mapCenter.x * pfScale
                val yOffset = mapCenter.y * pfScale
                // The height byte is treated as unsigned before being scaled by 3, so values from
                // 128 to 255 do not become negative heights.
                val a = height.toInt() and 0xFF
                val floatHeight = a * 3.0f

                while (r < rings.size) {
                    val pointCount = byteReader.readInt()
                    if (pointCount <= 0) {
                        r++

                        continue
                    }
                    // Sixteen floats per point: vertices 0 and 1 of a point start the wall that
                    // arrives from the previous point, while vertices 2 and 3 begin the wall that
                    // leaves toward the next point.
                    val floorPoints = FloatArray(4 * 4 * pointCount)

                    // The first point is written outside the loop because its shade can only be
                    // known once the last point exists, when the closing wall is computed.
                    floorPoints[0] = (byteReader.readInt() - xOffset) / pfScale
                    floorPoints[1] = (byteReader.readInt() - yOffset) / pfScale
                    floorPoints[2] = floatHeight

                    floorPoints[4] = floorPoints[0]
                    floorPoints[5] = floorPoints[1]
                    floorPoints[6] = 0.0f

                    floorPoints[8] = floorPoints[0]
                    floorPoints[9] = floorPoints[1]
                    floorPoints[10] = floatHeight

                    floorPoints[12] = floorPoints[0]
                    floorPoints[13] = floorPoints[1]
                    floorPoints[14] = 0.0f

                    // p starts each point's 16-float block, so p - 16 and p - 15 are the x and y
                    // of the previous point.
                    var p = 16
                    while (p < floorPoints.size) {
                        floorPoints[p] =
                            (byteReader.readInt() - xOffset) / pfScale
                        floorPoints[p + 1] =
                            (byteReader.readInt() - yOffset) / pfScale
                        floorPoints[p + 2] = floatHeight

                        floorPoints[p + 4] = floorPoints[p]
                        floorPoints[p + 5] = floorPoints[p + 1]
                        floorPoints[p + 6] = 0.0f

                        floorPoints[p + 8] = floorPoints[p]
                        floorPoints[p + 9] = floorPoints[p + 1]
                        floorPoints[p + 10] = floatHeight

                        floorPoints[p + 12] = floorPoints[p]
                        floorPoints[p + 13] = floorPoints[p + 1]
                        floorPoints[p + 14] = 0.0f

                        val xDelta = floorPoints[p] - floorPoints[p - 16]
                        val yDelta = floorPoints[p + 1] - floorPoints[p - 15]
                        // The shade is 0.8 plus 0.051999986 times the absolute x share of the
                        // wall's unit direction, so it ranges from 0.8 for a wall along y to about
                        // 0.852 for a wall along x.
                        val shade =
                            abs(xDelta / sqrt((xDelta * xDelta + yDelta * yDelta).toDouble()).toFloat()) * 0.051999986f + 0.8f
                        // One wall gets one shade on all four of its corners: vertices 2 and 3 of
                        // the previous point (floats p - 5 and p - 1) and vertices 0 and 1 of this
                        // point (floats p + 3 and p + 7). This is why each point holds two copies
                        // of its top and bottom vertices.
                        floorPoints[p - 5] = shade
                        floorPoints[p - 1] = shade
                        floorPoints[p + 3] = shade
                        floorPoints[p + 7] = shade

                        p += 16
                    }

                    run {
                        // size - 4 and size - 3 are the x and y of the last vertex of the last
                        // point, so this is the closing wall from the last point back to the
                        // first.
                        val xDelta = floorPoints[0] - floorPoints[floorPoints.size - 4]
                        val yDelta = floorPoints[1] - floorPoints[floorPoints.size - 3]
                        val shade = abs(
                            xDelta / sqrt((xDelta * xDelta + yDelta * yDelta).toDouble()).toFloat()
                        ) * 0.051999986f + 0.8f
                        // The closing shade goes to vertices 0 and 1 of the first point and to
                        // vertices 2 and 3 of the last point, which fills the slots left open by
                        // the loop.
                        floorPoints[3] = shade
                        floorPoints[7] = shade
                        floorPoints[floorPoints.size - 5] = shade
                        floorPoints[floorPoints.size - 1] = shade
                    }

                    rings[r] = floorPoints

                    r++
                }

                return rings
            }

            return null
        }

        /**
         * Same vertex and shade layout as decodeBuildingRings, but the ring coordinates come from
         * a varint block decoded by decodeCompressedPoints.
         */
        fun decodeCompressedBuildingRings(
            byteReader: BigEndianReader,
            pfScale: Float,
            mapCenter: IntPoint,
            bMulti: Boolean,
            height: Byte
        ): Array<FloatArray?>? {
            val ringCount =
                if (bMulti) byteReader.readUShort().toInt() else (byteReader.readByte().toInt() and 0xFF)

            var r = 0
            if (ringCount > 0) {
                val rings = arrayOfNulls<FloatArray>(ringCount)

                val a = height.toInt()
                val floatHeight = ((a) and 0xFF) * 3.0f

                while (r < rings.size) {
                    val compressedSize = byteReader.readUShort().toInt()
                    val compressedPoints = byteReader.readBytes(compressedSize)

                    val ps = decodeCompressedPoints(
                        compressedPoints,
                        compressedSize,
                        pfScale,
                        mapCenter
                    )

                    // The point count comes from the decoded array, not from the stream, because
                    // the compressed block only stores its byte length.
                    val pointCount = ps.size / 2
                    val floorPoints = FloatArray(4 * 4 * pointCount)
                    // A block that decodes to no points leaves the slot null, and nothing further
                    // is read for that ring.
                    if (pointCount <= 0) {
                        r++

                        continue
                    }

                    floorPoints[0] = ps[0]
                    floorPoints[1] = ps[1]
                    floorPoints[2] = floatHeight

                    floorPoints[4] = floorPoints[0]
                    floorPoints[5] = floorPoints[1]
                    floorPoints[6] = 0.0f

                    floorPoints[8] = floorPoints[0]
                    floorPoints[9] = floorPoints[1]
                    floorPoints[10] = floatHeight

                    floorPoints[12] = floorPoints[0]
                    floorPoints[13] = floorPoints[1]
                    floorPoints[14] = 0.0f

                    var p = 16
                    while (p < floorPoints.size) {
                        // Output point p / 16 takes input pair 2 * (p / 16), which is p / 8; at p
                        // = 32 this reads ps[4] and ps[5], the third point.
                        floorPoints[p] = ps[p / 8]
                        floorPoints[p + 1] = ps[p / 8 + 1]
                        floorPoints[p + 2] = floatHeight

                        floorPoints[p + 4] = floorPoints[p]
                        floorPoints[p + 5] = floorPoints[p + 1]
                        floorPoints[p + 6] = 0.0f

                        floorPoints[p + 8] = floorPoints[p]
                        floorPoints[p + 9] = floorPoints[p + 1]
                        floorPoints[p + 10] = floatHeight

                        floorPoints[p + 12] = floorPoints[p]
                        floorPoints[p + 13] = floorPoints[p + 1]
                        floorPoints[p + 14] = 0.0f

                        val xDelta = floorPoints[p] - floorPoints[p - 16]
                        val yDelta = floorPoints[p + 1] - floorPoints[p - 15]
                        val shade =
                            abs(xDelta / sqrt((xDelta * xDelta + yDelta * yDelta).toDouble()).toFloat()) * 0.051999986f + 0.8f
                        floorPoints[p - 5] = shade
                        floorPoints[p - 1] = shade
                        floorPoints[p + 3] = shade
                        floorPoints[p + 7] = shade

                        p += 16
                    }

                    run {
                        val xDelta = floorPoints[0] - floorPoints[floorPoints.size - 4]
                        val yDelta = floorPoints[1] - floorPoints[floorPoints.size - 3]
                        val shade = abs(
                            xDelta / sqrt((xDelta * xDelta + yDelta * yDelta).toDouble()).toFloat()
                        ) * 0.051999986f + 0.8f
                        floorPoints[3] = shade
                        floorPoints[7] = shade
                        floorPoints[floorPoints.size - 5] = shade
                        floorPoints[floorPoints.size - 1] = shade
                    }

                    rings[r] = floorPoints

                    r++
                }

                return rings
            }

            return null
        }

        /**
         * Reads rings that store an absolute int first point followed by short deltas, and returns
         * x,y pairs relative to mapCenter, or null when there are no rings.
         */
        fun decodeDeltaRings(
            byteReader: BigEndianReader,
            pfScale: Float,
            mapCenter: IntPoint,
            bMulti: Boolean
        ): Array<FloatArray?>? {
            val ringCount =
                if (bMulti) byteReader.readUShort().toInt() else (byteReader.readByte().toInt() and 0xFF)

            var r = 0
            if (ringCount > 0) {
                val rings = arrayOfNulls<FloatArray>(ringCount)
                // The offset is truncated to Int here, unlike decodeDeltaBuildingRings, which
                // keeps it as a float.
                val xOffset = (mapCenter.x * pfScale).toInt()
                val yOffset = (mapCenter.y * pfScale).toInt()

                while (r < rings.size) {
                    val pointCount = byteReader.readInt()
                    if (pointCount <= 0) {
                        r++

                        continue
                    }

                    val ps = FloatArray(pointCount * 2)
                    ps[0] = (byteReader.readInt() - xOffset) / pfScale
                    ps[1] = (byteReader.readInt() - yOffset) / pfScale

                    var p = 2
                    while (p < ps.size) {
                        // Each point is the previous point minus the delta over scale: a previous
                        // x of 4.0, a short of -20 and scale 10 give 4.0 + 2.0 = 6.0.
                        ps[p] = (ps[p - 2] - (byteReader.readShort() / pfScale))
                        ps[p + 1] =
                            (ps[p - 1] - (byteReader.readShort() / pfScale))

                        p += 2
                    }

                    rings[r] = ps

                    r++
                }

                return rings
            }

            return null
        }

        /**
         * Combines the delta encoding of decodeDeltaRings with the four-vertex wall layout of
         * decodeBuildingRings. Because the delta is the wall's direction, the shade is computed
         * before the new point's vertices are written.
         */
        fun decodeDeltaBuildingRings(
            byteReader: BigEndianReader,
            pfScale: Float,
            mapCenter: IntPoint,
            bMulti: Boolean,
            height: Byte
        ): Array<FloatArray?>? {
            val ringCount =
                if (bMulti) byteReader.readUShort().toInt() else (byteReader.readByte().toInt() and 0xFF)

            var r = 0
            if (ringCount > 0) {
                val rings = arrayOfNulls<FloatArray>(ringCount)
                val xOffset = (mapCenter.x * pfScale)
                val yOffset = (mapCenter.y * pfScale)
                val floatHeight = (height.toInt() and 0xFF) * 3.0f

                while (r < rings.size) {
                    val pointCount = byteReader.readInt()
                    if (pointCount <= 0) {
                        r++

                        continue
                    }
                    val floorPoints = FloatArray(4 * 4 * pointCount)

                    floorPoints[0] = (byteReader.readInt() - xOffset) / pfScale
                    floorPoints[1] = (byteReader.readInt() - yOffset) / pfScale
                    floorPoints[2] = floatHeight

                    floorPoints[4] = floorPoints[0]
                    floorPoints[5] = floorPoints[1]
                    floorPoints[6] = 0.0f

                    floorPoints[8] = floorPoints[0]
                    floorPoints[9] = floorPoints[1]
                    floorPoints[10] = floatHeight

                    floorPoints[12] = floorPoints[0]
                    floorPoints[13] = floorPoints[1]
                    floorPoints[14] = 0.0f

                    var p = 16
                    while (p < floorPoints.size) {
                        // The stored short is negated, so adding it here matches the
                        // previous-minus-delta rule used by the non-building delta decoders.
                        val xDelta = -byteReader.readShort() / pfScale
                        val yDelta = -byteReader.readShort() / pfScale
                        // The wall direction is the decoded delta itself, which gives the same
                        // shade the other ring decoders compute from consecutive points.
                        val shade =
                            abs(xDelta / sqrt((xDelta * xDelta + yDelta * yDelta).toDouble()).toFloat()) * 0.051999986f + 0.8f
                        // These two writes complete vertices 2 and 3 of the previous point. That
                        // point's block was written in the previous pass, or in the first-point
                        // setup when p is 16.
                        floorPoints[p - 5] = shade
                        floorPoints[p - 1] = shade
                        floorPoints[p] = (floorPoints[p - 16] + xDelta)
                        floorPoints[p + 1] = (floorPoints[p - 15] + yDelta)
                        floorPoints[p + 2] = floatHeight
                        floorPoints[p + 3] = shade

                        floorPoints[p + 4] = floorPoints[p]
                        floorPoints[p + 5] = floorPoints[p + 1]
                        floorPoints[p + 6] = 0.0f
                        floorPoints[p + 7] = shade

                        floorPoints[p + 8] = floorPoints[p]
                        floorPoints[p + 9] = floorPoints[p + 1]
                        floorPoints[p + 10] = floatHeight

                        floorPoints[p + 12] = floorPoints[p]
                        floorPoints[p + 13] = floorPoints[p + 1]
                        floorPoints[p + 14] = 0.0f

                        p += 16
                    }

                    run {
                        val xDelta = floorPoints[0] - floorPoints[floorPoints.size - 4]
                        val yDelta = floorPoints[1] - floorPoints[floorPoints.size - 3]
                        val shade = abs(
                            xDelta / sqrt((xDelta * xDelta + yDelta * yDelta).toDouble()).toFloat()
                        ) * 0.051999986f + 0.8f
                        floorPoints[3] = shade
                        floorPoints[7] = shade
                        floorPoints[floorPoints.size - 5] = shade
                        floorPoints[floorPoints.size - 1] = shade
                    }

                    rings[r] = floorPoints

                    r++
                }

                return rings
            }

            return null
        }

        /**
         * Reads an unsigned-short count of triangulation entries for a building and returns them
         * with every index multiplied by 4, or null when the count is zero.
         */
        fun decodeBuildingBorders(
            byteReader: BigEndianReader
        ): Array<GLTriangulation>? {
            val borderCount = byteReader.readUShort().toInt()
            if (borderCount == 0) {
                return null
            }

            val borders = mutableListOf<GLTriangulation>()
            if (borderCount > 0) {
                var b = borderCount
                while (b > 0) {
                    // The type byte's tens digit sets the width of the count and of each index,
                    // and its ones digit sets the draw mode. For example, 21 means a one-byte
                    // count, one-byte indices and GL_TRIANGLE_STRIP.
                    val type = byteReader.readByte().toInt()
                    var idcCnt = 0
                    var mode = 0

                    // load idcCount
                    when (type / 10) {
                        // For a tens digit other than 0, 1 or 2, idcCnt stays 0, no count or
                        // indices are read, and the entry adds no triangulation.
                        0 -> idcCnt = byteReader.readInt()
                        1 -> idcCnt = byteReader.readUShort().toInt()
                        2 -> idcCnt = byteReader.readByte().toInt() and 0xFF
                    }

                    // draw mode
                    when (type % 10) {
                        0 -> mode = GLES20.GL_TRIANGLES
                        1 -> mode = GLES20.GL_TRIANGLE_STRIP
                        2 -> mode = GLES20.GL_TRIANGLE_FAN
                    }

                    // indices are scaled by 4 since each building point has four vertices
                    when (type / 10) {
                        0 -> {
                            if (idcCnt > 0) {
                                val border = TriangulationFactory.createTriangulation(idcCnt)
                                border.mode = mode

                                for (i in border.idxArr.indices) {
                                    // Multiplying by 4 lands on vertex 0 of each ring point, which
                                    // is the top vertex at building height, so these
                                    // triangulations describe the roof.
                                    border.idxArr[i] = (byteReader.readShort() * 4).toShort()
                                }

                                borders += border
                            }
                        }
                        1 -> {
                            if (idcCnt > 0) {
                                val border = TriangulationFactory.createTriangulation(idcCnt)
                                border.mode = mode

                                for (i in border.idxArr.indices) {
                                    border.idxArr[i] = (byteReader.readShort() * 4).toShort()
                                }

                                borders += border
                            }
                        }
                        2 -> {
                            if (idcCnt > 0) {
                                val border = TriangulationFactory.createTriangulation(idcCnt)
                                border.mode = mode

                                for (i in border.idxArr.indices) {
                                    // The index byte is masked before the multiply, so a stored
                                    // 0xFF becomes vertex 1020 rather than a negative index.
                                    border.idxArr[i] = ((byteReader.readByte().toInt() and 0xFF) * 4)
                                        .toShort()
                                }

                                borders += border
                            }
                        }
                    }

                    --b
                }
            }

            return borders.toTypedArray()
        }

        /**
         * Same entry format as decodeBuildingBorders, but the indices are stored as read, since
         * polygon vertices are single x,y pairs.
         */
        fun decodeBorders(
            byteReader: BigEndianReader
        ): Array<GLTriangulation>? {
            val count = byteReader.readUShort().toInt()
            if (count == 0) {
                return null
            }

            val borders = mutableListOf<GLTriangulation>()
            if (count > 0) {
                var b = count
                while (b > 0) {
                    // Tens digit 0 uses an int count and tens digit 1 an unsigned-short count;
                    // both read 16-bit indices, so they differ only in how the count is stored.
                    val type = byteReader.readByte().toInt()
                    var idcCnt = 0
                    var mode = 0

                    // load idcCount
                    when (type / 10) {
                        0 -> idcCnt = byteReader.readInt()
                        1 -> idcCnt = byteReader.readUShort().toInt()
                        2 -> idcCnt = byteReader.readByte().toInt() and 0xFF
                    }

                    // draw mode
                    when (type % 10) {
                        0 -> mode = GLES20.GL_TRIANGLES
                        1 -> mode = GLES20.GL_TRIANGLE_STRIP
                        2 -> mode = GLES20.GL_TRIANGLE_FAN
                    }

                    when (type / 10) {
                        0 -> {
                            if (idcCnt > 0) {
                                val border = TriangulationFactory.createTriangulation(idcCnt)
                                border.mode = mode

                                for (i in border.idxArr.indices) {
                                    border.idxArr[i] = byteReader.readShort()
                                }

                                borders += border
                            }
                        }
                        1 -> {
                            if (idcCnt > 0) {
                                val border = TriangulationFactory.createTriangulation(idcCnt)
                                border.mode = mode

                                for (i in border.idxArr.indices) {
                                    border.idxArr[i] = byteReader.readShort()
                                }

                                borders += border
                            }
                        }
                        2 -> {
                            if (idcCnt > 0) {
                                val border = TriangulationFactory.createTriangulation(idcCnt)
                                border.mode = mode

                                for (i in border.idxArr.indices) {
                                    // Byte indices are masked to 0 to 255 before widening, which
                                    // keeps them from turning negative.
                                    border.idxArr[i] = (byteReader.readByte().toInt() and 0xFF)
                                        .toShort()
                                }

                                borders += border
                            }
                        }
                    }

                    --b
                }
            }

            // The result can be an empty array instead of null when every entry had a count of
            // zero or an unknown tens digit.
            return borders.toTypedArray()
        }

        /**
         * Reads exactly four absolute int corners and returns them as eight floats relative to
         * mapCenter, in the order stored.
         */
        fun decodeBoundingQuad(
            byteReader: BigEndianReader,
            pfScale: Float,
            mapCenter: IntPoint
        ): FloatArray {
            // The arrayOf arguments are evaluated left to right, so the reads consume x0, y0, x1,
            // y1 and so on in stream order.
            val points = arrayOf(
                IntPoint(byteReader.readInt(), byteReader.readInt()),
                IntPoint(byteReader.readInt(), byteReader.readInt()),
                IntPoint(byteReader.readInt(), byteReader.readInt()),
                IntPoint(byteReader.readInt(), byteReader.readInt())
            )

            val xOffset = mapCenter.x * pfScale
            val yOffset = mapCenter.y * pfScale
            val ps = FloatArray(4 * 2)
            for (i in 0 until 4) {
                val x = (points[i].x - xOffset) / pfScale
                val y = (points[i].y - yOffset) / pfScale

                ps[2 * i] = x
                ps[2 * i + 1] = y
            }

            return ps
        }

        /**
         * Joins the non-null rings into one x,y vertex array and builds the outline edge list from
         * consecutive points, plus each ring's closing edge. It then computes the integer bounds
         * and appends the symbol points last.
         */
        fun buildPolyData(
            rings: Array<FloatArray?>?,
            pfPointSymbolPoints: FloatArray?,
            mapCenter: IntPoint,
            meshMbr: MBR
        ): PolyData {
            // Capacity is counted first so the vertex array is allocated once; null rings add
            // nothing.
            var capacity = 0
            if (rings != null) {
                for (ps in rings) {
                    capacity += ps?.size ?: 0
                }
            }
            capacity += pfPointSymbolPoints?.size ?: 0

            val poly = FloatArray(capacity)
            var offset = 0
            // localMbr is a new MBR built from meshMbr and offset by minus mapCenter, so it can be
            // compared with the local ring coordinates.
            val localMbr = MBR(meshMbr)
            localMbr.offset(-mapCenter.x, -mapCenter.y)
            val borderIdcList = mutableListOf<Short>()

            if (rings != null) {
                for (ps in rings) {
                    if (ps != null) {
                        ps.copyInto(poly, offset, 0, ps.size)
                        // baseIdx is the vertex number of the ring's first point within the joined
                        // array, since every vertex takes two floats.
                        val baseIdx = offset / 2
                        var j = 2
                        while (j < ps.size) {
                            // offset and j are both even, so idx1 floors to the previous vertex.
                            // With offset 10 and j 2, idx0 = 6 and idx1 = 5, the edge from the
                            // ring's first point to its second.
                            val idx0 = (offset + j) / 2
                            val idx1 = (offset + j - 1) / 2
                            // Coordinates are truncated to ints before the boundary test. With
                            // local bounds min (-50, -50) and max (50, 50), an edge from (-50, 10)
                            // to (-50, 30) is dropped, while an edge from (-50, 10) to (-49, 30)
                            // is kept.
                            val x0 = ps[j - 2].toInt()
                            val y0 = ps[j - 1].toInt()
                            val x1 = ps[j].toInt()
                            val y1 = ps[j + 1].toInt()

                            // skip edges lying on the mesh boundary
                            if ((x0 != x1 || (x0 != localMbr.min.x && x0 != localMbr.max.x)) &&
                                (y0 != y1 || (y0 != localMbr.min.y && y0 != localMbr.max.y))
                            ) {
                                // Edges are stored as vertex index pairs in global order. Only
                                // edges that run along a boundary side are left out; edges that
                                // merely touch a boundary are kept.
                                borderIdcList.add(idx0.toShort())
                                borderIdcList.add(idx1.toShort())
                            }
                            j += 2
                        }

                        // The closing edge from the last point back to the first goes through the
                        // same boundary test, since rings are not stored with a repeated first
                        // point.
                        val firstX = ps[0].toInt()
                        val firstY = ps[1].toInt()
                        val lastX = ps[ps.size - 2].toInt()
                        val lastY = ps[ps.size - 1].toInt()

                        if ((firstX != lastX || (firstX != localMbr.min.x && firstX != localMbr.max.x)) &&
                            (firstY != lastY || (firstY != localMbr.min.y && firstY != localMbr.max.y))
                        ) {
                            borderIdcList.add(baseIdx.toShort())
                            // For a ring of 4 points at offset 10, baseIdx is 5 and the last index
                            // is (10 + 8) / 2 - 1 = 8.
                            borderIdcList.add((((offset + ps.size) / 2) - 1).toShort())
                        }
                        offset += ps.size
                    }
                }
            }

            // The bounds cover only floats 0 to offset, so symbol points appended below never
            // enlarge the bounds.
            val min = IntPoint(
                FloatArrayUtils.minInRange(poly, 0, offset, 2).toInt(),
                FloatArrayUtils.minInRange(poly, 1, offset, 2).toInt()
            )
            val max = IntPoint(
                FloatArrayUtils.maxInRange(poly, 0, offset, 2).toInt() + 1,
                FloatArrayUtils.maxInRange(poly, 1, offset, 2).toInt() + 1
            )
            val mbr = MBR(min, max)
            mbr.offset(mapCenter.x, mapCenter.y)

            // Symbol points go right after the last ring, where the capacity counted above left
            // exactly enough room.
            if (pfPointSymbolPoints != null) {
                pfPointSymbolPoints.copyInto(poly, offset, 0, pfPointSymbolPoints.size)
            }

            return PolyData(poly, mbr, borderIdcList.toShortArray())
        }

        /**
         * Joins building rings into one vertex array of four floats per vertex. For each ring it
         * builds six wall indices (two triangles) and two roof-line indices per point, then
         * computes the integer bounds from the x and y of every vertex. Symbol points are appended
         * after the bounds are computed.
         */
        fun buildBuildingData(
            rings: Array<FloatArray?>?,
            pfPointSymbolPoints: FloatArray?,
            mapCenter: IntPoint
        ): BuildingData {
            var capacity = 0
            if (rings != null) {
                for (ps in rings) {
                    capacity += ps?.size ?: 0
                }
            }
            capacity += pfPointSymbolPoints?.size ?: 0

            val poly = FloatArray(capacity)
            var offset = 0
            // wallOfs counts vertices across all rings, and each point adds 4, so at the start of
            // every ring it equals offset / 4.
            var wallOfs: Short = 0
            // Both index sets get one slot per input ring, including null ones, so slot positions
            // match the ring positions.
            val wallIdx = GLIndex(rings?.size ?: 0, arrayOfNulls<ShortArray>(rings?.size ?: 0))
            val roofLineIdx = GLIndex(rings?.size ?: 0, arrayOfNulls<ShortArray>(rings?.size ?: 0))

            if (rings != null) {
                for (idx in rings.indices) {
                    val ps = rings[idx]
                    if (ps != null) {
                        ps.copyInto(poly, offset, 0, ps.size)
                        // Every point takes 16 floats, so wallCount equals the ring's point count
                        // and there is one wall per edge, including the closing edge.
                        val wallCount = ps.size / 16
                        wallIdx.vtxArr[idx] = ShortArray(6 * wallCount)
                        roofLineIdx.vtxArr[idx] = ShortArray(2 * wallCount)

                        // For a 3-point ring at offset 0, the first wall is 2, 3, 4, 4, 3, 5, the
                        // second is 6, 7, 8, 8, 7, 9, and the roof-line pairs are (0, 4) and (4,
                        // 8).
                        for (j in 0 until wallCount - 1) {
                            // Each wall joins the second top and bottom pair of point j (vertices
                            // 2 and 3) with the first pair of point j + 1 (vertices 4 and 5),
                            // which are the four vertices the ring decoders gave the same shade.
                            wallIdx.vtxArr[idx]!![j * 6] = (wallOfs + 2).toShort()
                            wallIdx.vtxArr[idx]!![j * 6 + 1] = (wallOfs + 3).toShort()
                            wallIdx.vtxArr[idx]!![j * 6 + 2] = (wallOfs + 4).toShort()
                            wallIdx.vtxArr[idx]!![j * 6 + 3] = (wallOfs + 4).toShort()
                            wallIdx.vtxArr[idx]!![j * 6 + 4] = (wallOfs + 3).toShort()
                            wallIdx.vtxArr[idx]!![j * 6 + 5] = (wallOfs + 5).toShort()

                            // Roof lines join the vertex 0 of consecutive points, which are top
                            // vertices at building height.
                            roofLineIdx.vtxArr[idx]!![j * 2] = wallOfs.toShort()
                            roofLineIdx.vtxArr[idx]!![j * 2 + 1] = (wallOfs + 4).toShort()

                            wallOfs = (wallOfs + 4).toShort()
                        }

                        // the last wall closes back to the ring's first point
                        run {
                            val j = wallCount - 1
                            wallIdx.vtxArr[idx]!![j * 6] = (wallOfs + 2).toShort()
                            wallIdx.vtxArr[idx]!![j * 6 + 1] = (wallOfs + 3).toShort()
                            // offset / 4 is the ring's first vertex in the joined array, so for
                            // the 3-point example the closing wall is 10, 11, 0, 0, 11, 1.
                            wallIdx.vtxArr[idx]!![j * 6 + 2] =
                                ((offset / 4) + 0).toShort()
                            wallIdx.vtxArr[idx]!![j * 6 + 3] =
                                ((offset / 4) + 0).toShort()
                            wallIdx.vtxArr[idx]!![j * 6 + 4] = (wallOfs + 3).toShort()
                            wallIdx.vtxArr[idx]!![j * 6 + 5] =
                                ((offset / 4) + 1).toShort()

                            roofLineIdx.vtxArr[idx]!![j * 2] = wallOfs.toShort()
                            // The closing roof line reuses the ring's first roof-line index, so
                            // the 3-point example ends with the pair (8, 0).
                            roofLineIdx.vtxArr[idx]!![j * 2 + 1] =
                                roofLineIdx.vtxArr[idx]!![0]
                        }

                        // This step moves wallOfs past the last point, so the next ring starts at
                        // its own offset / 4.
                        wallOfs = (wallOfs + 4).toShort()
                        offset += ps.size
                    }
                }
            }

            // A stride of 4 picks the x (start 0) and y (start 1) of every vertex and skips the z
            // and fourth components.
            val min = IntPoint(
                FloatArrayUtils.minInRange(poly, 0, offset, 4).toInt(),
                FloatArrayUtils.minInRange(poly, 1, offset, 4).toInt()
            )
            val max = IntPoint(
                FloatArrayUtils.maxInRange(poly, 0, offset, 4).toInt() + 1,
                FloatArrayUtils.maxInRange(poly, 1, offset, 4).toInt() + 1
            )
            val mbr = MBR(min, max)
            mbr.offset(mapCenter.x, mapCenter.y)

            if (pfPointSymbolPoints != null) {
                pfPointSymbolPoints.copyInto(poly, offset, 0, pfPointSymbolPoints.size)
            }

            return BuildingData(poly, mbr, wallIdx, roofLineIdx)
        }

        /**
         * Reads four absolute int corners and builds them into 64 floats with the same four-vertex
         * wall layout and shading as decodeBuildingRings, for use as a single building ring.
         */
        fun buildQuadWalls(
            byteReader: BigEndianReader,
            pfScale: Float,
            mapCenter: IntPoint,
            height: Byte
        ): FloatArray {
            val points = arrayOf(
                IntPoint(byteReader.readInt(), byteReader.readInt()),
                IntPoint(byteReader.readInt(), byteReader.readInt()),
                IntPoint(byteReader.readInt(), byteReader.readInt()),
                IntPoint(byteReader.readInt(), byteReader.readInt())
            )

            val xOffset = mapCenter.x * pfScale
            val yOffset = mapCenter.y * pfScale
            val floatHeight = ((height.toInt()) and 0xFF) * 3.0f

            // Sixteen floats for each of the four corners, which is the layout buildBuildingData
            // divides by 16 to count walls.
            val floorPoints = FloatArray(16 * 4)
            floorPoints[0] = (points[0].x - xOffset) / pfScale
            floorPoints[1] = (points[0].y - yOffset) / pfScale
            floorPoints[2] = floatHeight

            floorPoints[4] = floorPoints[0]
            floorPoints[5] = floorPoints[1]
            floorPoints[6] = 0.0f

            floorPoints[8] = floorPoints[0]
            floorPoints[9] = floorPoints[1]
            floorPoints[10] = floatHeight

            floorPoints[12] = floorPoints[0]
            floorPoints[13] = floorPoints[1]
            floorPoints[14] = 0.0f

            var p = 16
            // Corners 1 to 3 are handled in the loop, and each one shades the wall coming from the
            // corner before it.
            for (i in 1 until 4) {
                floorPoints[p] =
                    ((points[i].x - xOffset) / pfScale)
                floorPoints[p + 1] =
                    ((points[i].y - yOffset) / pfScale)
                floorPoints[p + 2] = floatHeight

                floorPoints[p + 4] = floorPoints[p]
                floorPoints[p + 5] = floorPoints[p + 1]
                floorPoints[p + 6] = 0.0f

                floorPoints[p + 8] = floorPoints[p]
                floorPoints[p + 9] = floorPoints[p + 1]
                floorPoints[p + 10] = floatHeight

                floorPoints[p + 12] = floorPoints[p]
                floorPoints[p + 13] = floorPoints[p + 1]
                floorPoints[p + 14] = 0.0f

                val xDelta = floorPoints[p] - floorPoints[p - 16]
                val yDelta = floorPoints[p + 1] - floorPoints[p - 15]
                val shade =
                    abs(xDelta / sqrt((xDelta * xDelta + yDelta * yDelta).toDouble()).toFloat()) * 0.051999986f + 0.8f
                floorPoints[p - 5] = shade
                floorPoints[p - 1] = shade
                floorPoints[p + 3] = shade
                floorPoints[p + 7] = shade

                p += 16
            }

            // The closing wall from corner 3 back to corner 0 sets the shade slots of corner 0's
            // first pair and corner 3's second pair, which the loop left at zero.
            run {
                val xDelta = floorPoints[0] - floorPoints[floorPoints.size - 4]
                val yDelta = floorPoints[1] - floorPoints[floorPoints.size - 3]
                val shade =
                    abs(xDelta / sqrt((xDelta * xDelta + yDelta * yDelta).toDouble()).toFloat()) * 0.051999986f + 0.8f
                floorPoints[3] = shade
                floorPoints[7] = shade
                floorPoints[floorPoints.size - 5] = shade
                floorPoints[floorPoints.size - 1] = shade
            }

            return floorPoints
        }


        /**
         * borderIdcList holds index pairs, each one edge between vertices of poly, so its length
         * is always even.
         */
        data class PolyData(
            val poly: FloatArray,
            val mbr: MBR,
            val borderIdcList: ShortArray
        )
    }
}
