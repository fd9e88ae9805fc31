/*
 * Draws a row of lane indicators straight onto its own canvas rather than through child views.
 * setLaneCodes turns the incoming lane infos into LaneCodeItems, collapsing long runs of identical
 * lanes, then resizes the view through updateLayoutWidth and posts a redraw. dispatchDraw walks
 * the items left to right and picks a KNLaneLocation for each from its own pocket flag and its
 * neighbours' flags. drawLaneCode paints that piece at the shared drawX cursor and advances it.
 * Icons are resolved at draw time from names built by getLaneImageName, and highlighted lanes are
 * tinted through a color matrix.
 */
package com.brisavik.knsdk.ui.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.brisavik.knsdk.R
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNLane_LaneInfo
import com.brisavik.knsdk.state.NaviState

/**
 * The lanes are painted in dispatchDraw, not by children. updateLayoutWidth casts layoutParams to
 * ConstraintLayout.LayoutParams, so the view must sit in a ConstraintLayout with params already
 * set, or that cast throws.
 */
internal class KNDriveLaneCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr){
    /**
     * 차선 정보 컨테이너
     * */

    internal enum class KNLaneLocation(val value: Int){
        /**
         * drawLaneCode compares these values as numbers. Above center_def (4) means the shorter
         * pocket height, and above center_pocket (5) adds a triangle and a dashed divider, so the
         * numbering must keep this order.
         */
        left_pocket_end(0),
        right_pocket_end(1),
        left_end(2),
        right_end(3),
        center_def(4),
        center_pocket(5),
        center_single_pocket(6),
        left_pocket_add(7),
        right_pocket_add(8)
    }

    /**
     * Horizontal paint cursor in pixels. It is reset to 0 at the start of each dispatchDraw and in
     * setLaneCodes, and every drawLaneCode call advances it.
     */
    private var drawX: Int = 0
    /**
     * Items actually drawn, after runs of identical lanes are collapsed; dispatchDraw reads it
     * under its own lock.
     */
    private val laneCodes: ArrayList<LaneCodeItem>
    /**
     * True when any input lane has pocketType above 0; it moves every lane icon up from the size_8
     * offset to size_5.
     */
    private var hasPocketLane: Boolean = false
    /**
     * Factor applied to lane sizes. Only updateLayoutWidth sets it, so drawing uses the value from
     * the last setLaneCodes call or configuration change.
     */
    private var scale: Float = 1.0f

    init {
        laneCodes = arrayListOf()
    }

    private val fillPaint = Paint().apply {
        this.isAntiAlias = true
        this.style = Paint.Style.FILL
        this.color = context.getColor(R.color.lane_view_item_bg)
    }

