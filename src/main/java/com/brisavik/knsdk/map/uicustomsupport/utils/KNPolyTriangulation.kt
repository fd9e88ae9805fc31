/*
 * Triangulates polygons, optionally with holes, by ear clipping and stores the result in a
 * KNPolygonSpecifiedArea. triangulateEC first orients outer rings counterclockwise and holes
 * clockwise. It then repeatedly joins the hole holding the rightmost hole vertex to an outer ring
 * through a bridge edge, until no holes remain, and passes each remaining ring to
 * triangulatePolygon. triangulatePolygon links the vertices into a circular doubly linked list of
 * EarClipNode, marks ears with updateEar, and clips the sharpest ear each round, re-evaluating
 * only the two neighbours of the clipped vertex. isLeftTurn is the orientation test all these
 * steps rely on.
 */
package com.brisavik.knsdk.map.uicustomsupport.utils

import com.brisavik.knsdk.common.util.FloatPoint
import kotlin.math.sqrt

class KNPolyTriangulation {
    companion object {
        /**
         * Per-vertex state for ear clipping. index is the position in the polygon's point list and
         * is what goes into the output triangles, active becomes false once the vertex is clipped,
         * and priority is the cosine of the angle at the vertex.
         */
        class EarClipParams {
            var point:FloatPoint = FloatPoint(0f,0f)
            var index:Int = 0
            var active:Boolean = false
            var convex:Boolean = false
            var ear:Boolean = false
            var priority: Float = 0f
        }

        /**
         * A ring node. Neighbours are relinked around a clipped node, while the clipped node keeps
         * its own prev and next so its former neighbours can still be reached from it.
         */
        class EarClipNode(earClipParams: EarClipParams) {
            val params:EarClipParams = earClipParams
            var prev:EarClipNode? = null
            var next:EarClipNode? = null
        }

        // Recomputes convexity, priority and ear state of a vertex from its current neighbours
        fun updateEar(b: EarClipNode, list: ArrayList<EarClipNode>) {
            // A node not yet linked into a ring is left unchanged.
            val a = b.prev ?: return
            val c = b.next ?: return
            val aPoint = a.params.point
            val cPoint = c.params.point
            val bPoint = b.params.point
            // Collinear or coincident neighbours give false here, so such a vertex is never an
            // ear.
            b.params.convex = isLeftTurn(aPoint, bPoint, cPoint)
            val ab = aPoint - bPoint
            val abLength = sqrt(ab.x * ab.x + ab.y * ab.y)
            val abNorm = FloatPoint(ab.x / abLength, ab.y / abLength)
            val cb = cPoint-bPoint
            val cbLength = sqrt(cb.x * cb.x + cb.y * cb.y)
            val cbNorm = FloatPoint(cb.x / cbLength, cb.y / cbLength)
            // Dot product of the two unit edge vectors, the cosine of the angle at b. A right
            // angle gives 0 and a 60-degree angle gives 0.5, so sharper corners get higher
            // priority.
            b.params.priority = cbNorm.x * abNorm.x + cbNorm.y * abNorm.y
            if (!b.params.convex) {
                b.params.ear=false;
                return
            }
            b.params.ear=true;

            // Not an ear if any other vertex lies inside the triangle
            for (node in list) {
                // Vertices at the same coordinates as a, b or c are skipped, so duplicated points
                // such as the two copies made by a hole bridge do not block the ear.
                if (node.params.point == bPoint) continue
                if (node.params.point == aPoint) continue
                if (node.params.point == cPoint) continue

                val pp = node.params.point
                // Each test is true when pp lies strictly right of an edge of the counterclockwise
                // triangle a, b, c, which places it outside. A point lying on an edge therefore
                // counts as inside.
                val a1 = isLeftTurn(aPoint, pp, bPoint)
                if (a1) continue
                val a2 = isLeftTurn(bPoint, pp, cPoint)
                if (a2) continue
                val a3 = isLeftTurn(cPoint, pp, aPoint)
                if (a3) continue
                b.params.ear=false
                return
            }
        }


        /**
         * Needs at least one polygon in the list, because polygons[0] is read before any check.
         * The list is changed in place: each hole and the ring it is bridged to are replaced by
         * one merged ring.
         */
        fun triangulateEC(polygons: MutableList<KNPolygonForTriangulation>, polygonMesh: KNPolygonSpecifiedArea): Boolean {
            for (poly in polygons) {
                poly.orientation = if (poly.hole) KNPolygonForTriangulation.KNOrientation.KNOrientationCW else KNPolygonForTriangulation.KNOrientation.KNOrientationCCW
            }

            // Each pass merges one hole and restarts the search. Once no hole is found, the loop
            // ends through the triangulation below.
            while (true) {
                var outerPoly: KNPolygonForTriangulation = polygons[0]
                var bridgeToHole = false
                var rightPoint = 0
                for (hole in polygons) {
                    if (!hole.hole) continue
                    // The first hole met resets the candidate to its vertex 0. Vertices of that
                    // and later holes only win with a strictly larger x.
                    if (!bridgeToHole) {
                        rightPoint = 0
                        bridgeToHole = true
                        outerPoly = hole
                    }
                    hole.points.forEachIndexed { index, floater ->
                        if (floater.x > outerPoly.points[rightPoint].x) {
                            outerPoly = hole
                            rightPoint = index
                        }
                    }
                }
                if (bridgeToHole) {
                    // Connect the rightmost hole vertex to a visible outer vertex and merge both into one polygon
                    val rightMostPt = outerPoly.points[rightPoint]
                    var bridgeDestPt = FloatPoint(0f, 0f)
                    var found = false
                    var bridgePoly = polygons[0]
                    var bridgePt = -1

                    for (poly in polygons) {
                        if (poly.hole) continue
                        val cnt = poly.points.size
                        for (j in 0..(cnt - 1)) {
                            // Only vertices strictly to the right of the hole point can be the
                            // bridge end.
                            if (poly.points[j].x <= rightMostPt.x) continue

                            val prev = poly.points[(j + cnt - 1) % cnt]
                            val curr = poly.points[j]
                            val next = poly.points[(j + 1) % cnt]

                            // At a convex vertex the hole point must be left of both adjoining
                            // edges, and at a reflex vertex left of either one, so it lies within
                            // the interior angle at that vertex.
                            val shouldConsider = if (isLeftTurn(prev, curr, next)) {
                                isLeftTurn(prev, curr, rightMostPt) && isLeftTurn(curr, next, rightMostPt)
                            } else {
                                isLeftTurn(prev, curr, rightMostPt) || isLeftTurn(curr, next, rightMostPt)
                            }
                            if (!shouldConsider) continue

                            // A later candidate replaces the current one unless the current one's
                            // unit direction from the hole point has a larger x, meaning it points
                            // more directly to the right.
                            if (found) {
                                val toBridgeDest = bridgeDestPt - rightMostPt
                                val toBridgeDestLength = sqrt(toBridgeDest.x * toBridgeDest.x + toBridgeDest.y * toBridgeDest.y)
                                val toBridgeDestNorm = FloatPoint(toBridgeDest.x / toBridgeDestLength, toBridgeDest.y / toBridgeDestLength)

                                val toThisDest = poly.points[j] - rightMostPt
                                val toThisDestLength = sqrt(toThisDest.x * toThisDest.x + toThisDest.y * toThisDest.y)
                                val toThisDestNorm = FloatPoint(toThisDest.x / toThisDestLength, toThisDest.y / toThisDestLength)

                                if (toBridgeDestNorm.x > toThisDestNorm.x) {
                                    continue
                                }
                            }

                            var bridgePossible = true
                            // The bridge segment is rejected if it crosses an edge of any non-hole
                            // polygon. Edges that share an endpoint with the bridge are not
                            // tested.
                            for (hole in polygons) {
                                if (hole.hole) continue

                                for (k in 0..(hole.points.size-1)) {
                                    val a1 = hole.points[k]
                                    val b1 = hole.points[(k+1)%hole.points.size]
                                    val a2 = rightMostPt
                                    val b2 = poly.points[j]

                                    var skipCheck = ((a2.x == a1.x) && (a2.y == a1.y)) or ((a2.x == b1.x) && (a2.y == b1.y))
                                    skipCheck = skipCheck or (((b2.x == a1.x) && (b2.y == a1.y)) or ((b2.x == b1.x) && (b2.y == b1.y)))
                                    if (skipCheck) continue

                                    // Each normal is its segment's direction turned by 90 degrees,
                                    // so the sign of a dot product with it tells which side of
                                    // that segment a point lies on.
                                    val bridgeNormal = FloatPoint(0f, 0f)
                                    val edgeNormal = FloatPoint(0f, 0f)
                                    bridgeNormal.x = b2.y - a2.y
                                    bridgeNormal.y = a2.x - b2.x
                                    edgeNormal.x = b1.y - a1.y
                                    edgeNormal.y = a1.x - b1.x
                                    val toA1 = a1 - a2
                                    val sideA1 = bridgeNormal.x * toA1.x + bridgeNormal.y * toA1.y
                                    val toB1 = b1 - a2
                                    val sideB1 = bridgeNormal.x * toB1.x + bridgeNormal.y * toB1.y
                                    val toA2 = a2 - a1
                                    val sideA2 = edgeNormal.x * toA2.x + edgeNormal.y * toA2.y
                                    val toB2 = b2 - a1
                                    val sideB2 = edgeNormal.x * toB2.x + edgeNormal.y * toB2.y

                                    // The segments cross unless one of them has both ends strictly on one side of the other
                                    if (!(sideB2 * sideA2 > 0f) && !(sideA1 * sideB1 > 0f)) {
                                        bridgePossible = false
                                        break
                                    }
                                }
                                if (!bridgePossible) break
                            }
                            if (bridgePossible) {
                                bridgePt = j
                                bridgeDestPt = poly.points[j]
                                bridgePoly = poly;

                                found = true
                            }
                        }
                    }
                    // No reachable outer vertex was found, so the whole triangulation fails.
                    if (!found) {
                        return false
                    }
                    // Room for all vertices of both rings plus two, because the hole's start
                    // vertex and the bridge vertex each appear twice.
                    val bridgeCopy = ArrayList<FloatPoint>()
                    for (i in 0..(outerPoly.points.size + bridgePoly.points.size + 1)) {
                        bridgeCopy.add(FloatPoint(0f,0f))
                    }

                    // Example: bridge ring b0..b3 with bridgePt 2 and hole h0..h2 with rightPoint
                    // 1 gives b0 b1 b2 h1 h2 h0 h1 b2 b3, nine points, filling the list exactly.
                    var ptr = 0
                    if (bridgePt >= 0) {
                        for (i in 0..bridgePt) {
                            bridgeCopy.set(ptr++, bridgePoly.points[i])
                        }
                    }

                    // The inclusive range walks the whole hole from its rightmost vertex back to
                    // that vertex, closing the hole.
                    for (i in 0..outerPoly.points.size) {
                        bridgeCopy.set(ptr++, outerPoly.points[(i+rightPoint)%outerPoly.points.size])
                    }

                    for (i in bridgePt until bridgePoly.points.size) {
                        bridgeCopy.set(ptr++,bridgePoly.points[i])
                    }

                    // KNPolygonForTriangulation defines no equals, so both removals match by
                    // identity.
                    var removeIndex = -1
                    var i = 0
                    for (vert in polygons) {
                        if (vert == outerPoly) {
                            removeIndex = i
                            break
                        }
                        i++
                    }
                    if (removeIndex >= 0) polygons.removeAt(removeIndex)

                    removeIndex = -1
                    i = 0
                    for (vert in polygons) {
                        if (vert == bridgePoly) {
                            removeIndex = i
                            break
                        }
                        i++
                    }
                    if (removeIndex >= 0) polygons.removeAt(removeIndex)

                    // The merged ring is added as a non-hole. Any remaining holes are handled in
                    // the next pass.
                    polygons.add(KNPolygonForTriangulation(bridgeCopy, false))
                    continue
                }

                // Every ring is triangulated into the same polygonMesh, and the method stops at
                // the first ring that fails.
                val meshes = ArrayList<KNPolygonForTriangulation>()
                for (polygon in polygons) {
                    meshes.add(polygon)
                }
                for (mesh in meshes) {
                    if (!triangulatePolygon(mesh, polygonMesh)) return false
                }
                return true
            }
        }

        /**
         * Triangulates one polygon without holes, first reversing its points in place if needed so
         * it runs counterclockwise.
         */
        fun triangulateECSingle(polygon: KNPolygonForTriangulation, polygonMesh: KNPolygonSpecifiedArea): Boolean {
            polygon.orientation = KNPolygonForTriangulation.KNOrientation.KNOrientationCCW
            return triangulatePolygon(polygon, polygonMesh)
        }

        // Ear clipping of a simple polygon; writes the triangle indices into p
        fun triangulatePolygon(
            poly: KNPolygonForTriangulation,
            p: KNPolygonSpecifiedArea
        ): Boolean {
            if (!poly.valid()) {
                return false
            }

            // Flat x, y buffer in point order, so output index i refers to floats 2i and 2i+1.
            val vertices = FloatArray(poly.points.size * 2)
            var i = 0
            for (pt in poly.points) {
                vertices[i++] = pt.x
                vertices[i++] = pt.y
            }

            if (poly.points.size == 3) {
                p.initialize(vertices, intArrayOf(0, 1, 2), 1, 3)
                return true
            }

            val vertexCount = poly.points.size
            var nodes = ArrayList<EarClipNode>()
            for (i in 0..(vertexCount-1)) {
                nodes.add(EarClipNode(EarClipParams()))
            }

            // Links the nodes into a closed ring: the last node's next is node 0, and node 0's
            // prev is the last node.
            for (i in 0..(vertexCount-1)) {
                val node = nodes[i]
                val params = node.params
                params.active = true
                params.point = poly.points[i]
                params.index = i
                nodes[i].next = if (i==vertexCount-1) nodes[0] else nodes[i+1]
                nodes[i].prev = if (i==0) nodes[vertexCount-1] else nodes[i-1]
            }

            for (node in nodes) updateEar(node, nodes)

            var earsFound = 0
            var indices = ArrayList<Int>()
            // A simple polygon with n vertices yields n-2 triangles.
            val maxEars = vertexCount-2

            while (earsFound < maxEars) {
                var updateRequired = false
                var earClip = nodes[0]

                // Picks the active ear with the highest priority. On equal priorities, the
                // earliest node in list order is kept.
                for (curr in nodes) {
                    if (!curr.params.active || !curr.params.ear) continue

                    if (!updateRequired) {
                        updateRequired = true
                        earClip = curr
                    }
                    if (curr.params.priority > earClip.params.priority) {
                        earClip = curr
                    }
                }
                // With no ear left the polygon cannot be filled with n-2 triangles, so it fails.
                if (!updateRequired) return false

                // The clipped triangle is prev, ear, next in ring order, so it keeps the polygon's
                // winding.
                val t = earClip
                val idx1 = if (t.prev != null) t.prev!!.params.index else 0
                indices.add(idx1)
                val idx2 = t.params.index
                indices.add(idx2)
                val idx3 = if (t.next != null) t.next!!.params.index else 0
                indices.add(idx3)

                t.params.active = false
                if (t.prev != null) t.prev!!.next = t.next
                if (t.next != null) t.next!!.prev = t.prev
                // After n-3 clips only three vertices remain, and the loop exits before updating
                // ears so they form the last triangle. Example: a pentagon clips two ears, and the
                // third triangle is added below.
                earsFound++

                if (earsFound == vertexCount-3) break

                // Only the two neighbours gained new adjacent vertices, so only their ear state
                // can have changed.
                updateEar(t.prev!!, nodes)
                updateEar(t.next!!, nodes)
            }

            // The last remaining triangle
            for (t in nodes) {
                // Any active node with its links describes the same remaining triangle, so the
                // first one is enough.
                if (t.params.active) {
                    val idx1 = if (t.prev != null) t.prev!!.params.index else 0
                    indices.add(idx1)
                    val idx2 = t.params.index
                    indices.add(idx2)
                    val idx3 = if (t.next != null) t.next!!.params.index else 0
                    indices.add(idx3)
                    break
                }
            }
            // The triangle count is indices.size/3, which is n-2 for a full run. The vertex buffer
            // holds all input points.
            p.initialize(vertices, indices.toIntArray(), indices.size/3, vertexCount)

            return true
        }

        fun isLeftTurn(a: FloatPoint, b: FloatPoint, c: FloatPoint): Boolean {
            // Z component of the cross product of b-a and c-a. It is positive when a, b, c run
            // counterclockwise with y pointing up, and false for collinear points. Example: (0,0),
            // (1,0), (0,1) gives 1, a left turn.
            return (((b.x-a.x)*(c.y-a.y)) - ((c.x-a.x)*(b.y-a.y))) > 0
        }

    }
}
