/*
 * Lays out map labels on a private background thread and keeps, for each frame, only those whose
 * icon or text rectangle on screen clears the labels already accepted. Callers hand in copies of
 * their layer lists through scheduleLayerUpdate, which throttles by delay, or postTextLayers,
 * which sends at once. The handler lays out each TextObject around its anchor and collects two
 * lists. One is published as is; the other is projected with the request's matrix and filtered
 * greedily by resolveCollisions. The results go into the request's output lists and its
 * LabelPlacer, while the working lists, view size and bounds are shared fields the handler refills
 * on each pass.
 */
package com.brisavik.knsdk.animation2

import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.cache4.AtlasCache
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.layer2.LayerItem
import com.brisavik.knsdk.layer2.OrderedLayerItem
import com.brisavik.knsdk.mapdata2.MapRepository
import com.brisavik.knsdk.mapgeometry.TextObject
import com.brisavik.knsdk.style.StyleLayer
import com.brisavik.knsdk.styleattr.ParkingTextStyleAttr
import com.brisavik.knsdk.styleattr.TextStyleAttr
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds the throttling state read and written by callers, plus the working lists and scratch
 * values used by the handler thread during a pass.
 */
class OverlapTest {

    /**
     * animated flag of the last scheduled request; if it flips while a request is still queued and
     * delayScale is above 1, the queued one is dropped.
     */
    private var lastAnimated = false
    /**
     * Set per candidate in resolveCollisions: true only when its icon or text rectangle reaches
     * well inside the view (overlapState returns 1).
     */
    private var hasOverlap = false
    /**
     * Supplies dp-to-pixel conversion, scaleForMargin and phone detection, which picks both
     * edgeMargin and the branch used in resolveCollisions.
     */
    private val dipUtils: DisplayMetricsHelper
    val loader: MapRepository
    /**
     * Passed unchanged to loader.loadMeshData when an icon has to be loaded.
     */
    private val layerId: Int
    /**
     * Copied from each request before projecting, because projectToScreen maps clip coordinates to
     * this width and height.
     */
    private var viewWidth = 0.0f
    private var viewHeight = 0.0f
    /**
     * hashCode of the layer lists last handled; scheduleLayerUpdate treats a request with equal
     * hashes and the same key as a repeat. A clear message resets both to 0.
     */
    private var lastOverlapHash = 0
    private var lastNonOverlapHash = 0
    /**
     * key of the last scheduled request; a different key takes the 400 ms branch and sets
     * layersChanged.
     */
    private var lastKey = 0
    /**
     * Set when the request key changes and cleared at the end of the next text pass.
     */
    private var layersChanged = false
    /**
     * Multiplier for the 400 and 850 ms delays. Each text pass raises it by one, up to 8, and
     * scheduleLayerUpdate resets or raises it.
     */
    private var delayScale = 0
    /**
     * Multiplier for the 200 ms delay, which grows with consecutive requests that change the
     * layers and drops back to 1 on a repeat.
     */
    private var pendingCount = 1

    // "what" of parking messages and of a request that resets the cached layer hashes
    private val MESSAGE_UPDATE = 1
    /**
     * Used as the what of parking messages; isIdle does not count these.
     */
    private val MESSAGE_CLEAR = 2

    /**
     * Added to each label's position to form its offset field.
     */
    private val mapOffset = FloatPoint(400000.0f, 400000.0f)
    /**
     * Screen rectangle (0, 0, viewWidth, viewHeight) that candidates must reach into before they
     * are tested against placed labels.
     */
    private val viewRect = RectF()
    /**
     * drawMbr grown by a tenth of its longer side on every side. layoutText drops any label whose
     * shifted anchor lies outside it.
     */
    private val expandedMbr = MBR(IntPoint(0, 0), IntPoint(0, 0))

    /**
     * Added to label positions both for the expandedMbr test and before projection.
     */
    var offsetX = 0
    var offsetY = 0


    /**
     * Scratch vector for projectToScreen; sharing it means projections must not run on two threads
     * at once.
     */
    private val tempVector = FloatArray(4)
    /**
     * 80 dp in pixels on phones, otherwise 0. rectRelation uses it as an inset of the first
     * rectangle, and the phone collision tests grow rectangles by it.
     */
    private var edgeMargin = 0.0f

    /**
     * Collision candidates, gathered from the request's overlapLayers and sorted before
     * resolveCollisions walks them in order.
     */
    private val nonOverlapTexts = ArrayList<TextObject>()
    /**
     * Labels from the request's nonOverlapLayers. They skip collision testing and are published as
     * they are.
     */
    private val overlapTexts = ArrayList<TextObject>()
    /**
     * Candidates accepted by resolveCollisions in this pass; each later candidate is tested
     * against every label already here.
     */
    private val placedTexts = ArrayList<TextObject>()

    /**
     * Started in the constructor and runs every handler message, so layout and collision work
     * stays off the caller's thread.
     */
    private val overlapThread: HandlerThread
    private val handler: Handler

    /**
     * Projection matrix of the last text pass; held as the request's own array, not a copy.
     */
    private var lastPvmMatrix = FloatArray(0)

    // The label layout's own paint and state; cancelled stops layouts in progress.
    private val cancelled = AtomicBoolean(false)
    /**
     * 15 dp in pixels, set on each full layout and used as the padding added around a label's
     * bounds.
     */
    private var defaultTextSize = 0
    /**
     * Reused for measuring every label; only touched on the handler thread.
     */
    private val outlinePaint = Paint()
    private val regularTypeface: Typeface = Typeface.DEFAULT
    private val boldTypeface: Typeface = Typeface.DEFAULT_BOLD

    /** Only style types 0 to 4 take the caller's size scale, as TextBitmapMaker draws them. */
    private fun scaleFor(type: Short, scale: Float) = if (type in 0..4) scale else 1.0f

    /**
     * Only messages with what 0, which scheduleLayerUpdate sends, count as pending; a pass already
     * running does not make this false.
     */
    val isIdle: Boolean get() = !handler.hasMessages(0)

    /**
     * Uses the default thread name for the layout thread.
     */
    constructor(layerId: Int, dipUtils: DisplayMetricsHelper, offsetX: Int, offsetY: Int, loader: MapRepository) :
        this(layerId, dipUtils, offsetX, offsetY, loader, "KNMapOverlapTest")