    /**
     * Draws over the children after super, and restarts drawX so the row always begins at the left
     * edge.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        drawX = 0

        canvas.save()
        canvas.drawColor(Color.TRANSPARENT)
        // For each item the calls run in this order: left cap (first item only), lane body, right
        // cap (last item only), each one advancing drawX.
        synchronized(laneCodes){
            if(laneCodes.isNotEmpty()){
                var pocketLeft = false
                val laneSize = laneCodes.size

                for(i in 0 until laneSize){
                    val laneCode = laneCodes[i]

                    // This lane's pocket flag. isRightPocket looks one item ahead, and pocketLeft
                    // holds the previous item's flag, set at the end of each pass.
                    val isLeftPocket = laneCode.getLaneInfo().pocketType > 0

                    val isRightPocket = if(i != laneCodes.lastIndex) laneCodes[i + 1].getLaneInfo().pocketType > 0 else false

                    if(i == 0){
                        val location = if(isLeftPocket) {
                            pocketLeft = true
                            KNLaneLocation.left_pocket_end
                        } else {
                            pocketLeft = false
                            KNLaneLocation.left_end
                        }
                        drawLaneCode(canvas, laneCode, location)
                    }

                    // Example: for [plain, pocket], item 0 gets left_end, then center_def. Item 1
                    // has pocketLeft false, is a pocket and is last, so it gets right_pocket_add,
                    // then right_pocket_end. A pocket between two pockets gets center_pocket, and
                    // a pocket with no pocket neighbour gets center_single_pocket.
                    val location: KNLaneLocation = if(pocketLeft && isLeftPocket && i == laneCodes.lastIndex){
                        KNLaneLocation.center_pocket
                    } else if(pocketLeft && isLeftPocket && !isRightPocket){
                        KNLaneLocation.left_pocket_add
                    } else if(pocketLeft && isLeftPocket && isRightPocket){
                        KNLaneLocation.center_pocket
                    } else if(!pocketLeft &&isLeftPocket && i == laneCodes.lastIndex){
                        KNLaneLocation.right_pocket_add
                    } else if(!pocketLeft && isLeftPocket && !isRightPocket){
                        KNLaneLocation.center_single_pocket
                    } else if(!pocketLeft && isLeftPocket && isRightPocket) {
                        KNLaneLocation.right_pocket_add
                    } else {
                        KNLaneLocation.center_def
                    }

                    drawLaneCode(canvas, laneCode, location)

                    if(i == laneCodes.lastIndex){
                        // The right cap uses the shorter height when the last lane is a pocket.
                        val location2 = if(isLeftPocket) KNLaneLocation.right_pocket_end else KNLaneLocation.right_end
                        drawLaneCode(canvas, laneCode, location2)
                    }

                    pocketLeft = isLeftPocket
                }
            }
        }

        canvas.restore()
    }

    /**
     * Recomputes scale and width, because scale depends on NaviState.tracking as well as on the
     * lane count, then redraws.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        updateLayoutWidth()

        this.postInvalidate()
    }

    /**
     * Rebuilds the row from scratch. The flags are reset, items are built and collapsed in a local
     * list and copied into laneCodes, then the view is resized and a redraw is posted. An empty
     * list leaves laneCodes empty and the width at 0.
     */
    internal fun setLaneCodes(lanes: List<KNLane_LaneInfo>){
        laneCodes.clear()
        hasPocketLane = false
        drawX = 0

        hasPocketLane = lanes.any { it.pocketType > 0 }

        val tmpLaneCodes = arrayListOf<LaneCodeItem>()
        synchronized(lanes){
            val laneSize = lanes.size
            for(i in 0 until laneSize){
                val lane = lanes[i]
                tmpLaneCodes.add(i, LaneCodeItem(lane, merged = false))
            }
            // 같은 차선이 4개 이상 이어지면 하나를 빼고 합쳐진 차선으로 표시
            if(lanes.size >= 4){
                // Counts, scanning right to left, how many consecutive items equal their right
                // neighbour under isSameLane; the last item has no neighbour, so its count starts
                // at 1.
                var sameCount = 1

                for(i in tmpLaneCodes.size-1 downTo 0){
                    val nextItem = if(tmpLaneCodes.size-1 == i) null else tmpLaneCodes[i+1]
                    val currentItem = tmpLaneCodes[i]
                    if(isSameLane(nextItem, currentItem)){
                        sameCount += 1
                    } else {
                        sameCount = 1
                    }
                    // Example with five equal lanes: at i=1 the count reaches 4, so index 3 is
                    // removed and index 2 is marked merged. At i=0 the count reaches 5, so index 2
                    // is removed and index 1 is marked merged, leaving first, merged, last.
                    // Removals always lie above i, so the downward scan stays in range.
                    if(sameCount >= 4){
                        tmpLaneCodes.removeAt(i+2)
                        tmpLaneCodes[i+1].merged = true
                    }
                }
            }
        }
        laneCodes.addAll(tmpLaneCodes)
        updateLayoutWidth()

        postInvalidate()
    }

    private fun getDimenPx(dimenId: Int): Float {
        return context.resources.getDimension(dimenId)
    }

    /**
     * Sets scale and the view width from the collapsed item count. It must run after laneCodes
     * changes and before the redraw, so that drawing and width agree.
     */
    private fun updateLayoutWidth(){
        // 기준 사이즈 = LaneCodeItem 사이즈 + BG 사이즈(size_8)
        val laneCodeItemWidth = getDimenPx(R.dimen.size_32)

        // Fewer than 8 items draw at full size only while NaviState.tracking is true; otherwise,
        // and for 8 or more items, they draw at 0.9.
        scale = if(laneCodes.size < 8){
            if(NaviState.tracking) 1f else 0.9f
        } else {
            0.9f
        }

        val lp = layoutParams as ConstraintLayout.LayoutParams

        // Example: if size_32 resolved to 64 px and size_8 to 16 px, 5 items at scale 0.9 give
        // (320 + 16) × 0.9 = 302.4, stored as 302.
        val w = if(laneCodes.isEmpty()) 0 else
            ((laneCodeItemWidth * laneCodes.size) + getDimenPx(R.dimen.size_8)) * scale
        lp.width = w.toInt()

        layoutParams = lp
    }

