/*
 * Holds a map polyline as index-keyed points split into colored ranges, and turns it into triangle
 * data for drawing. Any change to points, colors or cap type rebuilds, through computeVertexData
 * and buildSegmentVertices, a geometry array with four floats per vertex and a parallel RGB array
 * with three floats per vertex. The build also fills shared state that other members read:
 * segmentLengths for arrow spacing, points for mBR, vertexCount and the cache keys.
 * updateToInLinePatternArrow therefore needs a build to have run, so that it can place the pattern
 * bitmap along the on-screen segments at even distances. The style setters request a redraw
 * through renderUpdateCommand.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal

import android.graphics.Bitmap
import android.graphics.RectF
import android.opengl.GLES20
import android.opengl.GLES30
import android.opengl.Matrix
import android.util.SparseArray
import android.util.SparseIntArray
import androidx.core.util.forEach
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.geometry.PointLineMath
import com.brisavik.knsdk.map.uicustomsupport.renewal.constants.KNMapGroundObjectConstants
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.routecolor.toColorHex
import com.brisavik.knsdk.texture.BitmapTexture
import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * The no-argument constructor leaves position and colorMap empty, so computeVertexData returns its
 * four-zero placeholder until points are added.
 */
class KNMapSegmentPolyline() : KNMapGroundObjectConstants() {

