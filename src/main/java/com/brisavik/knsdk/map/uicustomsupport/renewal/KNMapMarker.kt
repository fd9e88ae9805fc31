/*
 * Wraps one map marker around a KNMapCustomObject and pushes position, angle, scale, icon,
 * visibility, offset and priority changes to that object, usually followed by a redraw request
 * through renderUpdateCommand when one is set. Callout bubbles are described by
 * KNMapCalloutBubbleUpdate. Its Builder records which fields were set. The callOutBubbleUpdate
 * setter merges those fields and draws the title and subtitle onto a nine-patch background bitmap,
 * which it hands to markerObject.setBubble. Movement can be animated by launching
 * MarkerMoveAnimation on a marker-animation dispatcher. The getMbr and getBubbleMbr methods
 * combine the bounding boxes that markerObject and its bubbleObject report.
 */
package com.brisavik.knsdk.map.uicustomsupport.renewal

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.NinePatchDrawable

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.R
import com.brisavik.knsdk.animation.MarkerMoveAnimation
import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.common.util.IntPoint
import com.brisavik.knsdk.common.util.MBR
import com.brisavik.knsdk.dispatch.CoroutineDispatchers
import com.brisavik.knsdk.download2.DisplayMetricsHelper
import com.brisavik.knsdk.download2.PointPropertiesListener
import com.brisavik.knsdk.gesture.RenderUpdateListener
import com.brisavik.knsdk.map.knmaprenderer.renderer.idl.KNMarkerActionObserver
import com.brisavik.knsdk.map.uicustomsupport.idl.KNMapMarkerSeal
import com.brisavik.knsdk.mapview.AbstractMapRenderer
import com.brisavik.knsdk.mapview.FrameListener

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.math.max
import kotlin.math.min

/**
 * Equality and ordering depend only on coordinate and priority, not on id, so two distinct markers
 * at the same spot with the same priority compare equal.
 */
class KNMapMarker() : KNMapMarkerSeal {
    /**
     * Derived from the identity hash of this instance and copied into markerObject.id in init, so
     * the marker and its render object carry the same id value.
     */
    val id = System.identityHashCode(this)
    var tag: Int = Int.MIN_VALUE
    var info: Any? = null
    internal var renderUpdateCommand: RenderUpdateListener? = null