    /**
     * Paints one piece of the row at drawX for the given location and moves drawX right, so calls
     * must come in left-to-right order within one pass.
     */
    private fun drawLaneCode(canvas: Canvas, laneCodeItem: LaneCodeItem, location: KNLaneLocation){
        val drawable: Drawable

        when(location){
            // End caps are size_4_5 wide, scaled, and take the full size_46 height, or the shorter
            // size_38 height for a pocket end.
            KNLaneLocation.left_end, KNLaneLocation.left_pocket_end -> {
                drawable = context.resources.getDrawable(R.drawable.drive_lane_left_end, null)
                drawable.setBounds(drawX, 0, drawX + (getDimenPx(R.dimen.size_4_5) * scale).toInt(), ((if(location == KNLaneLocation.left_end) getDimenPx(R.dimen.size_46) else getDimenPx(R.dimen.size_38)) * scale).toInt())
                drawable.draw(canvas)
                // The left cap is drawn at drawX 0, so this sets the cursor to the cap's right
                // edge.
                drawX += drawable.bounds.right
                return
            }
            KNLaneLocation.right_end, KNLaneLocation.right_pocket_end -> {
                drawable = context.resources.getDrawable(R.drawable.drive_lane_right_end, null)
                drawable.setBounds(drawX, 0, drawX + ((getDimenPx(R.dimen.size_4_5)) * scale).toInt(), ((if(location == KNLaneLocation.right_end) getDimenPx(R.dimen.size_46) else getDimenPx(R.dimen.size_38)) * scale).toInt())
                drawable.draw(canvas)
                drawX += drawable.bounds.right
                return
            }
            // Plain lane: a full-height scaled background, then the lane icon, then an optional
            // tinted highlight over it.
            KNLaneLocation.center_def -> {
                val laneWidth = (getDimenPx(R.dimen.size_32) * scale).toInt()
                val laneHeight = (getDimenPx(R.dimen.size_46) * scale).toInt()

                canvas.drawRect(Rect(drawX, 0, drawX + laneWidth, laneHeight), fillPaint)

                try {
                    val highLight = laneCodeItem.getLaneInfo().highlightType > 0
                    val highLightName = getLaneImageName(laneCodeItem, false)

                    // The drawable is looked up by name at draw time. A name with no resource
                    // gives id 0, so getDrawable throws, and the catch below skips the icon and
                    // the highlight. drawX still advances, so the lane shows only its background.
                    val dotResId = this.resources.getIdentifier(highLightName, "drawable", context.packageName)
                    drawable = context.resources.getDrawable(dotResId, null)

                    // Centres the unscaled size_24-wide icon in the scaled lane width. With
                    // size_32 = 64 px, size_24 = 48 px and scale 0.9, (57.6 − 48) / 2 = 4.8,
                    // giving 4 px after drawX. The top offset truncates the dimension before
                    // scaling it.
                    val leftMargin = drawX + (((getDimenPx(R.dimen.size_32)) * scale - getDimenPx(R.dimen.size_24)) / 2).toInt()
                    val top = if(!hasPocketLane) (getDimenPx(R.dimen.size_8).toInt() * scale).toInt() else (getDimenPx(R.dimen.size_5).toInt() * scale).toInt()
                    val right = leftMargin + getDimenPx(R.dimen.size_24).toInt()
                    val bottom = top + (getDimenPx(R.dimen.size_30)).toInt()
                    val laneCodeRect = Rect(leftMargin, top, right, bottom)

                    drawable.bounds = laneCodeRect
                    drawable.draw(canvas)

                    // Decodes the highlight image, tints it into a new ARGB_8888 bitmap and draws
                    // that into the same rect over the base icon; both bitmaps are allocated on
                    // every draw.
                    if(highLight){
                        val highLightResId = this.resources.getIdentifier(getLaneImageName(laneCodeItem, true), "drawable", context.packageName)
                        val bitmap = BitmapFactory.decodeResource(this.resources, highLightResId)
                        val bitmapWidth = bitmap.width
                        val bitmapHeight = bitmap.height
                        val cm = ColorMatrix()
                        cm.setScale(0f, 0f, 0f, 1f)

                        // A colorType of 0 or more picks a tint from a fixed table, with a
                        // separate set of values while NaviState.running. A negative colorType
                        // falls back to one tint when suggest is above 0, and to the all-ones
                        // value otherwise.
                        val colorRGB = if(laneCodeItem.getLaneInfo().colorType > -1){
                            if(!NaviState.running){
                                when(laneCodeItem.getLaneInfo().colorType){
                                    0.toByte() -> {
                                        0xfff15b9f.toInt()
                                    }
                                    1.toByte() -> {
                                        0xff8ad949.toInt()
                                    }
                                    2.toByte() -> {
                                        0xff0aa056.toInt()
                                    }
                                    else -> {
                                        0xff0498fa.toInt()
                                    }
                                }
                            } else {
                                when(laneCodeItem.getLaneInfo().colorType){
                                    0.toByte() -> {
                                        0xfff57eb9.toInt()
                                    }
                                    1.toByte() -> {
                                        0xff8ad949.toInt()
                                    }
                                    2.toByte() -> {
                                        0xff02c764.toInt()
                                    }
                                    else -> {
                                        0xff03affc.toInt()
                                    }
                                }
                            }

                        } else if(laneCodeItem.getLaneInfo().suggest > 0){
                            //drawDrivePlannedLane
                            0xfffff72b.toInt()
                        } else {
                            //drawDriveUnSelectedLane
                            0xffffffff.toInt()
                        }

                        // Splits the ARGB int into channel factors from 0 to 1. For 0xff336699,
                        // red is 0x33/255 = 0.2, green 0x66/255 = 0.4 and blue 0x99/255 = 0.6. The
                        // all-ones value gives 1 for each channel and leaves the bitmap unchanged.
                        val redScale = colorRGB.shr(16).and(0xFF).toFloat() / 0xFF.toFloat()
                        val greenScale = colorRGB.shr(8).and(0xFF).toFloat() / 0xFF.toFloat()
                        val blueScale = colorRGB.and(0xFF).toFloat() / 0xFF.toFloat()

                        // Multiplies each colour channel by its factor, with no offset, and keeps
                        // alpha, so the tint can only darken a channel and never brighten it.
                        val cm2 = ColorMatrix(
                            floatArrayOf(
                                redScale, 0f, 0f, 0f, 0f,
                                0f, greenScale, 0f, 0f, 0f,
                                0f, 0f, blueScale, 0f, 0f,
                                0f, 0f, 0f, 1f, 0f
                            )
                        )
                        val colorFilter = ColorMatrixColorFilter(cm2)
                        val coloredBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
                        val paint = Paint()

                        paint.colorFilter = colorFilter

                        val canvas2 = Canvas(coloredBitmap)
                        canvas2.drawBitmap(bitmap, 0f, 0f, paint)

                        val drawable2 = BitmapDrawable(context.resources, coloredBitmap)

                        drawable2.setBounds(laneCodeRect)
                        drawable2.draw(canvas)
                    }

                } catch(e: Exception){

                }

                drawX += laneWidth

                return
            }
            // Pocket lanes get the short background, then a triangle down to full height and a
            // dashed divider for the add and single variants, then the same icon and highlight
            // steps as center_def.
            KNLaneLocation.center_single_pocket, KNLaneLocation.left_pocket_add, KNLaneLocation.right_pocket_add, KNLaneLocation.center_pocket -> {
                val laneWidth = (getDimenPx(R.dimen.size_32) * scale).toInt()
                // Every location in this branch has a value above center_def, so this always picks
                // size_38.
                val laneHeight = ((if(location.value > KNLaneLocation.center_def.value) getDimenPx(R.dimen.size_38) else getDimenPx(R.dimen.size_46)) * scale).toInt()

                if(location.value > KNLaneLocation.center_pocket.value){
                    var path = Path()
                    path.reset()

                    // left_pocket_add gets a triangle on the lane's right edge, spanning size_24
                    // to size_32 across and size_37 down to size_46. right_pocket_add gets the
                    // matching triangle on the left edge, and center_single_pocket gets both.
                    if(location.value == KNLaneLocation.left_pocket_add.value || location.value == KNLaneLocation.center_single_pocket.value){
                        path.moveTo(drawX + getDimenPx(R.dimen.size_24) * scale, getDimenPx(R.dimen.size_37) * scale)
                        path.lineTo(drawX + getDimenPx(R.dimen.size_32) * scale, getDimenPx(R.dimen.size_37) * scale)
                        path.lineTo(drawX + getDimenPx(R.dimen.size_32) * scale, getDimenPx(R.dimen.size_46) * scale)
                        path.lineTo(drawX + getDimenPx(R.dimen.size_24) * scale, getDimenPx(R.dimen.size_37) * scale)
                    }

                    if(location.value == KNLaneLocation.right_pocket_add.value || location.value == KNLaneLocation.center_single_pocket.value){
                        path.moveTo(drawX.toFloat(), getDimenPx(R.dimen.size_37) * scale)
                        path.lineTo(drawX + getDimenPx(R.dimen.size_8), getDimenPx(R.dimen.size_37) * scale)
                        path.lineTo(drawX.toFloat(), getDimenPx(R.dimen.size_46) * scale)
                        path.lineTo(drawX.toFloat(), getDimenPx(R.dimen.size_37) * scale)
                    }

                    canvas.drawPath(path, fillPaint)
                }

                canvas.drawRect(Rect(drawX, 0, drawX + laneWidth, laneHeight), fillPaint)

                // Values 6 to 8 are the same three variants that got triangles, so center_pocket
                // gets neither a triangle nor a divider.
                if(location.value > 5){
                    val dashPaint = arrayOf(getDimenPx(R.dimen.size_7) * scale, getDimenPx(R.dimen.size_3) * scale)

                    val dashPathEffect = DashPathEffect(dashPaint.map { it.toFloat() }.toFloatArray(), 0f)

                    val laneLinePaint = Paint().apply {
                        this.isAntiAlias = true
                        this.style = Paint.Style.STROKE
                        this.strokeWidth = getDimenPx(R.dimen.size_1)
                        this.color = context.getColor(R.color.blue_gray_600)
                        this.pathEffect = dashPathEffect
                    }

                    // left_pocket_add puts the divider near its right edge at size_31; the other
                    // two variants put it on the lane's left edge.
                    if(location.value == KNLaneLocation.left_pocket_add.value){
                        canvas.drawLine(drawX + getDimenPx(R.dimen.size_31) * scale, getDimenPx(R.dimen.size_3), drawX + getDimenPx(R.dimen.size_31) * scale, getDimenPx(R.dimen.size_40) * scale, laneLinePaint)
                    } else {
                        canvas.drawLine(drawX.toFloat(), getDimenPx(R.dimen.size_3), drawX.toFloat(), getDimenPx(R.dimen.size_40) * scale, laneLinePaint)
                    }
                }

                try {
                    val highLightName = getLaneImageName(laneCodeItem, false)

                    val dotResId = this.resources.getIdentifier(highLightName, "drawable", context.packageName)
                    drawable = context.resources.getDrawable(dotResId, null)

                    val leftMargin = drawX + (((getDimenPx(R.dimen.size_32)) * scale - getDimenPx(R.dimen.size_24)) / 2).toInt()
                    val top = if(!hasPocketLane) (getDimenPx(R.dimen.size_8).toInt() * scale).toInt() else ((getDimenPx(R.dimen.size_5).toInt()) * scale).toInt()
                    val right = leftMargin + getDimenPx(R.dimen.size_24).toInt()
                    val bottom = top + (getDimenPx(R.dimen.size_30)).toInt()
                    val laneCodeRect = Rect(leftMargin, top, right, bottom)

                    drawable.bounds = laneCodeRect

                    drawable.draw(canvas)

                    if(laneCodeItem.getLaneInfo().highlightType > 0){
                        val highLightResId = this.resources.getIdentifier(getLaneImageName(laneCodeItem, true), "drawable", context.packageName)
                        val bitmap = BitmapFactory.decodeResource(this.resources, highLightResId)
                        val bitmapWidth = bitmap.width
                        val bitmapHeight = bitmap.height

                        val cm = ColorMatrix()
                        cm.setScale(0f, 0f, 0f, 1f)

                        val colorRGB = if(laneCodeItem.getLaneInfo().colorType > -1){
                            if(!NaviState.running){
                                when(laneCodeItem.getLaneInfo().colorType){
                                    0.toByte() -> {
                                        0xfff15b9f.toInt()
                                    }
                                    1.toByte() -> {
                                        0xff8ad949.toInt()
                                    }
                                    2.toByte() -> {
                                        0xff0aa056.toInt()
                                    }
                                    else -> {
                                        0xff0498fa.toInt()
                                    }
                                }
                            } else {
                                when(laneCodeItem.getLaneInfo().colorType){
                                    0.toByte() -> {
                                        0xfff57eb9.toInt()
                                    }
                                    1.toByte() -> {
                                        0xff8ad949.toInt()
                                    }
                                    2.toByte() -> {
                                        0xff02c764.toInt()
                                    }
                                    else -> {
                                        0xff03affc.toInt()
                                    }
                                }
                            }

                        } else if(laneCodeItem.getLaneInfo().suggest > 0){
                            //drawDrivePlannedLane
                            0xfffff72b.toInt()
                        } else {
                            //drawDriveUnSelectedLane
                            0xffffffff.toInt()
                        }

                        val redScale = colorRGB.shr(16).and(0xFF).toFloat() / 0xFF.toFloat()
                        val greenScale = colorRGB.shr(8).and(0xFF).toFloat() / 0xFF.toFloat()
                        val blueScale = colorRGB.and(0xFF).toFloat() / 0xFF.toFloat()

                        val cm2 = ColorMatrix(
                            floatArrayOf(
                                redScale, 0f, 0f, 0f, 0f,
                                0f, greenScale, 0f, 0f, 0f,
                                0f, 0f, blueScale, 0f, 0f,
                                0f, 0f, 0f, 1f, 0f
                            )
                        )
                        val colorFilter = ColorMatrixColorFilter(cm2)
                        val coloredBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
                        val paint = Paint()

                        paint.colorFilter = colorFilter

                        val canvas2 = Canvas(coloredBitmap)
                        canvas2.drawBitmap(bitmap, 0f, 0f, paint)

                        val drawable2 = BitmapDrawable(context.resources, coloredBitmap)

                        drawable2.setBounds(laneCodeRect)
                        drawable2.draw(canvas)
                    }

                } catch(e: Exception) {

                }

                drawX += laneWidth
                return
            }
        }
    }