    constructor(layerId: Int, dipUtils: DisplayMetricsHelper, offsetX: Int, offsetY: Int, loader: MapRepository, threadName: String) {
        this.dipUtils = dipUtils
        this.loader = loader
        this.offsetX = offsetX
        this.offsetY = offsetY
        this.layerId = layerId
        // Example: on a phone at density 2, 80 dp gives an edgeMargin of 160 px; on other devices
        // it is 0, which makes rectRelation never return 0.
        this.edgeMargin = dipUtils.dpToPx(if (dipUtils.isPhoneDetected()) 80.0f else 0.0f)
        this.overlapThread = HandlerThread(threadName)
        this.overlapThread.start()
        // Both casts are tried on every message. Each message object is one subclass, so only one
        // of the two branches runs.
        this.handler = object : Handler(overlapThread.looper) {
            override fun handleMessage(msg: Message) {
                try {
                    // Any Throwable below, including a failed cast or a null lines list, ends the
                    // pass silently. The thread keeps serving later messages, and the output lists
                    // change only if the pass gets as far as refilling them.
                    val textMsg = msg.obj as? LayerTextMessage
                    if (textMsg != null) {
                        handleTextLayers(textMsg, msg.what)
                    }
                    val parkingMsg = msg.obj as? LayerParkingMessage
                    if (parkingMsg != null) {
                        handleParkingLayers(parkingMsg)
                    }
                } catch (ignored: Throwable) {
                }
            }

            // Integer math on the IntPoint corners. Example: drawMbr (0,0)-(1000,600) gives expand
            // = 1000 / 10 = 100, so expandedMbr is (-100,-100)-(1100,700).
            private fun expandBounds(request: OverlapRequest) {
                val mbr = request.drawMbr
                val expand = Math.max(
                    mbr.max.x - mbr.min.x,
                    mbr.max.y - mbr.min.y
                ) / 10
                expandedMbr.min.x = mbr.min.x - expand
                expandedMbr.min.y = mbr.min.y - expand
                expandedMbr.max.x = mbr.max.x + expand
                expandedMbr.max.y = mbr.max.y + expand
            }

            // Runs under the LabelPlacer's lock so its reader sees either the old or the new label
            // set. Labels it has never seen start at alpha 0 and set changed; labels it already
            // knows keep their current alpha.
            private fun applyLabelIndex(request: OverlapRequest, indexer: LabelIndexer) {
                val placer = request.fadeAnimator
                synchronized(placer) {
                    placer.visibleLabels.clear()
                    // Published labels from non-overlap layers come first, then the labels placed
                    // by resolveCollisions.
                    for (label in overlapTexts) {
                        placer.visibleLabels.add(label)
                        if (!placer.alphas.containsKey(label)) {
                            placer.alphas[label] = 0.0f
                            placer.changed = true
                        }
                    }
                    for (label in placedTexts) {
                        placer.visibleLabels.add(label)
                        if (!placer.alphas.containsKey(label)) {
                            placer.alphas[label] = 0.0f
                            placer.changed = true
                        }
                    }
                    // Hands over the indexer's maps after the visible set is rebuilt, still inside
                    // the lock.
                    placer.setLabelMaps(indexer.nameMap, indexer.keyMap, indexer.cache)
                }
            }

            // Returns true when the icon is ready; otherwise loads it and returns false.
            private fun resolveStyle(
                style: TextStyleAttr,
                altStyles: List<TextStyleAttr?>,
                request: OverlapRequest,
                includeInAtlas: Boolean
            ): Boolean {
                // && binds tighter than ||, so the icon counts as ready when there is no icon
                // file, or when it is selected and was sized at the same gap. A changed gap
                // therefore resizes the icon.
                if (style.iconFileName.isEmpty() || style.selected && style.iconScale == request.gap) {
                    return true
                }
                val iconKey = AtlasCache.makeKey(style.iconFileName, KNSDK.fontPOIType)
                // The key joins compact, the display type ordinal, the file name and the atlas
                // key, so each variant gets its own cache entry.
                val compositeKey = "${request.compact}_${request.displayType.ordinal}_${style.iconFileName}_$iconKey"
                val cached = AtlasCache.getCacheEntry(compositeKey)
                val entry = cached?.second
                // On a cache hit the style takes the entry's size and the current gap, but false
                // is still returned. The layer is skipped this pass and passes the check at the
                // top on the next request.
                if (entry != null) {
                    style.iconWidth = entry.width()
                    style.iconHeight = entry.height()
                    style.select()
                    style.iconScale = request.gap
                } else {
                    // On a miss, the icons of both day and night styles are sent to the loader.
                    // atlasKeys is filled as a side effect of the map, in the same order as
                    // iconNames.
                    val atlasKeys = ArrayList<Int>()
                    val iconNames = altStyles.filterNotNull().map {
                        atlasKeys.add(AtlasCache.makeKey(it.iconFileName, KNSDK.fontPOIType))
                        it.iconFileName
                    }
                    val atlasResolution = loader.loadMeshData(
                        layerId,
                        request.compact,
                        request.overlapEnabled,
                        request.displayType,
                        iconNames,
                        atlasKeys,
                        includeInAtlas
                    )
                    // A null result leaves the style unselected, so the next pass tries to load
                    // the icon again.
                    if (atlasResolution != null) {
                        style.iconWidth = atlasResolution.width
                        style.iconHeight = atlasResolution.height
                        style.select()
                        style.iconScale = request.gap
                    }
                }
                // Reached after a cache hit or a load attempt; the caller skips the layer's labels
                // for this pass.
                return false
            }

            // Returns false only when the shifted anchor is outside expandedMbr. Otherwise it
            // fills bounds, hitBounds, baseCorners and cornerCoords in pixels relative to the
            // anchor, sets style to layer and returns true.
            private fun layoutText(
                obj: TextObject,
                style: TextStyleAttr,
                highPriority: Boolean,
                layer: StyleLayer?,
                styleHash: Int,
                scale: Float
            ): Boolean {
                val mbr = expandedMbr
                val x = obj.position.x.toInt() + offsetX
                val y = obj.position.y.toInt() + offsetY
                // Example: with expandedMbr (-100,-100)-(1100,700) and a zero offset, an anchor at
                // (1150, 50) fails and the label is skipped.
                if (x < mbr.min.x || x > mbr.max.x || y < mbr.min.y || y > mbr.max.y) {
                    return false
                }
                obj.labelBounds.set(RectF(obj.bounds.left, obj.bounds.top, obj.bounds.right, obj.bounds.bottom))
                obj.labelBounds.union(obj.hitBounds)
                val saveDpUtils = dipUtils
                // A layout is reused when cancelled is set, or when priority, state and scale
                // match this call. priority is 2 for highPriority and 1 otherwise, so toggling
                // overlapEnabled forces a new layout.
                if (cancelled.get() ||
                    (highPriority && obj.priority == 2 || !highPriority && obj.priority == 1) &&
                    obj.state == styleHash && obj.scale == scale
                ) {
                    obj.style = layer
                    return true
                }
                // Records the inputs that the reuse check above compares against.
                obj.state = styleHash
                obj.scale = scale
                obj.priority = if (highPriority) 2 else 1
                defaultTextSize = saveDpUtils.dpToPx(15.0f).toInt()
                // Style types outside 0..4 are measured at scale 1 whatever gap was passed.
                val scaledTextSize = scaleFor(style.type, scale)
                val paint = outlinePaint
                paint.textSize = saveDpUtils.scaleForMargin(style.fontSize * scaledTextSize)
                paint.typeface = if (style.bold) boldTypeface else regularTypeface
                val metrics = paint.fontMetrics
                // lineGap is minus a tenth of the line height, so stacked lines overlap by 10%.
                val lineHeight = metrics.bottom - metrics.top
                val lineGap = -0.1f * lineHeight
                val labelWidth: Float
                val labelHeight: Float
                if (obj.hasText) {
                    when (style.type.toInt()) {
                        // Type 1 takes a square of 1.1 line heights and measures no text. Example:
                        // lineHeight 40 gives 44 x 44.
                        1 -> {
                            labelHeight = lineHeight * 1.1f
                            labelWidth = labelHeight
                        }
                        4 -> {
                            var totalHeight = 0.0f
                            var maxWidth = 0.0f
                            // Needs a non-null lines list with non-null entries whenever hasText
                            // is set. Example: two lines with lineHeight 40 give lineGap -4 and
                            // totalHeight 72, so labelHeight is 76.
                            for (line in obj.lines!!) {
                                val lineWidth = outlinePaint.measureText(line!!)
                                if (maxWidth < lineWidth) maxWidth = lineWidth
                                totalHeight += lineHeight + lineGap
                            }
                            labelHeight = totalHeight - lineGap
                            labelWidth = saveDpUtils.dpToPx(2.0f) + maxWidth
                        }
                        else -> {
                            // Same measuring as type 4, but the height gets an extra 2 dp.
                            // Example: with 2 dp = 4 px, two lines of height 40 give 4 + 4 + 72 =
                            // 80.
                            var totalHeight = 0.0f
                            var maxWidth = 0.0f
                            for (line in obj.lines!!) {
                                val lineWidth = outlinePaint.measureText(line!!)
                                if (maxWidth < lineWidth) maxWidth = lineWidth
                                totalHeight += lineHeight + lineGap
                            }
                            labelHeight = saveDpUtils.dpToPx(2.0f) - lineGap + totalHeight
                            labelWidth = saveDpUtils.dpToPx(2.0f) + maxWidth
                        }
                    }
                } else {
                    // With no text, bounds collapse to the anchor point and only the icon gives
                    // the label any size.
                    labelWidth = 0.0f
                    labelHeight = 0.0f
                }
                // selected means the icon has a known size.
                if (style.selected) {
                    val rawWidth = style.iconWidth.toFloat()
                    val rawHeight = style.iconHeight.toFloat()
                    val iconWidth = saveDpUtils.scaleForMargin(rawWidth)
                    val iconHeight = saveDpUtils.scaleForMargin(rawHeight)
                    val iconRect = RectF()
                    // Type 4 centres the text box on the anchor. The icon box is shifted
                    // (iconAnchorX - 0.5) times its width in x, and by iconAnchorY less half its
                    // height in y.
                    if (style.type.toInt() == 4) {
                        obj.bounds.top = -labelHeight / 2.0f
                        obj.bounds.bottom = obj.bounds.top + labelHeight
                        obj.bounds.left = -labelWidth / 2.0f
                        obj.bounds.right = obj.bounds.left + labelWidth
                        obj.hitBounds.set(0.0f, 0.0f, iconWidth, iconHeight)
                        iconRect.set(0.0f, 0.0f, iconWidth, iconHeight)
                        obj.hitBounds.offset((style.iconAnchorX - 0.5f) * iconWidth, style.iconAnchorY - iconHeight * 0.5f)
                        iconRect.offset((style.iconAnchorX - 0.5f) * iconWidth, style.iconAnchorY - iconHeight * 0.5f)
                    } else {
                        // Other types hang the text below the anchor. The icon sits just above the
                        // anchor when there is text, and is centred on it when there is none.
                        obj.bounds.top = 0.0f
                        obj.bounds.bottom = labelHeight
                        obj.bounds.left = -labelWidth / 2
                        obj.bounds.right = obj.bounds.left + labelWidth
                        val halfIconWidth = iconWidth / 2.0f
                        val halfIconHeight = iconHeight / 2.0f
                        if (obj.hasText) {
                            obj.hitBounds.set(-halfIconWidth, -iconHeight, halfIconWidth, 0.0f)
                            iconRect.set(-halfIconWidth, -iconHeight, halfIconWidth, 0.0f)
                        } else {
                            obj.hitBounds.set(-halfIconWidth, -halfIconHeight, halfIconWidth, halfIconHeight)
                            iconRect.set(-halfIconWidth, -halfIconHeight, halfIconWidth, halfIconHeight)
                        }
                    }
                    // Icon corners as x,y pairs in the order (left,bottom), (right,bottom),
                    // (right,top), (left,top). baseCorners uses the same order for the text box.
                    val rotated = obj.rotatedCorners
                    rotated[0] = obj.hitBounds.left
                    rotated[1] = obj.hitBounds.bottom
                    rotated[2] = obj.hitBounds.right
                    rotated[3] = obj.hitBounds.bottom
                    rotated[4] = obj.hitBounds.right
                    rotated[5] = obj.hitBounds.top
                    rotated[6] = obj.hitBounds.left
                    rotated[7] = obj.hitBounds.top
                    val base = obj.baseCorners
                    base[0] = obj.bounds.left
                    base[1] = obj.bounds.bottom
                    base[2] = obj.bounds.right
                    base[3] = obj.bounds.bottom
                    base[4] = obj.bounds.right
                    base[5] = obj.bounds.top
                    base[6] = obj.bounds.left
                    base[7] = obj.bounds.top
                    obj.labelBounds.set(RectF(obj.bounds.left, obj.bounds.top, obj.bounds.right, obj.bounds.bottom))
                    obj.labelBounds.union(iconRect)
                    try {
                        // cornerCoords gets the 8 icon values followed by the 8 text values. If
                        // the array is too short, arraycopy throws, the trace is printed and
                        // layout goes on.
                        System.arraycopy(obj.rotatedCorners, 0, obj.cornerCoords, 0, obj.rotatedCorners.size)
                        System.arraycopy(obj.baseCorners, 0, obj.cornerCoords, obj.rotatedCorners.size, obj.baseCorners.size)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Without an icon only the text box is centred and written, into cornerCoords
                    // from slot 8. hitBounds is left as it was.
                    obj.bounds.top = -labelHeight / 2.0f
                    obj.bounds.bottom = obj.bounds.top + labelHeight
                    obj.bounds.left = -labelWidth / 2.0f
                    obj.bounds.right = obj.bounds.left + labelWidth
                    obj.baseCorners[0] = obj.bounds.left
                    obj.baseCorners[1] = obj.bounds.bottom
                    obj.baseCorners[2] = obj.bounds.right
                    obj.baseCorners[3] = obj.bounds.bottom
                    obj.baseCorners[4] = obj.bounds.right
                    obj.baseCorners[5] = obj.bounds.top
                    obj.baseCorners[6] = obj.bounds.left
                    obj.baseCorners[7] = obj.bounds.top
                    try {
                        System.arraycopy(obj.baseCorners, 0, obj.cornerCoords, 8, obj.baseCorners.size)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // labelBounds ends as the text box without padding.
                obj.labelBounds.set(RectF(obj.bounds.left, obj.bounds.top, obj.bounds.right, obj.bounds.bottom))
                // Only bounds gets the padding. Example: 15 dp = 30 px widens each side by 30.
                // baseCorners were taken before this, so collisions on text boxes use the size
                // without padding.
                val pad = defaultTextSize.toFloat()
                val bounds = obj.bounds
                bounds.left -= pad
                bounds.right += pad
                bounds.top -= pad
                bounds.bottom += pad
                obj.style = layer
                return true
            }

            // A MESSAGE_CLEAR request only forgets the recorded hashes and the delay scale, so the
            // next schedule is not treated as a repeat.
            private fun handleTextLayers(message: LayerTextMessage, what: Int) {
                if (what == MESSAGE_CLEAR) {
                    lastOverlapHash = 0
                    lastNonOverlapHash = 0
                    delayScale = 0
                    return
                }
                // Capped at 8; scheduleLayerUpdate multiplies 400 or 850 ms by this value.
                delayScale = Math.min(delayScale + 1, 8)
                // Recorded so scheduleLayerUpdate can spot an identical follow-up request.
                lastOverlapHash = message.overlapLayers.hashCode()
                lastNonOverlapHash = message.nonOverlapLayers.hashCode()
                val indexer = LabelIndexer(this@OverlapTest)
                viewWidth = message.viewWidthF
                viewHeight = message.viewHeightF
                // The view size and expanded bounds must be set before any layout or projection
                // below.
                viewRect.set(0.0f, 0.0f, viewWidth, viewHeight)
                expandBounds(message)
                // All three working lists start empty on every pass, so nothing placed earlier is
                // kept.
                placedTexts.clear()
                overlapTexts.clear()
                nonOverlapTexts.clear()
                for (item in message.nonOverlapLayers) {
                    val layer = item.segment
                    // overlapEnabled selects attrNight, otherwise attrDay; a null or wrongly typed
                    // style throws and ends the pass.
                    val style = (if (message.overlapEnabled) layer?.attrNight else layer?.attrDay) as TextStyleAttr
                    // Both day and night styles are offered so that one icon load covers either
                    // mode.
                    val altStyles = arrayOf(layer?.attrDay as TextStyleAttr, layer.attrNight as TextStyleAttr).toList()
                    // A negative rank (style type outside 0..5, 100 and 101) drops the whole
                    // layer.
                    item.rank = styleRank(style)
                    if (item.rank < 0) continue
                    // A layer whose icon was still being resolved shows none of its labels in this
                    // pass.
                    if (!resolveStyle(style, altStyles, message, true)) continue
                    for (entry in item.items ?: continue) {
                        val textObj = entry as? TextObject ?: continue
                        // The rank is stored in the width field of each TextObject.
                        textObj.width = item.rank
                        textObj.offset = textObj.position.plus(mapOffset)
                        // The layer's hashCode is the styleHash, so a label stays cached while it
                        // keeps the same layer object, priority and gap.
                        val visible = layoutText(textObj, style, message.overlapEnabled, layer, layer.hashCode(), message.gap)
                        // Labels in locked items are still laid out but are not published.
                        if (visible && !item.locked) {
                            overlapTexts.add(textObj)
                        }
                    }
                }
                indexer.indexLabels(message.nonOverlapLayers)
                // overlapTexts is replaced by whatever groupByFontKey returns for the indexer's
                // cache.
                val merged = LabelIndexer.groupByFontKey(indexer.cache, overlapTexts)
                overlapTexts.clear()
                overlapTexts.addAll(merged)
                // This sorts the copy made in scheduleLayerUpdate, so the caller's list order is
                // untouched.
                message.nonOverlapLayers.sort()
                // An error in this loop keeps the candidates gathered so far, and the pass still
                // finishes.
                try {
                    for (item in message.overlapLayers) {
                        val layer = item.segment
                        val style = (if (message.overlapEnabled) layer?.attrNight else layer?.attrDay) as TextStyleAttr
                        val altStyles = arrayOf(layer?.attrDay as TextStyleAttr, layer.attrNight as TextStyleAttr).toList()
                        item.rank = styleRank(style)
                        if (item.rank < 0) continue
                        if (!resolveStyle(style, altStyles, message, true)) continue
                        for (entry in item.items ?: continue) {
                            val textObj = entry as? TextObject ?: continue
                            textObj.width = item.rank
                            textObj.offset = textObj.position.plus(mapOffset)
                            val visible = layoutText(textObj, style, message.overlapEnabled, layer, layer.hashCode(), message.gap)
                            if (visible) {
                                nonOverlapTexts.add(textObj)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // resolveCollisions accepts in list order, so labels earlier in the sort win
                // conflicts.
                nonOverlapTexts.sort()
                val currentMatrix = message.pvmMatrix
                val matrixChanged = !Arrays.equals(currentMatrix, lastPvmMatrix) || layersChanged
                resolveCollisions(currentMatrix)
                // The request's nonOverlapTexts receives the uncontested labels and its
                // overlapTexts the placed ones. Both lists are cleared and refilled on the handler
                // thread.
                message.nonOverlapTexts.clear()
                message.nonOverlapTexts.addAll(overlapTexts)
                message.overlapTexts.clear()
                message.overlapTexts.addAll(placedTexts)
                applyLabelIndex(message, indexer)
                // Stores the request's array itself, so later changes the caller makes to it show
                // up here as well.
                lastPvmMatrix = message.pvmMatrix
                layersChanged = false
            }

            // Same flow as the text pass, with these differences: styles come per language from
            // typeWiseAttrMap, the scale is fixed at 1, icons load with includeInAtlas false,
            // locked items are not filtered, and no hash or delay state changes.
            private fun handleParkingLayers(message: LayerParkingMessage) {
                val indexer = LabelIndexer(this@OverlapTest)
                viewWidth = message.viewWidthF
                viewHeight = message.viewHeightF
                viewRect.set(0.0f, 0.0f, viewWidth, viewHeight)
                expandBounds(message)
                placedTexts.clear()
                overlapTexts.clear()
                nonOverlapTexts.clear()
                // Labels from non-overlap layers are collected here, then grouped by medium key
                // into overlapTexts.
                val mediumLabels = ArrayList<TextObject>()
                for (item in message.nonOverlapLayers) {
                    val layer = item.segment
                    val layerHash = layer?.hashCode() ?: 0
                    // Read for each item; without a configuration the UNKNOWN language is used.
                    val langType = KNSDK.configuration?.languageType ?: KNLanguageType.KNLanguageType_UNKNOWN
                    val current = (if (message.overlapEnabled) layer?.attrNight else layer?.attrDay) as ParkingTextStyleAttr
                    val altStyles = arrayOf(layer?.attrDay as ParkingTextStyleAttr, layer.attrNight as ParkingTextStyleAttr).toList()
                    // A layer with no style for the language is skipped.
                    val style = current.typeWiseAttrMap[langType] ?: continue
                    // Alternative styles for that language, either of which may be null;
                    // resolveStyle filters out the nulls.
                    val altStyleList = listOf(altStyles[0].typeWiseAttrMap[langType], altStyles[1].typeWiseAttrMap[langType])
                    item.rank = styleRank(style)
                    if (item.rank < 0) continue
                    if (!resolveStyle(style, altStyleList, message, false)) continue
                    // Only the entries for the current language are laid out; an item without a
                    // language map is skipped.
                    val byLang = item.layersByLanguage ?: continue
                    for (entry in byLang[langType] ?: continue) {
                        val textObj = entry as? TextObject ?: continue
                        // Scale 1.0 here, so the gap affects only the icon's recorded scale.
                        val visible = layoutText(textObj, style, message.overlapEnabled, layer, layerHash, 1.0f)
                        textObj.width = item.rank
                        textObj.offset = textObj.position.plus(mapOffset)
                        if (visible) {
                            mediumLabels.add(textObj)
                        }
                    }
                }
                message.nonOverlapLayers.sort()
                // Stored into overlapTexts, which was cleared at the start, so these labels are
                // published without a collision test.
                val merged = LabelIndexer.groupByMediumKey(indexer.cache, mediumLabels)
                overlapTexts.addAll(merged)
                // Labels from these layers become collision candidates in nonOverlapTexts.
                for (item in message.overlapLayers) {
                    val layer = item.segment
                    val layerHash = layer?.hashCode() ?: 0
                    val langType = KNSDK.configuration?.languageType ?: KNLanguageType.KNLanguageType_UNKNOWN
                    val current = (if (message.overlapEnabled) layer?.attrNight else layer?.attrDay) as ParkingTextStyleAttr
                    val altStyles = arrayOf(layer?.attrDay as ParkingTextStyleAttr, layer.attrNight as ParkingTextStyleAttr).toList()
                    val style = current.typeWiseAttrMap[langType] ?: continue
                    val altStyleList = listOf(altStyles[0].typeWiseAttrMap[langType], altStyles[1].typeWiseAttrMap[langType])
                    item.rank = styleRank(style)
                    if (item.rank < 0) continue
                    if (!resolveStyle(style, altStyleList, message, false)) continue
                    val byLang = item.layersByLanguage ?: continue
                    for (entry in byLang[langType] ?: continue) {
                        val textObj = entry as? TextObject ?: continue
                        val visible = layoutText(textObj, style, message.overlapEnabled, layer, layerHash, 1.0f)
                        textObj.width = item.rank
                        textObj.offset = textObj.position.plus(mapOffset)
                        if (visible) {
                            nonOverlapTexts.add(textObj)
                        }
                    }
                }
                nonOverlapTexts.sort()
                // Uses the view size and bounds set at the start of this pass.
                resolveCollisions(message.pvmMatrix)
                message.nonOverlapTexts.clear()
                message.nonOverlapTexts.addAll(overlapTexts)
                message.overlapTexts.clear()
                message.overlapTexts.addAll(placedTexts)
                applyLabelIndex(message, indexer)
            }

            // Example: types 0 to 5 give rank 1, 100 gives 2, 101 gives 3, and anything else gives
            // -1, which makes the callers skip the layer.
            private fun styleRank(style: TextStyleAttr): Int {
                val type = style.type.toInt()
                if (type in 0..5) return 1
                if (type == 100) return 2
                if (type == 101) return 3
                return -1
            }
        }
    }

    /**
     * Drops queued text requests only; a pass already running finishes and publishes.
     */
    fun cancelPending() {
        handler.removeMessages(0)
    }

    /**
     * Called for each frame. A request is queued only when no earlier text request is pending,
     * with a delay that depends on whether the layers, key and animated flag repeat.
     */
    fun scheduleLayerUpdate(
        overlapLayers: ArrayList<LayerItem>,
        nonOverlapLayers: ArrayList<LayerItem>,
        pvmMatrix: FloatArray,
        viewWidthF: Float,
        viewHeightF: Float,
        overlapEnabled: Boolean,
        drawMbr: MBR,
        nonOverlapTexts: ArrayList<TextObject>,
        overlapTexts: ArrayList<TextObject>,
        fadeAnimator: LabelPlacer,
        displayType: KNDisplayType,
        compact: Boolean,
        gap: Float,
        animated: Boolean,
        key: Int
    ) {
        // Drops the pending request so this one can replace it when the animated flag flips and
        // delays have grown past one step.
        if (!isIdle && lastAnimated != animated && delayScale > 1) {
            handler.removeMessages(0)
        }
        // While a request is pending, or when both layer lists are empty, the call does nothing.
        if (isIdle && (!overlapLayers.isEmpty() || !nonOverlapLayers.isEmpty())) {
            var delay: Long = 200
            // Copies of the lists, so the handler can sort and walk them while the caller changes
            // its own. The copy is shallow, so the items are shared.
            val layers = ArrayList(overlapLayers)
            val otherLayers = ArrayList(nonOverlapLayers)
            // Repeat request. Example: an animated repeat with pendingCount 3 and delayScale 1
            // raises delayScale to 4 and waits 850 x 4 = 3400 ms; a repeat that is not animated
            // sets delayScale to 1 and waits 400 ms.
            if (overlapLayers.hashCode() == lastOverlapHash &&
                nonOverlapLayers.hashCode() == lastNonOverlapHash &&
                key == lastKey
            ) {
                delay = (if (animated) 850 else 400).toLong()
                if (pendingCount > 1 && delay > 400) {
                    delayScale += pendingCount
                } else if (delay == 400L) {
                    delayScale = 1
                }
                pendingCount = 1
            } else if (lastKey == key) {
                // Same key with changed layers: the base delay is 200 ms, scaled by pendingCount
                // instead of delayScale.
                delay = 200
                delayScale = 0
            } else {
                // New key: 400 ms at scale 1, and layersChanged is set for the coming pass.
                delay = 400
                layersChanged = true
                delayScale = 1
            }
            // Ensures at most one text request is queued.
            handler.removeMessages(0)
            lastAnimated = animated
            lastKey = key
            val msg = handler.obtainMessage(
                0,
                LayerTextMessage(
                    layers,
                    otherLayers,
                    pvmMatrix,
                    viewWidthF,
                    viewHeightF,
                    overlapEnabled,
                    drawMbr,
                    nonOverlapTexts,
                    overlapTexts,
                    fadeAnimator,
                    displayType,
                    compact,
                    gap
                )
            )
            // Example: after a key change delayScale is 1, so the wait is 400 ms. If delayScale is
            // still 0 when a repeat takes this branch, the request is sent with no delay.
            if (delay != 200L) {
                handler.sendMessageDelayed(msg, (delay * delayScale).toLong())
                return
            }
            // delayScale was just set to 0, so pendingCount normally rises with each consecutive
            // changed-layers request: the waits grow to 200, 400, then 600 ms until a repeat
            // resets the count.
            handler.sendMessageDelayed(msg, (delay * pendingCount).toLong())
            if (delayScale == 0) {
                pendingCount++
            }
        }
    }

    /**
     * Parking labels are sent at once with no throttling, and only when no text request is queued.
     */
    fun postTextLayers(
        overlapLayers: ArrayList<OrderedLayerItem>,
        nonOverlapLayers: ArrayList<OrderedLayerItem>,
        pvmMatrix: FloatArray,
        viewWidthF: Float,
        viewHeightF: Float,
        overlapEnabled: Boolean,
        drawMbr: MBR,
        nonOverlapTexts: ArrayList<TextObject>,
        overlapTexts: ArrayList<TextObject>,
        fadeAnimator: LabelPlacer,
        displayType: KNDisplayType,
        compact: Boolean,
        gap: Float
    ) {
        if (!isIdle) return
        // Shallow copies, for the same reason as in scheduleLayerUpdate.
        val layers = ArrayList(overlapLayers)
        val otherLayers = ArrayList(nonOverlapLayers)
        val msg = handler.obtainMessage(
            MESSAGE_UPDATE,
            LayerParkingMessage(
                layers,
                otherLayers,
                pvmMatrix,
                viewWidthF,
                viewHeightF,
                overlapEnabled,
                drawMbr,
                nonOverlapTexts,
                overlapTexts,
                fadeAnimator,
                displayType,
                compact,
                gap
            )
        )
        handler.sendMessage(msg)
    }

    /**
     * Projects map point (x, y) with z 0 and w 1 through the matrix, divides x, y and z by w, and
     * converts the result to pixels with y pointing down. Example: on a 1080 x 1920 view, clip
     * (0,0) maps to (540,960) and (1,1) maps to (1080,0).
     */
    fun projectToScreen(pvmMatrix: FloatArray, x: Float, y: Float, result: FloatPoint) {
        tempVector[0] = x
        tempVector[1] = y
        tempVector[2] = 0.0f
        tempVector[3] = 1.0f
        // The input is copied because multiplyMV must not write into the vector it reads.
        Matrix.multiplyMV(tempVector, 0, pvmMatrix, 0, tempVector.copyOf(), 0)
        for (i in 0..2) {
            tempVector[i] = tempVector[i] / tempVector[3]
        }
        val projX = tempVector[0]
        val projY = tempVector[1]
        // Reads viewWidth and viewHeight, so the request's view size must be set before
        // projecting.
        result.x = (projX + 1.0f) * viewWidth / 2.0f
        result.y = (1.0f - projY) * viewHeight / 2.0f
    }

    /**
     * Returns 1 if either rectangle reaches into the first by more than edgeMargin, -1 if both lie
     * fully outside it, and 0 otherwise. resolveCollisions uses it both with the view and with a
     * label's own rectangle as the first argument.
     */
    fun overlapState(viewRect: RectF, primaryRect: RectF, secondaryRect: RectF): Int {
        val primaryRelation = rectRelation(viewRect, primaryRect)
        val secondaryRelation = rectRelation(viewRect, secondaryRect)
        return if (primaryRelation < 1 && secondaryRelation < 1) {
            if (primaryRelation <= -1 && secondaryRelation <= -1) -1 else 0
        } else 1
    }

    /**
     * Returns -1 when the rectangles do not overlap (shared edges count as apart), 0 when B
     * overlaps A but not A shrunk by edgeMargin, and 1 otherwise. Example: A spans x 0..1080 and B
     * ends at x 100 with a margin of 160; 0 + 160 >= 100, so the result is 0.
     */
    fun rectRelation(rectA: RectF, rectB: RectF): Int {
        return if (rectA.left >= rectB.right || rectA.right <= rectB.left ||
            rectA.top >= rectB.bottom || rectA.bottom <= rectB.top
        ) -1 else if (rectA.left + edgeMargin >= rectB.right ||
            rectA.right - edgeMargin <= rectB.left ||
            rectA.top + edgeMargin >= rectB.bottom ||
            rectA.bottom - edgeMargin <= rectB.top
        ) 0 else 1
    }

    /**
     * Walks nonOverlapTexts in order and accepts each label that reaches well into the view and
     * clears every label already in placedTexts. Accepted labels are marked visible and added to
     * placedTexts, so earlier labels win.
     */
    fun resolveCollisions(pvmMatrix: FloatArray) {
        val point1 = FloatPoint(0.0f, 0.0f)
        val point2 = FloatPoint(0.0f, 0.0f)
        val iterator = nonOverlapTexts.iterator()
        // The loop only ends through the return once the iterator is exhausted; continue@outer
        // moves on to the next candidate.
        outer@ while (true) {
            if (iterator.hasNext()) {
                val label = iterator.next()
                var consumed = true
                label.labelBounds.set(RectF(label.bounds.left, label.bounds.top, label.bounds.right, label.bounds.bottom))
                projectToScreen(
                    pvmMatrix,
                    label.position.x + offsetX,
                    label.position.y + offsetY,
                    point1
                )
                // currentRect is the icon box and baseRect the text box taken from baseCorners
                // (slots 0, 5, 2, 1 are left, top, right, bottom), both moved to the anchor's
                // screen point.
                val currentRect = RectF(label.hitBounds.left, label.hitBounds.top, label.hitBounds.right, label.hitBounds.bottom)
                currentRect.offset(point1.x, point1.y)
                val baseRect = RectF(label.baseCorners[0], label.baseCorners[5], label.baseCorners[2], label.baseCorners[1])
                baseRect.offset(point1.x, point1.y)
                hasOverlap = false
                // Labels that stay near or beyond the view edge are not placed in this pass.
                if (overlapState(viewRect, currentRect, baseRect) == 1) {
                    hasOverlap = true
                }
                if (hasOverlap) {
                    val selectedRect = RectF()
                    val placedRect = RectF()
                    // A label already visible is tested against placed labels' icon and unpadded
                    // text boxes.
                    if (label.visible) {
                        val placedIterator = placedTexts.iterator()
                        while (placedIterator.hasNext()) {
                            val placedLabel = placedIterator.next()

                            projectToScreen(
                                pvmMatrix,
                                placedLabel.position.x + offsetX,
                                placedLabel.position.y + offsetY,
                                point2
                            )
                            selectedRect.set(
                                placedLabel.hitBounds.left,
                                placedLabel.hitBounds.top,
                                placedLabel.hitBounds.right,
                                placedLabel.hitBounds.bottom
                            )
                            selectedRect.offset(point2.x, point2.y)
                            placedRect.set(
                                placedLabel.baseCorners[0],
                                placedLabel.baseCorners[5],
                                placedLabel.baseCorners[2],
                                placedLabel.baseCorners[1]
                            )
                            placedRect.offset(point2.x, point2.y)
                            // On phones a conflict means the label's icon or text box, grown by
                            // edgeMargin on every side, meets a placed box of positive width;
                            // continue means no conflict with this placed label.
                            if (dipUtils.isPhoneDetected()) {
                                if (currentRect.width() > 0.0f) {
                                    val spacedRect = RectF(
                                        currentRect.left - edgeMargin,
                                        currentRect.top - edgeMargin,
                                        currentRect.right + edgeMargin,
                                        currentRect.bottom + edgeMargin
                                    )
                                    val overlapsPrimary = spacedRect.intersects(selectedRect.left, selectedRect.top, selectedRect.right, selectedRect.bottom) && selectedRect.width() > 0.0f
                                    val overlapsPlaced = spacedRect.intersects(placedRect.left, placedRect.top, placedRect.right, placedRect.bottom) && placedRect.width() > 0.0f
                                    if (!overlapsPrimary && !overlapsPlaced && baseRect.width() > 0.0f) {
                                        val spacedBaseRect = RectF(
                                            baseRect.left - edgeMargin,
                                            baseRect.top - edgeMargin,
                                            baseRect.right + edgeMargin,
                                            baseRect.bottom + edgeMargin
                                        )
                                        val overlapsPrimaryBase = spacedBaseRect.intersects(selectedRect.left, selectedRect.top, selectedRect.right, selectedRect.bottom) && selectedRect.width() > 0.0f
                                        val overlapsPlacedBase = spacedBaseRect.intersects(placedRect.left, placedRect.top, placedRect.right, placedRect.bottom) && placedRect.width() > 0.0f
                                        if (!overlapsPrimaryBase && !overlapsPlacedBase) continue
                                    }
                                } else if (baseRect.width() > 0.0f) {
                                    val spacedBaseRect = RectF(
                                        baseRect.left - edgeMargin,
                                        baseRect.top - edgeMargin,
                                        baseRect.right + edgeMargin,
                                        baseRect.bottom + edgeMargin
                                    )
                                    val overlapsPrimary = spacedBaseRect.intersects(selectedRect.left, selectedRect.top, selectedRect.right, selectedRect.bottom) && selectedRect.width() > 0.0f
                                    val overlapsPlaced = spacedBaseRect.intersects(placedRect.left, placedRect.top, placedRect.right, placedRect.bottom) && placedRect.width() > 0.0f
                                    if (!overlapsPrimary && !overlapsPlaced) continue
                                }
                            } else if (overlapState(currentRect, selectedRect, placedRect) != 1 && overlapState(baseRect, selectedRect, placedRect) != 1) {
                                // Off phones edgeMargin is 0, so overlapState is 1 whenever a
                                // placed box intersects the label's icon or text box at all.
                                continue
                            }
                            // A conflict leaves consumed false, so the label is not placed.
                            consumed = false
                            break
                        }
                    } else if (dipUtils.isPhoneDetected()) {
                        // A label that is not yet visible is held to a stricter test on phones. It
                        // must lie fully apart from each placed label's icon and padded bounds,
                        // with the margin band counting as a conflict, so labels already shown
                        // keep their place more easily.
                        val placedIterator = placedTexts.iterator()
                        while (placedIterator.hasNext()) {
                            val placedLabel = placedIterator.next()
                            projectToScreen(
                                pvmMatrix,
                                placedLabel.position.x + offsetX,
                                placedLabel.position.y + offsetY,
                                point2
                            )
                            selectedRect.set(
                                placedLabel.hitBounds.left,
                                placedLabel.hitBounds.top,
                                placedLabel.hitBounds.right,
                                placedLabel.hitBounds.bottom
                            )
                            selectedRect.offset(point2.x, point2.y)
                            placedRect.set(
                                placedLabel.bounds.left,
                                placedLabel.bounds.top,
                                placedLabel.bounds.right,
                                placedLabel.bounds.bottom
                            )
                            placedRect.offset(point2.x, point2.y)
                            if (overlapState(currentRect, selectedRect, placedRect) <= -1 && overlapState(baseRect, selectedRect, placedRect) <= -1) {
                                continue
                            }
                            consumed = false
                            break
                        }
                    } else {
                        // Off phones edgeMargin is 0, so the grown boxes equal the originals. Any
                        // hit sends control to continue@outer, which leaves the label out.
                        for (placedLabel in placedTexts) {
                            projectToScreen(
                                pvmMatrix,
                                placedLabel.position.x + offsetX,
                                placedLabel.position.y + offsetY,
                                point2
                            )
                            selectedRect.set(
                                placedLabel.hitBounds.left,
                                placedLabel.hitBounds.top,
                                placedLabel.hitBounds.right,
                                placedLabel.hitBounds.bottom
                            )
                            selectedRect.offset(point2.x, point2.y)
                            placedRect.set(
                                placedLabel.baseCorners[0],
                                placedLabel.baseCorners[5],
                                placedLabel.baseCorners[2],
                                placedLabel.baseCorners[1]
                            )
                            placedRect.offset(point2.x, point2.y)
                            if (currentRect.width() > 0.0f) {
                                val spacedRect = RectF(
                                    currentRect.left - edgeMargin,
                                    currentRect.top - edgeMargin,
                                    currentRect.right + edgeMargin,
                                    currentRect.bottom + edgeMargin
                                )
                                val overlapsPrimary = spacedRect.intersects(selectedRect.left, selectedRect.top, selectedRect.right, selectedRect.bottom) && selectedRect.width() > 0.0f
                                val overlapsPlaced = spacedRect.intersects(placedRect.left, placedRect.top, placedRect.right, placedRect.bottom) && placedRect.width() > 0.0f
                                // A label with an icon but no text box of positive width is also
                                // left out here.
                                if (overlapsPrimary || overlapsPlaced || baseRect.width() <= 0.0f) continue@outer
                                val spacedBaseRect = RectF(
                                    baseRect.left - edgeMargin,
                                    baseRect.top - edgeMargin,
                                    baseRect.right + edgeMargin,
                                    baseRect.bottom + edgeMargin
                                )
                                val overlapsPrimaryBase = spacedBaseRect.intersects(selectedRect.left, selectedRect.top, selectedRect.right, selectedRect.bottom) && selectedRect.width() > 0.0f
                                val overlapsPlacedBase = spacedBaseRect.intersects(placedRect.left, placedRect.top, placedRect.right, placedRect.bottom) && placedRect.width() > 0.0f
                                if (overlapsPrimaryBase || overlapsPlacedBase) continue@outer
                            } else {
                                // A label with neither box of positive width is never placed on
                                // this path.
                                if (baseRect.width() <= 0.0f) continue@outer
                                val spacedBaseRect = RectF(
                                    baseRect.left - edgeMargin,
                                    baseRect.top - edgeMargin,
                                    baseRect.right + edgeMargin,
                                    baseRect.bottom + edgeMargin
                                )
                                val overlapsPrimary = spacedBaseRect.intersects(selectedRect.left, selectedRect.top, selectedRect.right, selectedRect.bottom) && selectedRect.width() > 0.0f
                                val overlapsPlaced = spacedBaseRect.intersects(placedRect.left, placedRect.top, placedRect.right, placedRect.bottom) && placedRect.width() > 0.0f
                                if (overlapsPrimary || overlapsPlaced) continue@outer
                            }
                        }
                    }
                    // visible is only ever set to true here.
                    if (consumed) {
                        label.visible = true
                        placedTexts.add(label)
                    }
                }
            } else {
                // Exit point once every candidate has been examined.
                return
            }
        }
    }

    /**
     * Text request: the layer lists the handler sorts and lays out, plus the shared request
     * fields.
     */
    class LayerTextMessage(
        val overlapLayers: ArrayList<LayerItem>,
        val nonOverlapLayers: ArrayList<LayerItem>,
        pvmMatrix: FloatArray,
        viewWidthF: Float,
        viewHeightF: Float,
        overlapEnabled: Boolean,
        drawMbr: MBR,
        nonOverlapTexts: ArrayList<TextObject>,
        overlapTexts: ArrayList<TextObject>,
        fadeAnimator: LabelPlacer,
        displayType: KNDisplayType,
        compact: Boolean,
        gap: Float
    ) : OverlapRequest(
        pvmMatrix,
        viewWidthF,
        viewHeightF,
        overlapEnabled,
        drawMbr,
        nonOverlapTexts,
        overlapTexts,
        fadeAnimator,
        displayType,
        compact,
        gap
    )

    /**
     * Parking request: its items carry per-language label lists through layersByLanguage.
     */
    class LayerParkingMessage(
        val overlapLayers: ArrayList<OrderedLayerItem>,
        val nonOverlapLayers: ArrayList<OrderedLayerItem>,
        pvmMatrix: FloatArray,
        viewWidthF: Float,
        viewHeightF: Float,
        overlapEnabled: Boolean,
        drawMbr: MBR,
        nonOverlapTexts: ArrayList<TextObject>,
        overlapTexts: ArrayList<TextObject>,
        fadeAnimator: LabelPlacer,
        displayType: KNDisplayType,
        compact: Boolean,
        gap: Float
    ) : OverlapRequest(
        pvmMatrix,
        viewWidthF,
        viewHeightF,
        overlapEnabled,
        drawMbr,
        nonOverlapTexts,
        overlapTexts,
        fadeAnimator,
        displayType,
        compact,
        gap
    )

    /**
     * Fields shared by both requests. pvmMatrix and the view size drive projection. overlapEnabled
     * picks the night style and high layout priority. drawMbr bounds layout. displayType and
     * compact key the icon atlas. gap scales text and marks icon sizing, and the two lists and
     * fadeAnimator receive results.
     */
    open class OverlapRequest(
        val pvmMatrix: FloatArray,
        val viewWidthF: Float,
        val viewHeightF: Float,
        val overlapEnabled: Boolean,
        val drawMbr: MBR,
        val nonOverlapTexts: ArrayList<TextObject>,
        val overlapTexts: ArrayList<TextObject>,
        val fadeAnimator: LabelPlacer,
        val displayType: KNDisplayType,
        val compact: Boolean,
        val gap: Float
    )
}