    /**
     * Clamped into 0..65535 and mirrored into innerPriority; for example -5 becomes 0 and 70000
     * becomes 65535.
     */
    var priority: Int = 0
        set(value) {
            val limitedValue = if (value < 0 || value >= 65536) {
                Math.min(65535, Math.max(0, value))
            } else value
            field = limitedValue
            innerPriority = limitedValue
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    /**
     * A bitmap switches the line to pattern mode: its size is stored, patternId becomes the
     * bitmap's hashCode, which keys the texture cache in updateToInLinePatternArrow, and the arrow
     * quad is rebuilt. Null only sets isPatternPolygon back to true, and patternId keeps its last
     * value.
     */
    var patternImage: Bitmap? = null
        set(value) {
            field = value

            value?.let { bitmap ->
                patternSize = bitmap.width.toFloat() to bitmap.height.toFloat()
                isPatternPolygon = false
                patternId = bitmap.hashCode()
                // Passing the width as the hint makes the quad square, width by width, whatever
                // the bitmap height is.
                updateArrowPatternVtx(patternSize.first)
            } ?: run {
                isPatternPolygon = true
            }

            renderUpdateCommand?.onUpdateRenderer(480)
        }

    /**
     * Four x,y corners of the pattern quad, centered on the origin and uploaded on each draw in
     * updateToInLinePatternArrow.
     */
    internal val arrowPatternVtx = FloatArray(8)
    /**
     * Bitmap width and height; stays -1 to -1 until a pattern bitmap is set.
     */
    private var patternSize: Pair<Float, Float> = -1f to -1f

    internal var innerLineStrokeColor: FloatArray? = null
        private set
    /**
     * Set by each build: true when the line has exactly two points.
     */
    internal var isSingleLine = false
    /**
     * Per-vertex RGB colors written by buildSegmentVertices, three floats per vertex, matching the
     * four-float vertices of the geometry array.
     */
    internal var lineColorVtx: FloatArray? = null
        private set

    var tag: Int = -1
    var isVisible: Boolean = true
    internal var id: Int = -1
        private set
    /**
     * Count of floats written into lineColorVtx during the last build, three per colored vertex;
     * it is also the cursor for the next color write.
     */
    private var vertexCount: Int = 0
    /**
     * Points keyed by index. The constructor and addSegment keep the keys contiguous from 0, which
     * the builder relies on when it reads neighbours with get(i - 1).
     */
    private var position = SparseArray<FloatPoint>()

    /**
     * Maps a point count to the color of the range that ends there. Insertion order matters
     * because the builder takes the first value as the starting color.
     */
    private val colorMap = LinkedHashMap<Int, FloatArray>()
    /**
     * Derived by the builder from the geometry and color contents.
     */
    internal var innerColorVtxKey = -1
    /**
     * Cumulative truncated length at each point index; filled by buildSegmentVertices and read
     * during arrow placement.
     */
    private val segmentLengths = SparseIntArray()
    internal var patternId: Int = -1
    /**
     * True while no pattern bitmap is set.
     */
    internal var isPatternPolygon: Boolean = true

    /**
     * Stored as given and also converted into innerLineStrokeColor.
     */
    var strokeColor: Int = -1
        get() {
            return field
        }
        set(value) {
            field = value
            innerLineStrokeColor = colorToFloatArray(value)
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    /**
     * Clamped to 1..50, so 0.5 becomes 1 and 80 becomes 50.
     */
    var lineWidth: Float = 15f
        set(value) {
            field = Math.min(50f, Math.max(1f, value))
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    /**
     * Clamped to 0..10.
     */
    var strokeLineWidth: Float = 4f
        set(value) {
            field = Math.min(10f, Math.max(0f, value))
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    /**
     * A change rebuilds the geometry at once, because a round cap adds vertices at both ends;
     * setting the same value again does nothing.
     */
    var capType: KNMapSegmentPolyline.KNLineCapType = KNMapSegmentPolyline.KNLineCapType.KNLineCapType_Round
        set(value) {
            if (value != field) {
                field = value
                colorBuffer = computeVertexData()
                renderUpdateCommand?.onUpdateRenderer(480)
            }
        }

    /**
     * Bounding box of the points list that buildSegmentVertices fills, with 400000 added to every
     * bound before it is truncated to int. Both sorts reorder points in place.
     */
    internal val mBR: MBR
        get() {
            // An empty list gives a zero-size box at the origin.
            if (points.isEmpty()) {
                return MBR(IntPoint(0, 0), IntPoint(0, 0))
            }
            // The x bounds come from the ends of two differently ordered sorts; the y bounds are
            // scanned directly with minOf and maxOf.
            Collections.sort(points, xOrder)
            val minPoint = points.firstOrNull() ?: FloatPoint(0f, 0f)
            Collections.sort(points, xOrderAlt)
            val maxPoint = points.lastOrNull() ?: FloatPoint(0f, 0f)

            val offset = 400000f
            val minY = points.minOf { it.y }
            val maxY = points.maxOf { it.y }
            return MBR(
                IntPoint((minPoint.x + offset).toInt(), (minY + offset).toInt()),
                IntPoint((maxPoint.x + offset).toInt(), (maxY + offset).toInt())
            )
        }

    init {
        // The identity hash gives the instance its starting id until assignId is called with
        // another value.
        assignId(System.identityHashCode(this))
    }

    /**
     * Order matters here. The line color must be set before colorMap is seeded with pointBuffer,
     * and the points must be stored before computeVertexData runs, because it returns a
     * placeholder for fewer than two points.
     */
    constructor(
        position: List<FloatPoint>,
        lineColor: Int = 0xff000000.toInt(),
        strokeLineColor: Int = -1,
        lineWidth: Float = 15f,
        strokeLineWidth: Float = 4f,
        pattern: Bitmap? = null,
        priority: Int = 0
    ) : this() {
        // Runs before any point is stored; the setter only touches pattern state and requests a
        // redraw.
        this.patternImage = pattern
        setLineColor(lineColor)
        // Written directly rather than through strokeColor, so strokeColor itself keeps -1.
        this.innerLineStrokeColor = colorToFloatArray(strokeLineColor)
        this.lineWidth = lineWidth
        this.strokeLineWidth = strokeLineWidth

        position.forEachIndexed { index, pt ->
            this.position.put(index, pt)
        }

        // The whole initial list forms one color range that ends at its size, for example key 3
        // for three points. Unlike addSegment, this path does not drop repeated points.
        colorMap[position.size] = this.pointBuffer!!

        // Goes through the setter, which clamps the value.
        this.priority = priority
        colorBuffer = computeVertexData()

        renderUpdateCommand?.onUpdateRenderer(480)
    }

    /**
     * Keeps id and innerId in step.
     */
    fun assignId(newId: Int) {
        this.id = newId
        this.innerId = newId
    }

    /**
     * Appends the points after the current last key, removes consecutive duplicates across the
     * whole line, records color for the range that ends at the new point count, and rebuilds the
     * geometry.
     */
    public fun addSegment(points: List<FloatPoint>, color: Int) {
        val newColor = colorToFloatArray(color)
        var size = position.size()
        points.forEach { coord ->
            position.put(size++, coord)
        }

        // Reached only when there were no old points and none were added.
        if (position.size() == 0) {
            return
        }

        // Drop points that repeat the previous one
        val filteredPosition = SparseArray<FloatPoint>()
        // Key 0 is filled directly and later keys are renumbered from 1, so the result stays
        // contiguous; for example A, A, B becomes A at key 0 and B at key 1.
        var lastPoint = FloatPoint()
        filteredPosition.put(0, position.get(0))
        var idx = 1

        position.forEach { _, candidate ->
            if (!lastPoint.isZeroPoint() && !(candidate - lastPoint).isZeroPoint()) {
                filteredPosition.put(idx++, candidate)
            }
            lastPoint = candidate
        }

        position = filteredPosition
        // The key is the filtered count, so the new color covers the points from the previous
        // range end up to this one.
        colorMap[position.size()] = newColor

        colorBuffer = computeVertexData()
        renderUpdateCommand?.onUpdateRenderer(480)
    }

    /**
     * Converts through the hex string form. A four-component result has its first component moved
     * to the end, three components get alpha 1, fewer than three give a single zero, and a failed
     * parse gives four zeros.
     */
    fun colorToFloatArray(color: Int): FloatArray {
        val hexColor = color.toColorHex()
        val parsed = KNMapGroundObjectConstants.parseHexColor(hexColor)

        return parsed?.let {
            if (it.size > 3) {
                floatArrayOf(it[1], it[2], it[3], it[0])
            } else if (it.size == 3) {
                floatArrayOf(it[0], it[1], it[2], 1f)
            } else FloatArray(1)
        } ?: floatArrayOf(0f, 0f, 0f, 0f)
    }

    /**
     * Stores the color in pointBuffer, which innerLineColor exposes. colorMap is not touched, so
     * existing ranges keep their colors.
     */
    fun setLineColor(colorValue: Int) {
        pointBuffer = colorToFloatArray(colorValue)
        renderUpdateCommand?.onUpdateRenderer(480)
    }

    /**
     * Builds a quad centered on the origin. A hint of -1 uses the stored bitmap width and height;
     * any other hint is used for both sides. With hint 20 the corners, in order, are (-10,-10),
     * (10,-10), (10,10) and (-10,10).
     */
    fun updateArrowPatternVtx(widthHint: Float) {
        try {
            if (patternImage == null) return

            val patternRect = RectF()
            val sizePair = patternSize

            val width = if (widthHint == -1f) sizePair.first else widthHint
            val height = if (widthHint == -1f) sizePair.second else widthHint

            patternRect.set(0f, height, width, 0f)
            patternRect.offset(-0.5f * width, -0.5f * height)

            arrowPatternVtx[0] = patternRect.left
            arrowPatternVtx[1] = patternRect.bottom

            arrowPatternVtx[2] = patternRect.right
            arrowPatternVtx[3] = patternRect.bottom

            arrowPatternVtx[4] = patternRect.right
            arrowPatternVtx[5] = patternRect.top

            arrowPatternVtx[6] = patternRect.left
            arrowPatternVtx[7] = patternRect.top

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Below two points this returns the four-zero placeholder. Otherwise the build runs as a
     * FutureTask on a new cached pool while this thread blocks in get, so the caller receives the
     * finished array. An exception thrown by the build surfaces as ExecutionException, and passing
     * the time limit surfaces as TimeoutException.
     */
    fun computeVertexData(): FloatArray {
        if (position.size() < 2) {
            return floatArrayOf(0f, 0f, 0f, 0f)
        }
        val future = FutureTask<FloatArray> { KNMapSegmentPolyline.buildSegmentVertices(this) }
        Executors.newCachedThreadPool().execute(future)
        renderUpdateCommand?.onUpdateRenderer(480)
        return future.get(5, TimeUnit.HOURS)
    }

    /**
     * Places the pattern quad repeatedly along each segment that touches the screen box, driving
     * modelMatrix and refreshLayers once per placement. It needs a prior build, because spacing
     * continues from the cumulative lengths in segmentLengths. When the texture is not cached yet,
     * it is only added to the cache, and this call spaces the quads by arrowWidth.
     */
    internal fun updateToInLinePatternArrow(
        modelMatrix: FloatArray,
        arrowWidth: Float,
        asRenderer: AbstractMapRenderer,
        scale: Float,
        levelPoly: Int,
        screenMbr: MBR,
        isTablet: Boolean
    ) {
        if (patternImage != null && patternId != -1) {
            var desiredWidth = 0
            desiredWidth = arrowWidth.toInt()
            updateArrowPatternVtx(arrowWidth)

            // The texture cache is keyed by patternId, which is the bitmap's hashCode.
            val cachedTexture = asRenderer.canvasMarkerList?.get(patternId)
            if (cachedTexture != null) {
                // Arrow spacing in world units, derived from the texture width on screen
                val screenPoint = FloatPoint()
                // Two screen points one texture width apart in x are mapped to world coordinates,
                // and 1.5 times their x gap becomes the spacing, so the spacing follows the
                // current view.
                val offset = asRenderer.bufferedTiles / 2f
                AbstractMapRenderer.screenToWorld(
                    asRenderer,
                    offset + cachedTexture.size.first.toInt(),
                    cachedTexture.size.second.toFloat(),
                    screenPoint,
                    false,
                    56
                )
                val xWorld = screenPoint.x.toInt()
                AbstractMapRenderer.screenToWorld(
                    asRenderer,
                    offset,
                    cachedTexture.size.second.toFloat(),
                    screenPoint,
                    false,
                    56
                )
                desiredWidth = (1.5f * Math.abs(xWorld - screenPoint.x)).toInt()

                // Once a texture exists its bitmap is released; the texture id is still bound
                // below.
                if (!cachedTexture.isRecycled()) cachedTexture.recycleBitmap()

                // Both branches do the same work, through GLES20 or GLES30 depending on
                // analyzerThread: bind the texture, set the mapLevel uniform, upload the quad
                // under a key built from its contents and patternId, and point sceneLevel at it as
                // two floats per vertex.
                if (asRenderer.pointBuffer.analyzerThread == 20) {
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, cachedTexture.textureId[0])
                    GLES20.glUniform1f(asRenderer.mapLevel, 250f)
                    val hashKey = "${arrowPatternVtx.contentHashCode()}_${patternId}_13".intern()
                    AbstractMapRenderer.uploadFloats(
                        asRenderer,
                        asRenderer.screenState,
                        hashKey,
                        asRenderer.pointBuffer.frameDelta,
                        arrowPatternVtx
                    )
                    GLES20.glVertexAttribPointer(asRenderer.sceneLevel, 2, GLES20.GL_FLOAT, false, 0, 0)
                } else {
                    GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, cachedTexture.textureId[0])
                    GLES30.glUniform1f(asRenderer.mapLevel, 250f)
                    val hashKey = "${arrowPatternVtx.contentHashCode()}_${patternId}_13".intern()
                    AbstractMapRenderer.uploadFloats(
                        asRenderer,
                        asRenderer.screenState,
                        hashKey,
                        asRenderer.pointBuffer.frameDelta,
                        arrowPatternVtx
                    )
                    GLES30.glVertexAttribPointer(asRenderer.sceneLevel, 2, GLES30.GL_FLOAT, false, 0, 0)
                }
            } else {
                // Adds the texture only when the cache has no entry for patternId.
                asRenderer.canvasMarkerList?.takeIf { cache -> !cache.exists(patternId) }?.let {
                    patternImage?.let { bitmap ->
                        asRenderer.canvasMarkerList?.put(patternId, BitmapTexture(bitmap))
                    }
                }
            }

            // Keys are contiguous, so keyAt(idx) is the point index, and each pass handles the
            // segment from point startIndex - 1 to point startIndex.
            val iteratorSized = position
            val positionSize = iteratorSized.size()
            for (idx in 0 until positionSize) {
                val startIndex = iteratorSized.keyAt(idx)
                val endPoint = iteratorSized.valueAt(idx)

                if (startIndex > 0) {
                    // Cumulative lengths at the segment's end and start, on the same scale as the
                    // placement steps.
                    val totalDistance = segmentLengths.get(startIndex)
                    val previousDistance = segmentLengths.get(startIndex - 1)

                    val previousPoint = position.get(startIndex - 1)
                    val currentPoint = endPoint

                    // A segment is skipped when neither of its ends is inside the screen box, even
                    // if the segment crosses the box.
                    val inMbr = GeometryUtil.containsFloatPoint(previousPoint, screenMbr) || GeometryUtil.containsFloatPoint(currentPoint, screenMbr)

                    if (inMbr) {
                        // Continue the arrow spacing from the previous segment
                        val startDistance = if (startIndex <= 1) desiredWidth else {
                            // On a later segment the first arrow is the next multiple of the
                            // spacing past the segment start. With spacing 30 and start 100, 100 %
                            // 30 is 10, giving 30 + 100 - 10 = 120; a start of 90 also gives 120.
                            // The first segment starts at one spacing.
                            val normalizedRemainder = if (previousDistance != 0 && desiredWidth != 0) previousDistance % Math.abs(desiredWidth) else 0
                            Math.abs(desiredWidth) + previousDistance - normalizedRemainder
                        }

                        // Positions are cumulative, so the first one must fall before this
                        // segment's end.
                        if (startDistance >= 0 && totalDistance >= 0 && startDistance < totalDistance) {
                            val spacing = Math.abs(desiredWidth)
                            // Requires a spacing of at least 1, which the step progression needs,
                            // and smaller than totalDistance.
                            if (1 <= spacing && spacing < totalDistance) {
                                // The segment angle orients every quad, and cos and sin turn a
                                // distance along the segment into an offset from previousPoint.
                                val radians = Math.atan2(
                                    (endPoint.y - previousPoint.y).toDouble(),
                                    (endPoint.x - previousPoint.x).toDouble()
                                )
                                val angle = Math.toDegrees(radians).toFloat()
                                val cosA = Math.cos(radians).toFloat()
                                val sinA = Math.sin(radians).toFloat()

                                // Each step is a cumulative distance, and subtracting
                                // previousDistance gives the distance from previousPoint. With
                                // start 120, end 200 and spacing 30 the steps are 120, 150 and
                                // 180.
                                for (step in startDistance until totalDistance step spacing) {
                                    Matrix.setIdentityM(modelMatrix, 0)

                                    val deltaStep = (step - previousDistance).toFloat()
                                    val tx = previousPoint.x + cosA * deltaStep
                                    val ty = previousPoint.y + sinA * deltaStep

                                    // modelMatrix is reset, translated and rotated before each
                                    // refreshLayers call.
                                    Matrix.translateM(modelMatrix, 0, tx, ty, 0f)
                                    Matrix.rotateM(modelMatrix, 0, angle, 0f, 0f, 1f)
                                    asRenderer.refreshLayers()

                                    // Stops once the next step would pass totalDistance: at step
                                    // 180 with spacing 30 and end 200, 200 - 210 is negative.
                                    if (totalDistance - (spacing + step) < 0) break
                                }
                            }
                        }
                    }
                }
            }
        }

        renderUpdateCommand?.onUpdateRenderer(480)
    }

    /**
     * Round adds 16-triangle fans at both ends of the line; flat adds none.
     */
    enum class KNLineCapType {
        KNLineCapType_Round,
        KNLineCapType_FLAT
    }

    /**
     * Exposes colorBuffer, which holds the geometry array from computeVertexData, four floats per
     * vertex.
     */
    internal val vertexBuffer: FloatArray?
        get() = colorBuffer

    /**
     * Exposes pointBuffer, the color set by setLineColor.
     */
    internal val innerLineColor: FloatArray?
        get() = pointBuffer

    companion object {
        /**
         * Returns geometry with four floats per vertex: the x and y of a line point, then an
         * offset direction that is a unit perpendicular or a unit circle direction. It also writes
         * isSingleLine, points, segmentLengths, vertexCount, lineColorVtx and both cache keys on
         * the polyline. It needs at least two points, which computeVertexData checks.
         */
        private fun buildSegmentVertices(polyline: KNMapSegmentPolyline): FloatArray {
            polyline.isSingleLine = polyline.position.size() == 2
            // Each build appends shifted copies of every point to points, which mBR reads; the
            // list is not cleared here.
            polyline.position.forEach { _, pt ->
                polyline.points.add(
                    FloatPoint(
                        pt.x - polyline.lineCapacity,
                        pt.y - polyline.lineCapacity
                    )
                )
            }

            // Cumulative length up to each point
            var distance = 0
            // Each segment's length is truncated to int before summing, so (0,0), (3,4), (3,10)
            // gives 0, 5, 11.
            polyline.segmentLengths.clear()
            polyline.segmentLengths.put(0, 0)

            var index = 1
            for (i in 1 until polyline.position.size()) {
                val current = polyline.position.get(i)
                val diff = current - polyline.position.get(i - 1)
                distance += diff.length().toInt()
                polyline.segmentLengths.put(index++, distance)
            }

            // The first segment's unit direction drives the start cap, the first quad and, on
            // two-point lines, the end cap.
            val head = polyline.position.get(0)
            val tail = polyline.position.get(1)
            val tailDiff = tail - head

            val norm = Math.sqrt(PointLineMath.evaluateLine(tailDiff, tailDiff.y, tailDiff.x * tailDiff.x).toDouble()).toFloat()
            val normalizedX = tailDiff.x / norm
            val normalizedY = tailDiff.y / norm

            // 396 floats are reserved for a round start cap and 444 per segment. The writes use
            // 192 per cap, 24 for the first segment and 432 per later joint, so a two-point round
            // line fills 408 of its 840 floats.
            val capSize = if (polyline.capType == KNMapSegmentPolyline.KNLineCapType.KNLineCapType_Round) 396 else 0
            val indices = FloatArray(capSize + 444 * (polyline.position.size() - 1))

            var ptr = 0
            // Round cap at the start of the line
            if (polyline.capType == KNMapSegmentPolyline.KNLineCapType.KNLineCapType_Round) {
                // 16 triangles, each with all three vertices on head and differing only in offset:
                // the two perpendiculars, and between them the circle direction (-sin, cos) at
                // step i.
                for (i in 1..16) {
                    val angle = 6.283185307179586 / 16 * i
                    val sinVal = Math.sin(angle).toFloat()
                    val cosVal = Math.cos(angle).toFloat()

                    indices[ptr++] = head.x
                    indices[ptr++] = head.y
                    indices[ptr++] = -normalizedY
                    indices[ptr++] = normalizedX

                    indices[ptr++] = head.x
                    indices[ptr++] = head.y
                    indices[ptr++] = -sinVal
                    indices[ptr++] = cosVal

                    indices[ptr++] = head.x
                    indices[ptr++] = head.y
                    indices[ptr++] = normalizedY
                    indices[ptr++] = -normalizedX
                }
            }

            // First segment as two triangles
            indices[ptr++] = tail.x
            indices[ptr++] = tail.y
            indices[ptr++] = -normalizedY
            indices[ptr++] = normalizedX

            indices[ptr++] = head.x
            indices[ptr++] = head.y
            indices[ptr++] = -normalizedY
            indices[ptr++] = normalizedX

            indices[ptr++] = head.x
            indices[ptr++] = head.y
            indices[ptr++] = normalizedY
            indices[ptr++] = -normalizedX

            indices[ptr++] = tail.x
            indices[ptr++] = tail.y
            indices[ptr++] = -normalizedY
            indices[ptr++] = normalizedX

            indices[ptr++] = head.x
            indices[ptr++] = head.y
            indices[ptr++] = normalizedY
            indices[ptr++] = -normalizedX

            indices[ptr++] = tail.x
            indices[ptr++] = tail.y
            indices[ptr++] = normalizedY
            indices[ptr++] = -normalizedX

            var lastColor = FloatArray(0)
            // Color array size in floats; with three points it is (99 + 3 + 32) * 36 = 4824.
            val maxVertices = (polyline.position.size() * 33 + polyline.position.size() + 32) * 36
            val vertexBuffer = FloatArray(maxVertices)

            // Color of the first segment
            polyline.vertexCount = 0
            // Colors every vertex written so far, the start cap and the first quad, with the first
            // color in colorMap. With a round cap ptr is 216, so 54 vertices get 3 floats each;
            // without one, 6 vertices do.
            if (polyline.colorMap.size >= 1) {
                val startVertex = polyline.vertexCount / 3
                for (i in startVertex until ptr / 4) {
                    polyline.colorMap.values.firstOrNull()?.let {
                        val pos = polyline.vertexCount
                        vertexBuffer[pos] = it[0]
                        vertexBuffer[pos + 1] = it[1]
                        vertexBuffer[pos + 2] = it[2]
                        polyline.vertexCount += 3
                        lastColor = it
                    }
                }
            }

            try {
                if (2 < polyline.position.size()) {
                    // Each point from index 2 adds a joint at segA: a fan around segA, then the
                    // quad of the segment from segA to segB.
                    polyline.position.forEach { keyIdx, _ ->
                        if (keyIdx >= 2) {
                            val p0 = polyline.position.get(keyIdx - 2)
                            val segA = polyline.position.get(keyIdx - 1)
                            val segB = polyline.position.get(keyIdx)

                            val segDiff = segB - segA
                            val segLength = Math.sqrt((segDiff.y * segDiff.y + segDiff.x * segDiff.x).toDouble()).toFloat()
                            val nx = segDiff.x / segLength
                            val ny = segDiff.y / segLength

                            val prevDiff = segA - p0
                            val prevLength = Math.sqrt((prevDiff.y * prevDiff.y + prevDiff.x * prevDiff.x).toDouble()).toFloat()
                            var px = prevDiff.x / prevLength
                            var py = prevDiff.y / prevLength

                            // Signed area of p0, segB and segA; it is zero or negative when the
                            // turn p0, segA, segB is counterclockwise or straight in x-right, y-up
                            // axes.
                            val isLeft = p0.x * (segB.y - segA.y) + segB.x * (segA.y - p0.y) + segA.x * (p0.y - segB.y) <= 0f

                            // The two segments' perpendiculars are summed and flipped by the turn
                            // side, which gives the joint direction before normalizing.
                            val vx = if (isLeft) ny + py else -ny - py
                            val vy = if (isLeft) -nx - px else nx + px

                            // Use the joint direction unless it degenerates to zero
                            if (!(-0.001 <= vx.toDouble() && vx.toDouble() <= 0.001 &&
                                    -0.001 <= vy.toDouble() && vy.toDouble() <= 0.001)) {
                                // When the sum nearly cancels, as on a full reversal, px and py
                                // keep the previous segment's unit direction.
                                px = vx
                                py = vy
                            }

                            val magVec = Math.sqrt((py * py + px * px).toDouble()).toFloat()
                            // signVar puts the fan's joint offset on the side chosen by the turn.
                            val signVar = if (isLeft) 1.0f else -1.0f
                            val perpY = py / magVec
                            val perpX = px / magVec

                            val pointLeft = segA
                            val pointRight = segB

                            // Round joint fan followed by the segment quad
                            val elementBuffer = FloatArray(432)
                            var localPtr = 0
                            for (i in 1..33) {
                                val theta = 6.283185307179586 / 33 * i
                                val sinVal = Math.sin(theta).toFloat()
                                val cosVal = Math.cos(theta).toFloat()

                                elementBuffer[localPtr++] = pointLeft.x
                                elementBuffer[localPtr++] = pointLeft.y
                                elementBuffer[localPtr++] = -ny
                                elementBuffer[localPtr++] = nx

                                elementBuffer[localPtr++] = pointLeft.x
                                elementBuffer[localPtr++] = pointLeft.y
                                elementBuffer[localPtr++] = sinVal
                                elementBuffer[localPtr++] = cosVal

                                elementBuffer[localPtr++] = pointLeft.x
                                elementBuffer[localPtr++] = pointLeft.y
                                elementBuffer[localPtr++] = signVar * perpX
                                elementBuffer[localPtr++] = signVar * perpY
                            }

                            val block = floatArrayOf(
                                pointLeft.x, pointLeft.y, ny, -nx,
                                pointLeft.x, pointLeft.y, -ny, nx,
                                pointLeft.x, pointLeft.y, perpX, perpY,
                                pointRight.x, pointRight.y, -ny, nx,
                                pointLeft.x, pointLeft.y, -ny, nx,
                                pointLeft.x, pointLeft.y, ny, -nx,
                                pointRight.x, pointRight.y, -ny, nx,
                                pointLeft.x, pointLeft.y, ny, -nx,
                                pointRight.x, pointRight.y, ny, -nx
                            )

                            System.arraycopy(block, 0, elementBuffer, localPtr, 36)
                            // Copied in at ptr, but ptr advances by 432 only after colors are
                            // assigned, because the color span ends at (ptr + 432) / 4.
                            elementBuffer.copyInto(indices, ptr, 0, 432)

                            // Round cap at the end of the line
                            if (keyIdx == polyline.position.size() - 1 && polyline.capType == KNMapSegmentPolyline.KNLineCapType.KNLineCapType_Round) {
                                // The end cap goes after this joint's 432 floats. ptr is then set
                                // 192 past its old value, so the later ptr += 432 lands right
                                // after the cap and the color span covers the cap too.
                                var capPtr = ptr + 432
                                for (i in 1..16) {
                                    val ang = 6.283185307179586 / 16 * i
                                    val sinA = Math.sin(ang).toFloat()
                                    val cosA = Math.cos(ang).toFloat()

                                    val last = polyline.position.get(polyline.position.size() - 1)
                                    indices[capPtr] = last.x
                                    indices[capPtr + 1] = last.y
                                    indices[capPtr + 2] = ny
                                    indices[capPtr + 3] = -nx

                                    indices[capPtr + 4] = last.x
                                    indices[capPtr + 5] = last.y
                                    indices[capPtr + 6] = sinA
                                    indices[capPtr + 7] = -cosA

                                    indices[capPtr + 8] = last.x
                                    indices[capPtr + 9] = last.y
                                    indices[capPtr + 10] = -ny
                                    indices[capPtr + 11] = nx
                                    capPtr += 12
                                }
                                ptr = capPtr - 432
                            }

                            // Colors for a segment that starts a new color range
                            if (polyline.colorMap.containsKey(keyIdx + 1)) {
                                // A range ends at point count keyIdx + 1, so every vertex after
                                // the last colored one takes that range's color, including joints
                                // skipped because their count had no entry. With ranges {3: c0, 5:
                                // c1}, keyIdx 2 colors its joint with c0, keyIdx 3 colors nothing,
                                // and keyIdx 4 colors joints 3 and 4 and the end cap with c1.
                                val colorStart = polyline.vertexCount / 3
                                for (i in colorStart until (ptr + 432) / 4) {
                                    polyline.colorMap[keyIdx + 1]?.let { seg ->
                                        val insertPos = polyline.vertexCount
                                        // The first three vertices of each span take lastColor,
                                        // which holds the first color from the initial fill.
                                        if (i < colorStart + 3) {
                                            vertexBuffer[insertPos] = lastColor[0]
                                            vertexBuffer[insertPos + 1] = lastColor[1]
                                            vertexBuffer[insertPos + 2] = lastColor[2]
                                        } else {
                                            vertexBuffer[insertPos] = seg[0]
                                            vertexBuffer[insertPos + 1] = seg[1]
                                            vertexBuffer[insertPos + 2] = seg[2]
                                        }
                                        polyline.vertexCount += 3
                                    }
                                }
                            }

                            ptr += 432
                        }
                    }
                } else if (polyline.position.size() == 2 && polyline.capType == KNMapSegmentPolyline.KNLineCapType.KNLineCapType_Round) {
                    // On a two-point round line the end cap sits at the tail and uses the first
                    // segment's direction; its vertices then get the first color.
                    for (i in 1..16) {
                        val ang = 6.283185307179586 / 16 * i
                        val sinA = Math.sin(ang).toFloat()
                        val cosA = Math.cos(ang).toFloat()
                        val last = polyline.position.get(polyline.position.size() - 1)

                        indices[ptr++] = last.x
                        indices[ptr++] = last.y
                        indices[ptr++] = normalizedY
                        indices[ptr++] = -normalizedX

                        indices[ptr++] = last.x
                        indices[ptr++] = last.y
                        indices[ptr++] = sinA
                        indices[ptr++] = -cosA

                        indices[ptr++] = last.x
                        indices[ptr++] = last.y
                        indices[ptr++] = -normalizedY
                        indices[ptr++] = normalizedX
                    }
                    val capColorStart = polyline.vertexCount / 3
                    for (i in capColorStart until ptr / 4) {
                        polyline.colorMap.values.firstOrNull()?.let {
                            val pos = polyline.vertexCount
                            vertexBuffer[pos] = it[0]
                            vertexBuffer[pos + 1] = it[1]
                            vertexBuffer[pos + 2] = it[2]
                            polyline.vertexCount += 3
                        }
                    }
                }
            } catch (e: Exception) {
                // A failure part-way keeps the geometry and colors filled so far; the keys are
                // still computed and the partial array is returned.
                e.printStackTrace()
            }

            // The keys come from content hashes, so a rebuild with the same geometry, colors and
            // id gives the same keys.
            polyline.innerVtxKey = "${indices.contentHashCode()}_${polyline.id}".intern().hashCode()
            polyline.lineColorVtx = vertexBuffer
            polyline.innerColorVtxKey = "${polyline.innerVtxKey}_${polyline.lineColorVtx?.contentHashCode()}_${polyline.innerVtxKey}_${polyline.id}".intern().hashCode()

            // Callers store the result in colorBuffer.
            return indices
        }
    }
}
