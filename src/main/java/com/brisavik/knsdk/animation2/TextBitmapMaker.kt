/*
 * Draws map text labels and debug text into bitmaps on its own background HandlerThread, then
 * stores each one as a BitmapTexture in a TextureCache the caller passes in. requestTextBitmap and
 * requestDebugTextBitmap record the id in pendingIds, set loadStates to false and post a message:
 * what 0 carries a RenderRequest and what 1 a DebugRequest. The handler draws the message into a
 * new bitmap, removes the id from pendingIds, puts the texture in the cache and sets loadStates to
 * true. The paints, canvas, sizes and pen position are object fields reused by every message, so
 * the code relies on one looper handling one message at a time. cancelAll drops all queued
 * messages and forgets every pending id.
 */
package com.brisavik.knsdk.animation2

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.map.uicustomsupport.renewal.KNMapSimpleText
import com.brisavik.knsdk.mapgeometry.TextObject
import com.brisavik.knsdk.styleattr.TextStyleAttr
import com.brisavik.knsdk.texture.BitmapTexture
import com.brisavik.knsdk.texture.TextureCache
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object TextBitmapMaker {
    var textLimit = 15
    /**
     * Base text size for debug text, also used to estimate its bitmap size.
     */
    private const val defaultTextSize = 64
    /**
     * Bitmap size for the message being handled. centerX and textY below hold the pen position
     * inside that bitmap.
     */
    private var textWidth = 0f
    private var textHeight = 0f
    private var centerX = 0f
    private var textY = 0f
    /**
     * Last value seen from KNSDK.getPOIRatio(). It starts at 0, so the first styled request with a
     * nonzero ratio also clears pendingIds and evicts the cache.
     */
    private var poiRatio = 0f
    /**
     * Ids that are queued but not yet drawn, used as a set (value equals key). Callers add ids and
     * the handler thread removes them, so it is a concurrent map.
     */
    private val pendingIds = ConcurrentHashMap<String, String>()

    /**
     * Both typefaces can be replaced through setTypefaces and apply to messages handled
     * afterwards.
     */
    private var regularTypeface: Typeface = Typeface.DEFAULT

    private var boldTypeface: Typeface = Typeface.DEFAULT_BOLD
    /**
     * One canvas shared by all messages and pointed at each new bitmap with setBitmap.
     */
    private val canvas = Canvas()
    private val strokePaint = Paint()
    private val fillPaint = Paint()
    private val shapePaint = Paint()
    private val outlinePaint = Paint()
    private val bounds = RectF()
    /**
     * While true, new requests and messages that have not started are ignored.
     */
    private val cancelled = AtomicBoolean(false)

    private val handlerThread = HandlerThread("textBitmapMaker").apply { start() }

    // Renders text bitmaps off the main thread; what == 1 is a debug text request, otherwise a styled map text.
    private val handler = object : Handler(handlerThread.looper) {
        override fun handleMessage(msg: Message) {
            // A message that reaches the handler while cancelAll is running is dropped without
            // drawing.
            if (cancelled.get()) return

            // The paints are reset at the start of every message because both request kinds change
            // color, typeface, size and stroke width. Only strokePaint draws without
            // anti-aliasing.
            fillPaint.apply {
                isAntiAlias = true
                textAlign = Paint.Align.CENTER
                style = Paint.Style.FILL
            }
            strokePaint.apply {
                isAntiAlias = false
                strokeWidth = 5.3f
                textAlign = Paint.Align.CENTER
                style = Paint.Style.STROKE
            }
            shapePaint.apply {
                isAntiAlias = true
                style = Paint.Style.FILL_AND_STROKE
            }
            outlinePaint.apply {
                isAntiAlias = true
                textAlign = Paint.Align.CENTER
                style = Paint.Style.STROKE
                strokeWidth = 5.3f
            }

            if (msg.what == 1) {
                val requestForDebugText = msg.obj as DebugRequest
                // Length of the longest line, kept as a float for the width estimate.
                var numChars = 0f
                requestForDebugText.lines.forEach { s ->
                    if (s.length > numChars) numChars = s.length.toFloat()
                }
                val lineCount = requestForDebugText.lines.size
                // Estimated size: with a longest line of 19 characters and 3 lines, the width is
                // 19*64/1.9 = 640 and the height is 3*64 = 192.
                textWidth = numChars * defaultTextSize / 1.9f
                textHeight = lineCount * defaultTextSize.toFloat()
                bounds.set(0f, 0f, textWidth, textHeight)

                fillPaint.apply {
                    isDither = true
                }
                shapePaint.apply {
                    isDither = true
                }
                outlinePaint.apply {
                    isDither = true
                }

                val dipUtils = requestForDebugText.dipUtils
                fillPaint.textSize = dipUtils.scaleForMargin(defaultTextSize.toFloat())
                // Ids that contain the configured version number (or "0" when there is no
                // configuration) are drawn in black. All others are drawn in red.
                val isVersionText = requestForDebugText.textId.contains(
                    (KNSDK.configuration?.version ?: 0).toString()
                )
                fillPaint.color = if (isVersionText) Color.BLACK else Color.RED
                fillPaint.typeface = boldTypeface

                strokePaint.textSize = dipUtils.scaleForMargin(defaultTextSize.toFloat())
                // strokePaint never draws in this path. It is set up only so that its font metrics
                // set the line spacing.
                strokePaint.color = Color.TRANSPARENT
                strokePaint.typeface = boldTypeface
                strokePaint.strokeWidth = dipUtils.scaleForMargin(5.3f)
                outlinePaint.strokeWidth = dipUtils.scaleForMargin(5.3f)

                val metrics = strokePaint.fontMetrics
                val textHeight = metrics.bottom - metrics.top
                // A negative margin makes lines overlap a little: each line moves down by 0.9
                // times the line height, for example 72 for a line height of 80.
                val marginY = textHeight * -0.1f
                // An empty lines array, or lines that are all empty, gives a size of 0, and
                // Bitmap.createBitmap rejects that with IllegalArgumentException.
                val bitmapTarget = Bitmap.createBitmap(textWidth.toInt(), this@TextBitmapMaker.textHeight.toInt(), Bitmap.Config.ARGB_4444)
                val quadRect = RectF()
                canvas.setBitmap(bitmapTarget)

                // metrics.top is negative, so a baseline at textY - metrics.top puts the top of
                // the glyphs at textY.
                textY = 1.0f
                centerX = textWidth / 2f
                requestForDebugText.lines.forEach { line ->
                    canvas.drawText(line, centerX, textY - metrics.top, fillPaint)
                    textY += textHeight + marginY
                }

                requestForDebugText.simpleText.vtx = FloatArray(8)
                quadRect.top = 0f
                quadRect.bottom = this@TextBitmapMaker.textHeight

                // The quad is centered on x = 0 and spans 0 to the bitmap height. For a width of
                // 640, it runs from -320 to 320.
                quadRect.left = -this@TextBitmapMaker.textWidth / 2
                quadRect.right = quadRect.left + this@TextBitmapMaker.textWidth
                requestForDebugText.simpleText.vtx = FloatArray(8)
                // Vertex pairs in the order (left, bottom), (right, bottom), (right, top), (left,
                // top).
                requestForDebugText.simpleText.vtx?.apply {
                    set(0, quadRect.left)
                    set(1, quadRect.bottom)
                    set(2, quadRect.right)
                    set(3, quadRect.bottom)
                    set(4, quadRect.right)
                    set(5, quadRect.top)
                    set(6, quadRect.left)
                    set(7, quadRect.top)
                }
                val bitmapTexture = BitmapTexture(bitmapTarget, false)
                // Finishes the request: the id is no longer pending, the texture is cached, and
                // loadStates reports it as loaded.
                pendingIds.remove(requestForDebugText.textId)
                requestForDebugText.textureManager.put(requestForDebugText.textId, bitmapTexture)
                requestForDebugText.textureManager.loadStates[requestForDebugText.textId] = true
                return
            }

            val request = msg.obj as RenderRequest
            // When the POI ratio changes, every cached texture is evicted and every pending id is
            // forgotten, so labels are drawn again at the new ratio. The current request is still
            // drawn.
            if (poiRatio != KNSDK.getPOIRatio()) {
                poiRatio = KNSDK.getPOIRatio()
                pendingIds.clear()
                request.textureManager.evictAll()
            }
            val textObject = request.objectText
            val styleAttr = request.styleAttr
            val styleType = styleAttr.type.toInt()
            // Types 0 to 4 use sizeScale and all other types use 1. Example: a font size of 20
            // with sizeScale 1.5 gives 30 for type 2 and 20 for type 7, because request.scale is
            // always 1.0 from requestTextBitmap.
            val normalizedScale = scaleFor(styleAttr.type, request.sizeScale)
            val fontSize = (styleAttr.fontSize.toFloat() * normalizedScale / request.scale).toInt()
            val baseCorners = textObject.baseCorners
            // baseCorners gives the width as [2]-[0] and the height as [1]-[5]. A span of zero or
            // less is replaced by 1.
            textWidth = (baseCorners[2] - baseCorners[0]).let { if (it <= 0.0f) 1f else it }
            textHeight = (baseCorners[1] - baseCorners[5]).let { if (it <= 0.0f) 1f else it }
            bounds.set(0f, 0f, textWidth, textHeight)

            fillPaint.apply {
                isDither = true
            }
            shapePaint.apply {
                isDither = true
            }
            outlinePaint.apply {
                isDither = true
            }

            val dipUtils = request.dipUtils
            fillPaint.textSize = dipUtils.scaleForMargin(fontSize.toFloat())
            fillPaint.color = styleAttr.fontColor
            fillPaint.typeface = if (styleAttr.bold) boldTypeface else regularTypeface

            strokePaint.textSize = dipUtils.scaleForMargin(fontSize.toFloat())
            strokePaint.color = styleAttr.shadowColor
            strokePaint.typeface = if (styleAttr.bold) boldTypeface else regularTypeface
            // The stroke width shrinks as request.scale grows.
            strokePaint.strokeWidth = dipUtils.scaleForMargin(5.3f / request.scale)

            shapePaint.color = styleAttr.bgColor
            outlinePaint.strokeWidth = dipUtils.scaleForMargin(5.3f / request.scale)

            val metrics = strokePaint.fontMetrics
            val textHeight = metrics.bottom - metrics.top
            val marginY = textHeight * -0.1f
            val bitmapTarget = Bitmap.createBitmap(textWidth.toInt(), this@TextBitmapMaker.textHeight.toInt(), Bitmap.Config.ARGB_4444)

            canvas.setBitmap(bitmapTarget)
            // The background fills the whole bitmap: types 1 and 2 get an oval, type 3 a
            // rectangle, and other types no shape.
            when (styleType) {
                1, 2 -> canvas.drawOval(bounds, shapePaint)
                3 -> canvas.drawRect(bounds, shapePaint)
            }

            // Type 1 draws only the first line, a null one as empty. lines must be non-null, or
            // this throws.
            if (styleType == 1) {
                // Single line, vertically centered in the shape.
                val line = textObject.lines!![0] ?: ""
                // Example: a bitmap height of 100 and a line height of 60 give textY = 20, which
                // centers the line vertically.
                textY = (this@TextBitmapMaker.textHeight - textHeight) / 2f
                centerX = textWidth / 2f
                // The shadow stroke is drawn before the fill so that the fill sits on top of it.
                if (styleAttr.shadow) {
                    canvas.drawText(line, centerX, textY - metrics.top, strokePaint)
                }
                canvas.drawText(line, centerX, textY - metrics.top, fillPaint)
            } else {
                // Multi-line text starts near the top. A null line is skipped and does not move
                // the pen down.
                textY = 1.0f
                centerX = textWidth / 2f
                val lines = textObject.lines!!
                for (line in lines) {
                    if (line == null) continue
                    if (styleAttr.shadow) {
                        canvas.drawText(line, centerX, textY - metrics.top, strokePaint)
                    }
                    canvas.drawText(line, centerX, textY - metrics.top, fillPaint)
                    textY += textHeight + marginY
                }
            }

            val bitmapTexture = BitmapTexture(bitmapTarget, false)
            pendingIds.remove(request.textId)
            request.textureManager.put(request.textId, bitmapTexture)
            request.textureManager.loadStates[request.textId] = true
        }
    }

    /**
     * Only forgets pending ids. Messages already queued still run, so the same ids can be queued
     * again and drawn twice.
     */
    fun clearPending() {
        pendingIds.clear()
    }

    /**
     * Sets the flag while it removes queued messages of both kinds, then clears the flag. A
     * message already being drawn runs to the end, and loadStates entries already set to false
     * stay false.
     */
    fun cancelAll() {
        cancelled.set(true)
        handler.removeMessages(0)
        handler.removeMessages(1)
        pendingIds.clear()
        cancelled.set(false)
    }

    fun setTypefaces(typeface: Typeface, typefaceBold: Typeface) {
        regularTypeface = typeface
        boldTypeface = typefaceBold
    }

    /**
     * Queues a styled label with scale 1.0. It does nothing if cancelling is in progress, if a
     * texture for the id already exists, or if the id is already pending.
     */
    fun requestTextBitmap(
        glTextureManager: TextureCache<String>,
        objectText: TextObject,
        styleAttr: TextStyleAttr,
        id: String,
        dipUtils: DisplayMetricsHelper,
        sizeScale: Float
    ) {
        if (cancelled.get()) return
        if (glTextureManager.exists(id)) return
        if (pendingIds[id] == null) {
            pendingIds[id] = id
            val obtain = handler.obtainMessage(
                0,
                RenderRequest(glTextureManager, objectText, styleAttr, id, 1.0f, dipUtils, sizeScale)
            )
            handler.sendMessage(obtain)
            // Not loaded yet; set to true once the bitmap has been rendered.
            glTextureManager.loadStates[id] = false
        }
    }

    /**
     * Debug version of requestTextBitmap. It uses the same checks for duplicates and cancelling
     * and posts message what 1.
     */
    fun requestDebugTextBitmap(
        dipUtils: DisplayMetricsHelper,
        glTextureManager: TextureCache<String>,
        simpleText: KNMapSimpleText,
        id: String,
        targetString: Array<String>
    ) {
        if (cancelled.get()) return
        if (glTextureManager.exists(id)) return
        if (pendingIds[id] == null) {
            pendingIds[id] = id
            val obtain = handler.obtainMessage(
                1,
                DebugRequest(dipUtils, glTextureManager, simpleText, id, targetString)
            )
            handler.sendMessage(obtain)
            glTextureManager.loadStates[id] = false
        }
    }

    /**
     * Only style types 0 to 4 follow the caller's sizeScale. Every other type stays at 1.0.
     */
    private fun scaleFor(type: Short, scale: Float): Float {
        return when (type.toInt()) {
            in 0..4 -> scale
            else -> 1.0f
        }
    }

    /**
     * Payload for what 0 messages. scale divides both the font size and the stroke width.
     */
    private class RenderRequest(
        val textureManager: TextureCache<String>,
        val objectText: TextObject,
        val styleAttr: TextStyleAttr,
        val textId: String,
        val scale: Float,
        val dipUtils: DisplayMetricsHelper,
        val sizeScale: Float
    )

    /**
     * Payload for what 1 messages. Each entry in lines is drawn as one row, and simpleText
     * receives the quad vertices.
     */
    private class DebugRequest(
        val dipUtils: DisplayMetricsHelper,
        val textureManager: TextureCache<String>,
        val simpleText: KNMapSimpleText,
        val textId: String,
        val lines: Array<String>
    )
}