    /**
     * The property initializer writes the backing field directly, so this setter, which touches
     * markerObject, first runs from the secondary constructor or a later assignment, after init
     * has created markerObject.
     */
    var coordinate: FloatPoint = FloatPoint(0f, 0f)
        set(value) {
            field = value

            // Pushes the new x/y to the render object and writes -1 into updateConvPosPvm, as the
            // geometry changes in this class do, before a redraw is requested with the argument
            // 480 used throughout.
            markerObject.setPosition(value.x, value.y)
            markerObject.updateConvPosPvm = -1
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    /**
     * A (0,0) target is treated as a stop request: the observer is told the move finished, no
     * animation starts and coordinate itself is left unchanged; a redraw is requested only if the
     * current coordinate is not (0,0). Any other target cancels the previous job before launching
     * a new one, so a newer call supersedes an older animation.
     */
    fun animate(coordinate: FloatPoint, duration: Long = 500) {
        // zero point에 작성시 좌표에 marker fix
        if (coordinate.x == 0f && coordinate.y == 0f) {
            markerActionObserver?.finishMoveMarker(this)

            if (coordinate != this.coordinate) {
                renderUpdateCommand?.onUpdateRenderer(480)
            }

            return
        }

        markerObject.updateConvPosPvm = -1

        // Set before the launch so the flag is already true when the coroutine starts running.
        animating = true

        animationJob?.cancel()
        // Each call builds a fresh CoroutineScope on the markerAnim dispatcher; the Job is kept
        // only so the next call can cancel it. MarkerMoveAnimation receives the duration, 60f,
        // this marker and the target.
        animationJob = CoroutineScope(CoroutineDispatchers.MapDispatchers.markerAnim).launch(CoroutineName("marker_animateObject")) {
            MarkerMoveAnimation(duration, 60f, this@KNMapMarker, coordinate)
        }
    }

    /**
     * These helpers build a new FloatPoint instead of mutating the current one, so the coordinate
     * setter runs and markerObject and the redraw stay in step.
     */
    internal fun setPositionX(x: Float) {
        coordinate = FloatPoint(x, coordinate.y)
        /* y 값은 유지 한채 X값만 Update */
    }

    internal fun setPositionY(y: Float) {
        coordinate = FloatPoint(coordinate.x, y)
        /* x 값은 유지 한채 Y값만 Update */
    }

    /**
     * Offsets are relative: with coordinate (10, 20), appendPositionX(5) yields (15, 20) and
     * appendPositionY(-5) then yields (15, 15).
     */
    internal fun appendPositionX(x: Float) {
        coordinate = FloatPoint(coordinate.x + x, coordinate.y)
        /* x 값에 추가 증가 */
    }

    internal fun appendPositionY(y: Float) {
        coordinate = FloatPoint(coordinate.x, coordinate.y + y)
        /* y 값에 추가 증가 */
    }

    /**
     * Direct assignment only forwards the angle and redraws; appendAngle additionally writes -1
     * into updateConvPosPvm.
     */
    internal var angle: Float = 0f
        set(value) {
            field = value

            markerObject.angle = value
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    /**
     * Adds to the current angle without wrapping, so 350 plus 20 stores 370.
     */
    internal fun appendAngle(degree: Float) {
        angle = angle + degree
        markerObject.updateConvPosPvm = -1
    }

    /**
     * Forwarded to markerObject.objectScale; like angle, plain assignment does not touch
     * updateConvPosPvm.
     */
    internal var scale: Float = 1f
        set(value) {
            field = value
            markerObject.objectScale = value
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    /**
     * Additive, not multiplicative: a scale of 1 with appendScale(0.5) becomes 1.5, and
     * appendScale(-1) from there gives 0.5.
     */
    internal fun appendScale(scale: Float) {
        this.scale = this.scale + scale
        markerObject.updateConvPosPvm = -1
    }

    /**
     * Forwarded to markerObject without any redraw request.
     */
    var isImmutable: Boolean = false
        set(value) {
            field = value
            markerObject.isImmutable = value
        }

    var pixelOffset: IntPoint = IntPoint(0, 0)
        set(value) {
            field = value

            // The caller's IntPoint receives a listener whose updateX/updateY write into
            // markerObject.pixelOffset and redraw; because of the ?. on pixelOffset, an update
            // only redraws if that copy is null.
            value.pointPropertiesListener =
                object : PointPropertiesListener<Int> {
                    override fun updateX(x: Int) {
                        markerObject.pixelOffset?.x = x
                        renderUpdateCommand?.onUpdateRenderer(480)
                    }

                    override fun updateY(y: Int) {
                        markerObject.pixelOffset?.y = y
                        renderUpdateCommand?.onUpdateRenderer(480)
                    }
                }

            // markerObject gets its own IntPoint rather than the caller's instance, so later edits
            // reach it only through the listener above.
            markerObject.pixelOffset = IntPoint(value.x, value.y)
            markerObject.updateConvPosPvm = -1
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    // 마커 Icon image
    var icon: Bitmap? = try {
        BitmapFactory.decodeResource(com.brisavik.knsdk.KNSDK.appContext.resources, com.brisavik.knsdk.R.drawable.marker_base_pin)
    } catch (e: Exception) {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

        set(value) {
            field = value
            markerObject.setSwapImage(value)
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    /**
     * 마커 visible 상태
     */
    var isVisible: Boolean = true
        set(value) {
            // Visibility is always written to markerObject, but a redraw is requested only when
            // the value actually changes.
            val preVisible = field

            field = value
            markerObject.visible = value

            if (preVisible != value) {
                renderUpdateCommand?.onUpdateRenderer(480)
            }
        }

    /**
     * 마커 Callout-bubble 상태
     */
    class KNMapCalloutBubbleUpdate {
        internal var title: String? = null
            private set
        internal var subTitle: String? = null
            private set

        /**
         * Both faces are loaded from resources for every instance; they replace Typeface.DEFAULT
         * and DEFAULT_BOLD wherever a font is set.
         */
        private val mediumFont = com.brisavik.knsdk.KNSDK.appContext.resources.getFont(com.brisavik.knsdk.R.font.pretendard_medium)
        private val semiboldFont = com.brisavik.knsdk.KNSDK.appContext.resources.getFont(com.brisavik.knsdk.R.font.pretendard_semibold)

        /**
         * Flag indices: 0 title, 1 subTitle, 2 titleFont, 3 titleTextSize, 4 subTitleTextSize, 5
         * titleFontColor, 6 subTitleFontColor, 7 subTitleFont; each Builder setter raises its own
         * flag.
         */
        internal val updateData = booleanArrayOf(false, false, false, false, false, false, false, false, false)
        internal var titleFont = mediumFont
            private set
        internal var subTitleFont = mediumFont
            private set
        internal var titleTextSize = 13f
            private set
        internal var subTitleTextSize = 11f
            private set
        internal var titleFontColor = Color.BLACK
            private set
        internal var subTitleFontColor = Color.DKGRAY
            private set

        /**
         * Copies into the given target only the fields flagged in this instance and leaves the
         * rest alone. Example: an update built only with setTitle("B") and applied to a target
         * titled "A" with subTitleTextSize 14f changes the title to "B" and keeps 14f.
         */
        internal fun updateData(callOutBubbleUpdate: KNMapCalloutBubbleUpdate) {
            if (updateData[0]) {
                callOutBubbleUpdate.title = this.title
            }
            if (updateData[1]) {
                callOutBubbleUpdate.subTitle = this.subTitle
            }
            if (updateData[2]) {
                // Fonts are mapped again against the target's own medium and semibold faces, so
                // DEFAULT and DEFAULT_BOLD never reach drawing; any other Typeface passes through
                // as is.
                callOutBubbleUpdate.titleFont = when (this.titleFont) {
                    Typeface.DEFAULT -> {
                        callOutBubbleUpdate.mediumFont
                    }

                    Typeface.DEFAULT_BOLD -> {
                        callOutBubbleUpdate.semiboldFont
                    }

                    else -> {
                        this.titleFont
                    }
                }
            }
            if (updateData[3]) {
                callOutBubbleUpdate.titleTextSize = this.titleTextSize
            }
            if (updateData[4]) {
                callOutBubbleUpdate.subTitleTextSize = this.subTitleTextSize
            }
            if (updateData[5]) {
                callOutBubbleUpdate.titleFontColor = this.titleFontColor
            }
            if (updateData[6]) {
                callOutBubbleUpdate.subTitleFontColor = this.subTitleFontColor
            }
            if (updateData[7]) {
                callOutBubbleUpdate.subTitleFont = when (this.subTitleFont) {
                    Typeface.DEFAULT -> {
                        callOutBubbleUpdate.mediumFont
                    }

                    Typeface.DEFAULT_BOLD -> {
                        callOutBubbleUpdate.semiboldFont
                    }

                    else -> {
                        this.subTitleFont
                    }
                }
            }
        }

        /**
         * Each Builder owns one KNMapCalloutBubbleUpdate and mutates it in place, so build()
         * returns the same instance every time, and setter calls after build change that already
         * built object.
         */
        class Builder {
            private val calloutBubbleUpdate: KNMapCalloutBubbleUpdate = KNMapCalloutBubbleUpdate()

            /* 마커 Callout-bubble의 Title 텍스트
             */
            fun setTitle(title: String): Builder {
                calloutBubbleUpdate.title = title
                calloutBubbleUpdate.updateData[0] = true
                return this
            }

            /* 마커 Callout-bubble의 Sub-Title 텍스트
             */
            fun setSubTitle(subTitle: String?): Builder {
                calloutBubbleUpdate.subTitle = subTitle
                calloutBubbleUpdate.updateData[1] = true
                return this
            }

            /**
             * DEFAULT becomes the medium face, DEFAULT_BOLD the semibold face, and other typefaces
             * are kept as given.
             */
            fun setTitleFont(titleFont: Typeface): Builder {
                calloutBubbleUpdate.titleFont = when (titleFont) {
                    Typeface.DEFAULT -> {
                        calloutBubbleUpdate.mediumFont
                    }

                    Typeface.DEFAULT_BOLD -> {
                        calloutBubbleUpdate.semiboldFont
                    }

                    else -> {
                        titleFont
                    }
                }
                calloutBubbleUpdate.updateData[2] = true
                return this
            }

            /* 마커 callout-bubble Title의 글자 크기(default=13f)
             */
            fun setTitleTextSize(titleTextSize: Float): Builder {
                calloutBubbleUpdate.titleTextSize = titleTextSize
                calloutBubbleUpdate.updateData[3] = true
                return this
            }

            /* 마커 callout-bubble sub-Title의 글자 크기(default=11f)(sub-title 설정시)
             */
            fun setSubTitleTextSize(subTitleTextSize: Float): Builder {
                calloutBubbleUpdate.subTitleTextSize = subTitleTextSize
                calloutBubbleUpdate.updateData[4] = true
                return this
            }

            /* 마커 callout-bubble Title의 글자 색상(default=Color.BLACK)
             */
            fun setTitleFontColor(titleFontColor: Int): Builder {
                calloutBubbleUpdate.titleFontColor = titleFontColor
                calloutBubbleUpdate.updateData[5] = true
                return this
            }

            /* 마커 callout-bubble Sub-Title의 글자 색상(default=Color.DKGRAY)(sub-title 설정시)
             */
            fun setSubTitleFontColor(subTitleFontColor: Int): Builder {
                calloutBubbleUpdate.subTitleFontColor = subTitleFontColor
                calloutBubbleUpdate.updateData[6] = true
                return this
            }

            fun setSubTitleFont(subTitleFont: Typeface): Builder {
                calloutBubbleUpdate.subTitleFont = when (subTitleFont) {
                    Typeface.DEFAULT -> {
                        calloutBubbleUpdate.mediumFont
                    }

                    Typeface.DEFAULT_BOLD -> {
                        calloutBubbleUpdate.semiboldFont
                    }

                    else -> {
                        subTitleFont
                    }
                }
                calloutBubbleUpdate.updateData[7] = true
                return this
            }

            /**
             * Only the title is validated: a null or empty title throws NullPointerException,
             * while a missing subtitle is allowed and leads to a single-line layout in the drawing
             * code.
             */
            fun build(): KNMapCalloutBubbleUpdate {
                // 예외처리
                if (calloutBubbleUpdate.title.isNullOrEmpty()) {
                    throw NullPointerException("title is null or empty. must enter a title when generating callout-bubble")
                }

                return calloutBubbleUpdate
            }
        }
    }

    /**
     * 마커 callout-bubble 데이터
     */
    var callOutBubbleUpdate: KNMapCalloutBubbleUpdate? = null
        set(value) {
            // Taken before field changes. It compares references, since KNMapCalloutBubbleUpdate
            // does not override equals.
            val isSameValue = value == field
            val oldUpdate = field
            // The first assignment adopts the given object. Later assignments merge the new
            // object's flagged fields into the stored one, which remains the field. Assigning null
            // once a bubble exists therefore only re-renders the current bubble.
            if (oldUpdate == null) {
                field = value
                title = value?.title
                subTitle = value?.subTitle
            } else {
                value?.updateData(oldUpdate)
                title = oldUpdate.title
                subTitle = oldUpdate.subTitle
            }

            renderUpdateCommand?.onUpdateRenderer(480)

            field?.let { bubbleUpdate ->
                val title = bubbleUpdate.title
                val titleLength = title?.length ?: 0

                val subTitle = bubbleUpdate.subTitle
                val subTitleLength = subTitle?.length ?: 0

                val textPaint = Paint().apply {
                    this.isAntiAlias = true
                }

                textPaint.let {
                    // Text sizes are multiplied by globalDensity before measuring, matching the
                    // paints used for drawing below.
                    it.textSize = bubbleUpdate.titleTextSize * KNSDK.globalDensity
                    it.isAntiAlias = true
                    it.strokeWidth = KNSDK.globalDensity * 5
                    it.color = bubbleUpdate.titleFontColor
                    it.typeface = bubbleUpdate.titleFont
                }

                // One Rect is reused for both measurements. When subTitle is null it is not
                // measured again, so the subtitle width and height repeat the title's values.
                val rect = Rect()
                title?.let {
                    textPaint.getTextBounds(it, 0, titleLength, rect)
                }
                val titleTextWidth = rect.width()
                val titleTextHeight = rect.height().toFloat()

                textPaint.let {
                    it.textSize = bubbleUpdate.subTitleTextSize * KNSDK.globalDensity
                    it.textAlign = Paint.Align.CENTER
                    it.isAntiAlias = true
                    it.color = bubbleUpdate.subTitleFontColor
                    it.typeface = bubbleUpdate.subTitleFont
                }

                subTitle?.let {
                    textPaint.getTextBounds(it, 0, subTitleLength, rect)
                }
                val subTitleTextWidth = rect.width()
                val subTitleTextHeight = rect.height().toFloat()

                // The spacing constants scale with density. Example at density 2 with a 100x20
                // title and no subtitle: width 100 + 34.67 = 134.67, height 20 + 20 + 25.33 =
                // 65.33, where the subtitle terms repeat the title.
                val textWidthSpacing = KNSDK.globalDensity * 17.333334f
                val textTitleBottomMargin = KNSDK.globalDensity * 12.666667f
                val bitmapWidth = max(titleTextWidth, subTitleTextWidth) + textWidthSpacing
                val bitmapHeight = titleTextHeight + subTitleTextHeight + textTitleBottomMargin

                // A zero dimension falls back to a fully transparent 1x1 bitmap, so setBubble
                // still receives an image.
                if (bitmapWidth == 0f || bitmapHeight == 0f) {
                    val emptyViewBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                    markerObject.setBubble(emptyViewBitmap)
                } else {
                    val bubbleBackground: NinePatchDrawable = KNSDK.appContext.resources.getDrawable(
                        R.drawable.bubble,
                        null,
                    ) as NinePatchDrawable
                    val shadowPadding = KNSDK.globalDensity * 7.3333335f
                    val gapTextToBubble = KNSDK.globalDensity * 5
                    val paddingBubble = KNSDK.globalDensity * 5 + gapTextToBubble

                    // Height adds the shadow padding plus one pixel before truncation. In the
                    // example, (65.33 + 14.67 + 1).toInt() gives 81 and the width truncates to
                    // 134.
                    bubbleBackground.setBounds(0, 0, bitmapWidth.toInt(), (bitmapHeight + shadowPadding + 1).toInt())
                    val bubbleBitmap = Bitmap.createBitmap(bitmapWidth.toInt(), (bitmapHeight + shadowPadding + 1).toInt(), Bitmap.Config.ARGB_4444)
                    val bubbleCanvas = Canvas(bubbleBitmap)
                    // Matches the drawable's density to the canvas before drawing the nine-patch
                    // stretched to the bounds set above.
                    bubbleBackground.setTargetDensity(bubbleCanvas)
                    bubbleBackground.draw(bubbleCanvas)
                    val titlePaint = Paint().apply {
                        textSize = bubbleUpdate.titleTextSize * KNSDK.globalDensity
                        isAntiAlias = true
                        strokeWidth = KNSDK.globalDensity * 5
                        color = bubbleUpdate.titleFontColor
                        typeface = bubbleUpdate.titleFont
                    }
                    title?.let {
                        // With no subtitle, the title baseline sits at (bitmap height + gap) / 2,
                        // which in the example is (81 + 10) / 2 = 45.5. With a subtitle, it sits
                        // one title height below the top gap.
                        val y = if (subTitle == null || subTitle.isEmpty()) {
                            (bubbleBitmap.height + gapTextToBubble) / 2f
                        } else {
                            gapTextToBubble + titleTextHeight
                        }
                        // In both branches the title starts at (bitmapWidth - titleTextWidth) / 2,
                        // centring it; in the example, (134.67 - 100) / 2 = 17.33.
                        if (titleTextWidth >= subTitleTextWidth) {
                            bubbleCanvas.drawText(it, (bitmapWidth - titleTextWidth) / 2f, y, titlePaint)
                        } else {
                            bubbleCanvas.drawText(it, (bitmapWidth - titleTextWidth) / 2f, y, titlePaint)
                        }
                    }

                    subTitle?.let {
                        // When the title is wider, this x reduces to (bitmapWidth -
                        // subTitleTextWidth) / 2, the same centring as the other branch. The
                        // baseline is density plus half the subtitle height plus the title height
                        // plus paddingBubble, which is 10 times density.
                        if (titleTextWidth >= subTitleTextWidth) {
                            bubbleCanvas.drawText(it, (bitmapWidth - titleTextWidth) / 2f + (titleTextWidth - subTitleTextWidth) / 2f, KNSDK.globalDensity + (subTitleTextHeight / 2f + (titleTextHeight + paddingBubble)), Paint().apply {
                                textSize = bubbleUpdate.subTitleTextSize * KNSDK.globalDensity
                                isAntiAlias = true
                                color = bubbleUpdate.subTitleFontColor
                                typeface = bubbleUpdate.subTitleFont
                            })
                        } else {
                            bubbleCanvas.drawText(it, (bitmapWidth - subTitleTextWidth) / 2f, KNSDK.globalDensity + (subTitleTextHeight / 2f + (titleTextHeight + paddingBubble)), Paint().apply {
                                this.textSize = bubbleUpdate.subTitleTextSize * KNSDK.globalDensity
                                this.isAntiAlias = true
                                this.color = bubbleUpdate.subTitleFontColor
                                this.typeface = bubbleUpdate.subTitleFont
                            })
                        }
                    }
                    markerObject.setBubble(bubbleBitmap)
                }

                // A second redraw is requested only when a different object was assigned.
                if (!isSameValue) {
                    renderUpdateCommand?.onUpdateRenderer(480)
                }
            }
        }

    /**
     * 마커 callout-bubble Title 텍스트
     */
    var title: String? = null
        private set

    /**
     * callout-bubble Sub-Title 텍스트
     */
    var subTitle: String? = null
        private set

    /**
     * callout-bubble visible 상태
     */
    var isVisibleCalloutBubble: Boolean = true
        set(value) {
            // If markerObject has no bubbleObject, only the field is stored. A redraw is requested
            // only when the value changes.
            val preVisible = field

            field = value

            markerObject.bubbleObject?.visible = isVisibleCalloutBubble

            if (preVisible != value) {
                renderUpdateCommand?.onUpdateRenderer(480)
            }
        }

    var useSingleTapped = true
    var useDoubleTapped = true
    var useLongPressed = true

    /**
     * Stored as (min, max) and defaults to 0.1 through 99999.0. No ordering check is made, so
     * callers pass min <= max themselves.
     */
    internal var zoomRange = Pair(0.1f, 99999.0f) // { 0.1f ~ 99999.0f } -> { min ~ max }
        set(value) {
            val preRange = field

            field = value

            if (preRange != value) {
                renderUpdateCommand?.onUpdateRenderer(480)
            }
        }

    /**
     * Writes zoomRange, which redraws only on change, then pushes the range to markerObject and
     * requests another redraw regardless.
     */
    fun setVisibleRange(minZoom: Float, maxZoom: Float) {
        zoomRange = Pair(minZoom, maxZoom)
        markerObject.setVisibleScaleRange(minZoom, maxZoom)
        renderUpdateCommand?.onUpdateRenderer(480)
    }

    internal var markerActionObserver: KNMarkerActionObserver? = null
    internal var markerPriorityUpdateListener: FrameListener? = null
    /**
     * Assigned exactly once in init. Every setter above dereferences it, so none of them may run
     * before init completes.
     */
    internal val markerObject: KNMapCustomObject

    private var animationJob: Job? = null

    internal var animating = false

    var priority: Int = 0
        set(value) {
            // Values in [0, 65535) are kept, and anything else is clamped to [0,
            // UShort.MAX_VALUE]: -5 becomes 0, 70000 becomes 65535, and 65535 itself passes
            // through the clamp unchanged.
            val pri = when (value >= 0 && value < UShort.MAX_VALUE.toInt()) {
                true -> {
                    value
                }

                false -> {
                    min(UShort.MAX_VALUE.toInt(), max(0, value))
                }
            }

            field = pri

            markerObject.priority = pri
            // The priority listener is notified before the redraw request.
            markerPriorityUpdateListener?.onUpdate()
            renderUpdateCommand?.onUpdateRenderer(480)
        }

    /**
     * Runs after the primary constructor and init, so this assignment goes through the setter and
     * reaches markerObject.
     */
    constructor(coordinate: FloatPoint) : this() {
        this.coordinate = coordinate
    }

    init {
        // marker 기본 priority : 0
        val anchor: FloatPoint = FloatPoint(0.5f, 1f)
        // marker data 생성
        val obj =
            KNMapCustomObject(coordinate, anchor, priority, icon).apply {
                id = this@KNMapMarker.id
                this.objectType = KNMapCustomObject.ObjectType.COORDINATE_OVER_TYPE
                this.anchor.y = anchor.y
            }

        renderUpdateCommand?.onUpdateRenderer(480)

        markerObject = obj
    }

    /**
     * Orders by priority only. Any KNMapMarkerSeal that is neither KNMapUserLocation nor
     * KNMapMarker counts as priority 0. Example: priority 3 against a marker with priority 5 gives
     * -1.
     */
    override fun compareTo(other: KNMapMarkerSeal): Int {
        // 만약 other가 KNMapUserLocation 인 경우 예외 처리
        val other = when (other) {
            is KNMapUserLocation -> {
                other.priority
            }

            is KNMapMarker -> {
                other.priority
            }

            else -> {
                0
            }
        }
        val comparePriority = other
        return if (priority == comparePriority) {
            0
        } else if (priority < comparePriority) {
            -1
        } else {
            1
        }
    }

    override fun equals(other: Any?): Boolean {
        val marker = other as? KNMapMarker ?: return false
        // Float == treats 0f and -0f as equal, and a NaN coordinate never equals anything, not
        // even the same marker.
        return marker.coordinate.x == coordinate.x && marker.coordinate.y == coordinate.y && marker.priority == priority
    }

    override fun hashCode(): Int {
        // Adding 0f turns -0f into 0f, so markers that are equal under == also hash alike. The
        // hash changes whenever coordinate or priority changes.
        return 31 * (31 * (coordinate.x + 0f).hashCode() + (coordinate.y + 0f).hashCode()) + priority
    }

    internal fun setLocalDIPUtils(knDipUtils: DisplayMetricsHelper) {
        markerObject.dipUtils = knDipUtils
    }

    /**
     * isImageMap selects getMBR instead of getScreenMBR for both marker and bubble. The result
     * spans both boxes on x, takes min y from the marker and max y from the bubble, is the
     * marker's box when there is no bubble box, and is null whenever the marker has no box.
     */
    internal fun getMbr(
        scale: Float,
        screenSize: RectF,
        isImageMap: Boolean = false,
    ): MBR? {
        val markerMBR = if (isImageMap) markerObject.getMBR(scale, screenSize) else markerObject.getScreenMBR(scale, screenSize)
        val bubbleMBR = if (isImageMap) markerObject.bubbleObject?.getMBR(scale, screenSize) else markerObject.bubbleObject?.getScreenMBR(scale, screenSize)

        val mbr =
            if (bubbleMBR == null && markerMBR != null) {
                markerMBR
            } else if (markerMBR != null && bubbleMBR != null) {
                val mbrMin = IntPoint(min(markerMBR.min.x, bubbleMBR.min.x), markerMBR.min.y)
                val mbrMax = IntPoint(max(markerMBR.max.x, bubbleMBR.max.x), bubbleMBR.max.y)

                MBR(mbrMin, mbrMax)
            } else {
                null
            }
        return mbr
    }

    /**
     * Unlike the overload above, this union takes min and max on both axes: marker (10,50)-(30,80)
     * with bubble (0,20)-(40,48) gives (0,20)-(40,80).
     */
    internal fun getMbr(renderer: AbstractMapRenderer): MBR? {
        val markerMBR = markerObject.getMBR(renderer)
        val bubbleMBR = markerObject.bubbleObject?.getMBR(renderer)

        val mbr =
            if (bubbleMBR == null && markerMBR != null) {
                markerMBR
            } else if (markerMBR != null && bubbleMBR != null) {
                val mbrMin = IntPoint(min(markerMBR.min.x, bubbleMBR.min.x), min(markerMBR.min.y, bubbleMBR.min.y))
                val mbrMax = IntPoint(max(markerMBR.max.x, bubbleMBR.max.x), max(markerMBR.max.y, bubbleMBR.max.y))

                MBR(
                    mbrMin,
                    mbrMax,
                )
            } else {
                null
            }
        return mbr
    }

    internal fun getBubbleMbr(
        scale: Float,
        screenSize: RectF,
    ): MBR? {
        // Returns the bubble box alone, always through getMBR, and null when no bubbleObject
        // exists.
        return markerObject.bubbleObject?.getMBR(scale, screenSize)
    }

    /**
     * Takes the bubble's screen box at scale 0f against an empty RectF and translates it by
     * coordinate; the min/max pairs keep left <= right and top <= bottom. Returns null without a
     * bubbleObject or when that call yields null.
     */
    internal fun getBubbleMbr(coordinate: FloatPoint): RectF? {
        val mapView: RectF? =
            markerObject.bubbleObject?.getScreenMBR(0f, RectF())?.run {
                val minPoint = this.min.toFloatPoint()
                val maxPoint = this.max.toFloatPoint()

                RectF().apply {
                    this.left = min(minPoint.x + coordinate.x, maxPoint.x + coordinate.x)
                    this.top = min(minPoint.y + coordinate.y, maxPoint.y + coordinate.y)
                    this.right = max(minPoint.x + coordinate.x, maxPoint.x + coordinate.x)
                    this.bottom = max(minPoint.y + coordinate.y, maxPoint.y + coordinate.y)
                }
            } ?: run {
                null
            }
        return mapView
    }
}