    private companion object {
        /**
         * Two items count as the same lane when all seven compared LaneInfo fields match. The
         * merged flag is ignored, so an already merged item still matches its neighbours. A null
         * previous item never matches.
         */
        private fun isSameLane(previous: LaneCodeItem?, current: LaneCodeItem): Boolean {
            if(previous == null) return false

            if(previous.getLaneInfo().turnType != current.getLaneInfo().turnType) return false
            if(previous.getLaneInfo().pocketType != current.getLaneInfo().pocketType) return false
            if(previous.getLaneInfo().busType != current.getLaneInfo().busType) return false
            if(previous.getLaneInfo().facilityType != current.getLaneInfo().facilityType) return false
            if(previous.getLaneInfo().highlightType != current.getLaneInfo().highlightType) return false
            if(previous.getLaneInfo().suggest != current.getLaneInfo().suggest) return false
            if(previous.getLaneInfo().colorType != current.getLaneInfo().colorType) return false

            return true
        }

        /**
         * Builds a drawable name, checking merged first, then bus, then facility, then turn type.
         * Only the turn-type form reads the highLight argument, so for the other three the
         * highlight image is the same resource as the base icon.
         */
        private fun getLaneImageName(laneCodeItem: LaneCodeItem, highLight: Boolean): String {
            val isMerged = laneCodeItem.isMerged()
            val lane = laneCodeItem.getLaneInfo()

            var imageName = ""
            if(isMerged){
                imageName = "img_lane_dot"
                imageName += "_%d".format(if(lane.highlightType > 0) 1 else 0)
            } else if(lane.busType > 0){
                imageName = "img_lane_bus"
                imageName += "_%d".format(if(lane.highlightType > 0) 1 else 0)
            } else if(lane.facilityType > 0){
                imageName = "img_lane"
                // facilityType 1 gives _over and any other positive value gives _under; for
                // example, facilityType 2 with highlightType 1 gives img_lane_under_1.
                imageName += (if(lane.facilityType == 1.toByte()) "_over" else "_under")
                imageName += "_%d".format(if(lane.highlightType > 0) 1 else 0)
            } else {
                imageName = "img_lane"
                // Example: turnType 3 with highlightType 2 gives img_lane_3_0 for the base icon
                // and img_lane_3_2 for the highlight.
                imageName += "_%d".format(lane.turnType)

                if(!highLight){
                    imageName += "_%d".format(0)
                } else {
                    imageName += "_%d".format(lane.highlightType)
                }
            }

            return imageName
        }
    }

    /**
     * Pairs a lane with its merged flag. merged stays mutable because setLaneCodes sets it after
     * the item is created.
     */
    private inner class LaneCodeItem(
        private val laneInfo: KNLane_LaneInfo,
        var merged: Boolean
    ){
        fun isMerged(): Boolean = merged
        fun getLaneInfo(): KNLane_LaneInfo = laneInfo
    }
}
