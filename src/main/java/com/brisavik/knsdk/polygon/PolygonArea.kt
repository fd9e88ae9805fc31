/*
 * Decodes a polygon area, its rings and four label strings from a big-endian stream, and hit-tests
 * points against it. decodeShape must run first, because it fills bounds and rings, which
 * containsPoint reads. It always consumes the trailing strings, so the reader stays aligned. Ring
 * coordinates are delta-encoded varints, unpacked into x/y pairs and mapped back with the given
 * scale and center.
 */
package com.brisavik.knsdk.polygon

import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.BigEndianReader
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.download2.IntPolygon
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

class PolygonArea() {
    var bounds: MBR? = null
    /**
     * Set to the number of encoded ring byte blocks, not the number of vertices.
     */
    var pointCount: Int = 0
    var rings: List<IntPolygon> = listOf()
    var nameText: String? = null
    var titleText: String? = null
    var subText: String? = null
    var tagText: String? = null

    fun decodeShape(reader: BigEndianReader, scale: Float, center: IntPoint): Boolean {
        // The layout is an int group count, then an int piece count per group, then an unsigned
        // short length and that many bytes per piece, all flattened into one list. If n is zero or
        // less, bounds and rings keep their previous values.
        val n = reader.readInt()
        var parsedShape = false
        if (n > 0) {
            var subPolygons: MutableList<ByteArray> = ArrayList()
            for (sp in 0 until n) {
                val n2 = reader.readInt()
                if (n2 > 0) {
                    for (j in 0 until n2) {
                        val m = reader.readUShort().toInt() and 0xFFFF
                        subPolygons.add(reader.readBytes(m))
                    }
                }
            }

            if (subPolygons.size > 0) {
                // Bounds start inverted, so the first decoded vertex sets both corners.
                this.bounds = MBR(
                    IntPoint(Int.MAX_VALUE, Int.MAX_VALUE),
                    IntPoint(Int.MIN_VALUE, Int.MIN_VALUE)
                )
                this.pointCount = subPolygons.size

                val rings: MutableList<IntPolygon> = ArrayList()
                for (sp in subPolygons) {
                    var x = 0
                    // The -center*scale start and the later +center cancel out: center.x 100,
                    // scale 2 and deltas 10 then 4 give px -190 then -186, stored as -95 and -93,
                    // with final x values 5 and 7.
                    var px = -center.x * scale
                    var py = -center.y * scale
                    val data = sp
                    val dataSize = data.size
                    val floatPoints: MutableList<Float> = ArrayList()
                    while (x < dataSize) {
                        var data_content: Long = 0
                        run {
                            var magTerm = 0 // magnitude term
                            // This reads a little-endian base-128 varint, taking the low seven
                            // bits of each byte; a byte of 128 or more means another byte follows.
                            while (x < dataSize) {
                                val b = data[x++].toInt() and 0xFF

                                if (b == -1) break
                                data_content = data_content or (((b and 0x7F).toLong()) shl magTerm)
                                magTerm += 7

                                if (b < 128) break
                            }
                        }
                        // split the varint into two zigzag-encoded deltas
                        val w = ((sqrt((8 * data_content + 5).toDouble()) - 1) / 2).toInt()
                        val t: Int = (data_content - (w.toLong() + 1L) * w / 2).toInt()
                        val rightContent = w - t
                        val triRight = rightContent.shr(1).xor(-(rightContent and 1))
                        val triLeft = t.shr(1).xor(-(t and 1))
                        px = px + triLeft.toFloat()
                        py = py + triRight.toFloat()
                        floatPoints.add(px / scale)
                        floatPoints.add(py / scale)
                    }
                    val arr = floatPoints.toFloatArray()
                    if (arr.isNotEmpty()) {
                        val count = (arr.size / 2)
                        if (count > 0) {
                            val r = GeometryUtil.createPolyline(count)
                            var loc = 0
                            for (k in 0 until count) {
                                r.count = count
                                r.points[k].x = arr[loc++].toInt() + center.x
                                r.points[k].y = arr[loc++].toInt() + center.y
                                val bounds = this.bounds
                                if (bounds != null) {
                                    bounds.min.x = min(bounds.min.x, r.points[k].x)
                                    bounds.min.y = min(bounds.min.y, r.points[k].y)
                                    bounds.max.x = max(bounds.max.x, r.points[k].x)
                                    bounds.max.y = max(bounds.max.y, r.points[k].y)
                                }
                            }
                            rings.add(r)
                        }
                    }
                }
                // The shape counts as parsed only if at least one block yielded a vertex.
                if (rings.isNotEmpty()) {
                    this.rings = rings.toList()
                    parsedShape = true
                }
            }
        }

        // Each label is a length byte followed by that many bytes, and the labels are read even
        // when no shape was parsed.
        this.nameText = reader.readString(reader.readByte().toInt())
        this.titleText = reader.readString(reader.readByte().toInt())
        this.subText = reader.readString(reader.readByte().toInt())
        this.tagText = reader.readString(reader.readByte().toInt())

        return parsedShape
    }

    fun containsPoint(pos: IntPoint): Boolean {
        var result = false
        // Null bounds leave the result false, and a point outside the bounding box returns false
        // at once.
        bounds?.let {
            if (GeometryUtil.containsIntPoint(it, pos)) {
                // even-odd ray casting over every ring
                for (sp in rings.indices) {
                    if (rings[sp].count > 2) {
                        var v0 = rings[sp].points.last()
                        val n = rings[sp].count
                        for (i in 0 until n) {
                            val v1 = rings[sp].points[i]
                            val v00: IntPoint
                            val v11: IntPoint
                            if (v1.x > v0.x) {
                                v00 = v0
                                v11 = v1
                            } else {
                                v00 = v1
                                v11 = v0
                            }
                            // The half-open comparison picks edges whose x-range straddles pos.x,
                            // so a shared vertex is counted only once.
                            if ((v1.x < pos.x) == (pos.x <= v0.x)) {
                                // With v00 as the left end, this tests whether pos.y lies below
                                // the edge's y at pos.x, counting crossings of a ray toward larger
                                // y.
                                if ((pos.y - v00.y) * (v11.x - v00.x) < (v11.y - v00.y) * (pos.x - v00.x)) {
                                    result = !result
                                }
                            }
                            v0 = v1
                        }
                    }
                }
            } else {
                return false
            }
        }
        return result
    }
}
