/*
 * Holds a map polyline: its source vertices in position, its style (color, width, dash type,
 * priority, visibility) and the float buffers the renderer reads through getInnerLineColor,
 * getLineLengthBuffer and getVertexBuffer. Style setters store the value, mirror it into inner
 * fields where needed and ask renderUpdateCommand for a redraw. Vertex edits end in
 * rebuildWithPoint or in the first/last point variants. On GLES level 20 the geometry is written
 * in place as two floats per vertex shifted by lineCapacity, with per-segment lengths from
 * computeLineLengths. On other levels PolylineBuilder produces vertex and index floats, optionally
 * from endpoints resampled by buildResampledPoints. Appends, whole-list replacements and rebuilds
 * lock on the position list.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal

import com.brisavik.knsdk.animation2.GlEsVersion
import com.brisavik.knsdk.animation2.MemoryBudget
import com.brisavik.knsdk.audio.PolylineBuilder
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.map.knmapview.constants.KNLineDashType
import com.brisavik.knsdk.map.uicustomsupport.renewal.constants.KNMapGroundObjectConstants
import com.brisavik.knsdk.routecolor.toColorHex
import java.util.Arrays
import java.util.Collections
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

class KNMapPolyline : KNMapGroundObjectConstants {
    /**
     * Segment length unit for buildResampledPoints; the step actually used is splitLength *
     * splitScale, so 2500 with the default scale of 1 and 5000 with a scale of 2.
     */
    private val splitLength = 2500
    internal var splitScale = 1

    var priority: Int = 0
        set(value) {
            var clamped = value
            // Out-of-range values are clamped into 0..65535, so 70000 becomes 65535 and -5 becomes
            // 0; the clamped value is also copied into innerPriority.
            if (clamped < 0 || clamped >= 65536) {
                clamped = min(65535, max(0, clamped))
            }
            field = clamped
            innerPriority = clamped
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    var lineColor: Int = -16777216
        set(value) {
            field = value
            // The Int is turned into a hex string and parsed back into float components; the
            // result lands in pointBuffer, which getInnerLineColor returns.
            val components = KNMapGroundObjectConstants.parseHexColor(toColorHex(value))
            // Components come as ARGB (moved to RGBA) or RGB (opaque alpha appended)
            pointBuffer = if (components != null) {
                if (components.size > 3) {
                    floatArrayOf(components[1], components[2], components[3], components[0])
                } else if (components.size == 3) {
                    floatArrayOf(components[0], components[1], components[2], 1.0F)
                } else {
                    FloatArray(1)
                }
            } else {
                floatArrayOf(0.0F, 0.0F, 0.0F, 0.0F)
            }
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    var lineWidth: Float = 2.0F
        set(value) {
            field = value
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    var lineDashType: KNLineDashType = KNLineDashType.KNLineDashType_Solid
        set(value) {
            field = value
            // The dash type is part of the length key built in computeLineLengths, so the geometry
            // is rebuilt with the last stored userGuideLine flag rather than only redrawn.
            rebuildWithPoint(userGuideLine)
        }

    var isVisible: Boolean = true
        set(value) {
            field = value
            innerIsVisible = value
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    /**
     * Source vertices as given by callers; this list is also the lock object, and the first/last
     * update methods change its FloatPoint entries in place.
     */
    internal var position: ArrayList<FloatPoint> = ArrayList()

    var id: Int = -1
        private set(value) {
            field = value
            innerId = value
        }

    var tag: Any? = null

    var useTest: Boolean = false

    internal var userGuideLine: Boolean = false

    constructor(
        userGuideLine: Boolean,
        points: List<FloatPoint>,
        lineColor: Int = -16777216,
        lineWidth: Float = 2.0F,
        lineDashType: KNLineDashType = KNLineDashType.KNLineDashType_Solid,
        priority: Int = 0,
    ) : super() {
        // The private setter also copies the id into innerId. Property setters run during
        // construction, so lineDashType's setter already rebuilds once before the final
        // rebuildWithPoint call.
        id = System.identityHashCode(this)
        // Assigned before lineDashType so that the rebuild triggered by that setter already uses
        // this flag.
        this.userGuideLine = userGuideLine
        position.clear()
        position.addAll(points)
        this.lineColor = lineColor
        this.lineWidth = lineWidth
        this.lineDashType = lineDashType
        this.priority = priority
        rebuildWithPoint(userGuideLine)
    }

    constructor(
        points: List<FloatPoint>,
        lineColor: Int = -16777216,
        lineWidth: Float = 2.0F,
        lineDashType: KNLineDashType = KNLineDashType.KNLineDashType_Solid,
        priority: Int = 0,
    ) : super() {
        id = System.identityHashCode(this)
        position.clear()
        position.addAll(points)
        this.lineColor = lineColor
        this.lineWidth = lineWidth
        this.lineDashType = lineDashType
        this.priority = priority
        // This constructor leaves userGuideLine at false.
        rebuildWithPoint(false)
    }

    internal fun getInnerLineColor(): FloatArray = pointBuffer!!
    internal fun getLineLengthBuffer(): FloatArray = offsetBuffer
    internal fun getVertexBuffer(): FloatArray = colorBuffer

    fun getMBR(): MBR {
        return if (points.isNotEmpty()) {
            // Both sorts reorder points in place. The first entry under xOrder gives the low x
            // corner and the last entry under xOrderAlt the high x corner, while the y bounds come
            // from minOf and maxOf.
            Collections.sort(points, xOrder)
            val minPoint = points.firstOrNull() ?: FloatPoint(0.0F, 0.0F)
            Collections.sort(points, xOrderAlt)
            val maxPoint = points.lastOrNull() ?: FloatPoint(0.0F, 0.0F)

            // Every coordinate is shifted by 400000 and truncated, so x = -1000.5 becomes 398999.
            MBR(
                IntPoint((minPoint.x + 400000).toInt(), (points.minOf { it.y } + 400000).toInt()),
                IntPoint((maxPoint.x + 400000).toInt(), (points.maxOf { it.y } + 400000).toInt())
            )
        } else MBR(IntPoint(0, 0), IntPoint(0, 0))
    }

    internal fun firstPositionUpdate(position: FloatPoint, log: String? = null) {
        // Any exception is swallowed, leaving whatever state had been reached.
        try {
            if (!this.position.isEmpty()) {
                // On level 20 only the first vertex is patched in the existing buffers instead of
                // rebuilding them.
                if (GlEsVersion.glEsLevel == 20) {
                    synchronized(this.position) {
                        this.position.firstOrNull()?.x = position.x
                        this.position.firstOrNull()?.y = position.y
                        val nx = (this.position.firstOrNull()?.x ?: 0.0F) - lineCapacity
                        val ny = (this.position.firstOrNull()?.y ?: 0.0F) - lineCapacity
                        // If the buffers are not built yet, the method returns inside the lock:
                        // the position has been updated, but no redraw is requested.
                        if (this.position.firstOrNull() == null || colorBuffer.size < 2 || points.size < 1) {
                            return
                        }
                        colorBuffer[0] = nx
                        colorBuffer[1] = ny

                        points[0] = FloatPoint(nx, ny)

                        // The key mixes the content hash of the vertex buffer with the new shifted
                        // coordinates and the id.
                        innerVtxKey =
                            "${Arrays.hashCode(getVertexBuffer())}_${nx}_${ny}_${id}".intern().hashCode()

                        // Segment lengths are recomputed because the first segment changed.
                        computeLineLengths()
                    }
                    renderUpdateCommand?.onUpdateRenderer(480)
                } else {
                    rebuildWithFirstPoint(position)
                }
            }
        } catch (_: Exception) {
        }
    }

    internal fun firstPositionUpdateX(x: Float) {
        (position.firstOrNull() ?: return).x = x
        // Passing true also stores userGuideLine = true; an empty list returns before this line
        // with nothing changed.
        rebuildWithPoint(true)
    }

    internal fun firstPositionUpdateY(y: Float) {
        (position.firstOrNull() ?: return).y = y
        rebuildWithPoint(true)
    }


    internal fun buildResampledPoints(): ArrayList<FloatPoint> {
        // Only the first and last entries are read, so middle vertices are not part of a resampled
        // result.
        val srcEnd = position.lastOrNull() ?: FloatPoint()
        val srcStart = position.firstOrNull() ?: FloatPoint()

        // The straight distance is divided by the split step and truncated: from (0,0) to
        // (6000,8000) the distance 10000 over 2500 gives 4.
        val segmentCount = (sqrt(
            (srcEnd.x - srcStart.x).toDouble().pow(2).toFloat() +
                    (srcEnd.y - srcStart.y).toDouble().pow(2).toFloat()
        ) / (splitLength * splitScale)).toInt()

        // Resampling needs more than one segment and a memory budget of at least 400 units;
        // otherwise the live position list itself is returned, not a copy.
        return if (segmentCount > 1 && MemoryBudget.maxMemoryUnits >= 400L) {
            arrayListOf<FloatPoint>().apply {
                // With 4 segments, t runs 0, 0.25, 0.5, 0.75, giving (0,0), (1500,2000),
                // (3000,4000) and (4500,6000); the end point is then appended as the fifth point.
                repeat(segmentCount) { index ->
                    val t = index.toFloat() / segmentCount
                    val px = srcStart.x + (srcEnd.x - srcStart.x) * t
                    val py = srcStart.y + (srcEnd.y - srcStart.y) * t
                    add(FloatPoint(px, py))
                }
                add(srcEnd)
            }
        } else position
    }

    internal fun computeLineLengths() {
        // At least two vertices (four floats) are needed; otherwise offsetBuffer and its key stay
        // as they were.
        if (colorBuffer.size < 4) return

        // One entry per vertex: entry 0 is 0 and entry k is the length of the segment from vertex
        // k-1 to k, not a running total, so [0,0,3,4,6,8] gives [0,5,5].
        offsetBuffer = FloatArray(colorBuffer.size shr 1)
        offsetBuffer[0] = 0F

        var idx = 1
        var i = 2
        while (i < colorBuffer.size) {
            val dx = colorBuffer[i] - colorBuffer[i - 2]
            val dy = colorBuffer[i + 1] - colorBuffer[i - 1]
            offsetBuffer[idx++] = hypot(dx.toDouble(), dy.toDouble()).toFloat()
            i += 2
        }

        // offsetBuffer.hashCode() is the array's identity hash, and a new array is allocated
        // above, so this key changes on every call.
        innerLineLengthVtxKey =
            "${offsetBuffer.hashCode()}_${id}_${lineDashType.value}".intern().hashCode()
    }

    fun addPoint(point: FloatPoint) {
        synchronized(position) {
            position.add(point)
        }
        // The rebuild runs after the lock is released and takes the lock again itself; the public
        // overloads always rebuild with userGuideLine false.
        rebuildWithPoint(false)
    }

    internal fun addPoint(userGuideLine: Boolean, point: FloatPoint) {
        synchronized(position) {
            position.add(point)
        }
        rebuildWithPoint(userGuideLine)
    }

    fun addPoints(points: List<FloatPoint>) {
        synchronized(position) {
            position.addAll(points)
        }
        rebuildWithPoint(false)
    }

    internal fun addPoints(userGuideLine: Boolean, points: List<FloatPoint>) {
        synchronized(position) {
            position.addAll(points)
        }
        rebuildWithPoint(userGuideLine)
    }

    internal fun rebuildWithLastPoint(pos: FloatPoint) {
        // Needs at least two vertices; with fewer, the call is ignored.
        if (position.size < 2) return

        synchronized(position) {
            position[position.size - 1] = pos
            useTest = true
            points.clear()

            val resampled = buildResampledPoints()
            // The result pair is destructured as index floats then vertex floats, each cast to
            // FloatArray; the callback does nothing. The fourth argument is true when the source
            // has at most two points.
            val (indexFloats, vertexFloats) = PolylineBuilder.buildPolylineFloatsOn(
                GlEsVersion.glEsLevel,
                CoroutineDispatchers.PolylineDispatchers.userPolylineBackground,
                resampled,
                resampled.size <= 2,
            ) { _, _ -> }

            // points receives the raw positions, without the lineCapacity shift used on level 20.
            points.addAll(position)
            colorBuffer = vertexFloats as FloatArray
            offsetBuffer = indexFloats as FloatArray

            innerVtxKey = "${Arrays.hashCode(getVertexBuffer())}_${id}".intern().hashCode()
            innerLineLengthVtxKey =
                "${offsetBuffer.hashCode()}_${id}_${lineDashType.value}".intern().hashCode()

            renderUpdateCommand?.onUpdateRenderer(480)
        }
    }

    internal fun rebuildWithFirstPoint(pos: FloatPoint) {
        if (position.size < 2) return

        synchronized(position) {
            // Same flow as rebuildWithLastPoint but replacing the first vertex; when resampling
            // applies, the new start moves every generated point.
            position[0] = pos
            useTest = true
            points.clear()

            val resampled = buildResampledPoints()
            val (indexFloats, vertexFloats) = PolylineBuilder.buildPolylineFloatsOn(
                GlEsVersion.glEsLevel,
                CoroutineDispatchers.PolylineDispatchers.userPolylineBackground,
                resampled,
                resampled.size <= 2,
            ) { _, _ -> }

            points.addAll(position)
            colorBuffer = vertexFloats as FloatArray
            offsetBuffer = indexFloats as FloatArray

            innerVtxKey = "${Arrays.hashCode(getVertexBuffer())}_${id}".intern().hashCode()
            innerLineLengthVtxKey =
                "${offsetBuffer.hashCode()}_${id}_${lineDashType.value}".intern().hashCode()

            renderUpdateCommand?.onUpdateRenderer(480)
        }
    }

    internal fun lastPositionUpdate(position: FloatPoint) {
        if (this.position.isEmpty()) return

        // On level 20 the tail is changed in place and rebuilt only if x or y differs; other
        // levels always rebuild through rebuildWithLastPoint.
        if (GlEsVersion.glEsLevel == 20) {
            synchronized(this.position) {
                val tail = this.position.lastOrNull() ?: return
                var changed = false
                if (tail.x != position.x) {
                    tail.x = position.x
                    changed = true
                }
                if (tail.y != position.y) {
                    tail.y = position.y
                    changed = true
                }
                // rebuildWithPoint locks position again; JVM monitors are reentrant, so calling it
                // while holding the lock does not block.
                if (changed) rebuildWithPoint(true)
            }
        } else {
            rebuildWithLastPoint(position)
        }
    }

    internal fun lastPositionUpdateX(positionX: Float) {
        if (position.isEmpty()) return
        synchronized(position) {
            val tail = position.lastOrNull() ?: return
            // There is no level check here; rebuildWithPoint chooses the path.
            if (tail.x != positionX) {
                tail.x = positionX
                rebuildWithPoint(true)
            }
        }
    }

    internal fun lastPositionUpdateY(positionY: Float) {
        if (position.isEmpty()) return
        synchronized(position) {
            val tail = position.lastOrNull() ?: return
            if (tail.y != positionY) {
                tail.y = positionY
                rebuildWithPoint(true)
            }
        }
    }

    internal fun lastPositionWithBackUpUpdate(position: FloatPoint, resetUpdate: Boolean) {
        if (this.position.isEmpty()) return
        synchronized(this.position) {
            val tail = this.position.lastOrNull() ?: return
            // The stored tail is never changed here; the new point only overrides the last vertex
            // during this rebuild. For example, with tail (100,200) and new point (150,0) the
            // change is detected, but y = 0 is not positive, so the geometry keeps (100,200).
            val changed = tail.x != position.x || tail.y != position.y
            if (changed || resetUpdate) {
                rebuildWithPoint(true, if (!changed) tail else position)
            }
        }
    }

    internal fun setPoint(point: List<FloatPoint>) {
        synchronized(position) {
            position.clear()
            position.addAll(point)
        }
        // An empty list clears position, after which rebuildWithPoint returns early and the
        // buffers keep their old data.
        rebuildWithPoint(true)
    }

    // A non-positive pos keeps the stored last point
    internal fun rebuildWithPoint(great: Boolean, pos: FloatPoint = FloatPoint(-1F, -1F)) {
        // The flag is stored even when position is empty, and lineDashType's setter reuses it
        // later.
        userGuideLine = great
        if (position.isEmpty()) return

        if (GlEsVersion.glEsLevel != 20) {
            synchronized(position) {
                val last = position.size - 1
                val stored = position[last]
                // The override lasts only for rebuildGeometry, and finally puts the stored point
                // back even if the build throws. When rebuildGeometry builds, points still holds
                // the override as its last entry, because it copied position first.
                if (pos.x > 0.0f && pos.y > 0.0f) position[last] = pos
                try {
                    rebuildGeometry(great)
                } finally {
                    position[last] = stored
                }
            }
            return
        }

        try {
            synchronized(position) {
                points.clear()
                // Two floats per vertex, each shifted by -lineCapacity. With position
                // [(10,20),(40,60)] and no override, the buffer holds [10-c, 20-c, 40-c, 60-c]
                // with c = lineCapacity, and the lengths become [0, 50].
                colorBuffer = FloatArray(position.size * 2)

                var slot = 0
                // Iterates over a copy of position, and the override applies only to the last
                // index.
                for ((i, point) in ArrayList(position).withIndex()) {
                    val px: Float
                    val py: Float
                    if (i == position.size - 1 && pos.x > 0.0f && pos.y > 0.0f) {
                        px = pos.x - lineCapacity
                        py = pos.y - lineCapacity
                    } else {
                        px = point.x - lineCapacity
                        py = point.y - lineCapacity
                    }
                    colorBuffer[slot++] = px
                    colorBuffer[slot++] = py
                    points.add(FloatPoint(px, py))
                }

                innerVtxKey = "${Arrays.hashCode(getVertexBuffer())}_$id".intern().hashCode()
                // With a single vertex the buffer has two floats, so computeLineLengths leaves
                // offsetBuffer as it was.
                computeLineLengths()
            }
        } catch (_: Exception) {
        }
        // The redraw is requested even when an exception was swallowed above.
        renderUpdateCommand?.onUpdateRenderer(480)
    }

    internal fun rebuildGeometry(great: Boolean) {
        // With fewer than two vertices the buffers keep their previous contents.
        if (position.size < 2) return

        synchronized(position) {
            useTest = true
            points.clear()

            // Only the great flag enables endpoint resampling; otherwise every stored vertex is
            // passed to the builder.
            val source = if (great) buildResampledPoints() else position
            val (indexFloats, vertexFloats) = PolylineBuilder.buildPolylineFloatsOn(
                GlEsVersion.glEsLevel,
                CoroutineDispatchers.PolylineDispatchers.userPolylineBackground,
                source,
                source.size <= 2,
            ) { _, _ -> }

            points.addAll(position)
            colorBuffer = vertexFloats as FloatArray
            offsetBuffer = indexFloats as FloatArray

            innerVtxKey = "${Arrays.hashCode(getVertexBuffer())}_$id".intern().hashCode()
            innerLineLengthVtxKey = "${offsetBuffer.hashCode()}_${id}_${lineDashType.value}".intern().hashCode()

            renderUpdateCommand?.onUpdateRenderer(480)
        }
    }
}
