/*
 * Draws a horizontal row of lane images, chosen by numeric code, over a themed background.
 * setLaneCodes stores the codes and schedules a redraw. dispatchDraw then lays the lanes out left
 * to right at a fixed lane width, shades inactive lanes in the day theme and draws each lane
 * bitmap. For codes of 100000 or more it also draws a second pocket bitmap, and it finishes by
 * stroking vertical dividers between lanes. NaviState.running is read at draw time to pick colours
 * and the _n or _d image suffix, but the background drawable is picked only once, in the
 * constructor.
 */
package com.brisavik.knsdk.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

import com.brisavik.knsdk.R
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.helper.loadDrawable

class KNLaneCodeView : FrameLayout {
    private val laneWidthRes: Int = R.dimen.size_30
    private val laneHeightRes: Int = R.dimen.size_35

    /**
     * Codes as given to setLaneCodes; at draw time each one is cast to Int and split into a lane
     * code (value mod 100000) and a pocket flag (value at least 100000).
     */
    private var laneCodes: ArrayList<Number> = ArrayList()


    private val paint: Paint = Paint()
    private val linePath: Path = Path()
    private val bounds: Rect = Rect()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        updateBackground()
    }

    /**
     * Called only from the constructor, so a later change in NaviState.running does not swap the
     * background; running picks the night drawable, otherwise the day one.
     */
    private fun updateBackground() {
        val resId = if (NaviState.running) {
            R.drawable.kn_navi_view_component_lane_code_view_bg_night
        } else R.drawable.kn_navi_view_component_lane_code_view_bg_day
        this.setBackgroundResource(resId)
    }

    companion object {
        /**
         * Builds the drawable name from the code, the on/off threshold at 20000 and the running
         * flag; e.g. 20005 while not running gives phone_lane_20005_on_d.
         */
        fun buildLaneImageName(rawCode: Int): String{
            val base = "phone_lane_%d".format(rawCode)
            return base + (if (rawCode >= 20000) "_on" else "_off") + (if (NaviState.running) "_n" else "_d")
        }

        fun buildPocketImageName(rawCode: Int, index: Int, total: Int): String {
            // Index 0 is checked before the last index, so a single lane gets _left; e.g. index 2
            // of 3 with code 5 while running gives phone_pocket_right_off_n.
            val basePosition = "phone_pocket" + ( if( index == 0 ) "_left" else if( index == total - 1) "_right" else "_center" )
            return basePosition + (if (rawCode >= 20000) "_on" else "_off") + (if (NaviState.running) "_n" else "_d")
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        canvas.save()

        val laneWidth = toPixels(laneWidthRes)
        val laneHeight = toPixels(laneHeightRes)
        val left = toPixels(R.dimen.size_2_5)
        // bounds is reused for every lane; top and bottom are fixed here, while left and right are
        // rewritten for each lane.
        bounds.top = toPixels(R.dimen.size_2_5)
        bounds.bottom = bounds.top + laneHeight

        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = Color.parseColor(if (NaviState.running) "#4A5157" else "#F4F4F4")
        linePath.reset()

        laneCodes.forEachIndexed { index, rawCode ->
            bounds.left = left + laneWidth * index

            // The last lane stretches to the view's right edge minus size_2 instead of ending one
            // lane width later, so any spare width goes to it.
            bounds.right = if (laneCodes.lastIndex == index) {
                width - toPixels(R.dimen.size_2)
            } else bounds.left + laneWidth

            // E.g. 120005 gives laneCode 20005 and isPocketLane true; 5 gives laneCode 5 and no
            // pocket.
            val laneCode = (rawCode as Int) % 100000
            val isPocketLane = rawCode.toInt() >= 100000

            val drawNonActiveLane = laneCode < 20000
            val isLastLane = (index == laneCodes.lastIndex)
            // Inactive lanes get a flat fill only while not running; the fill starts size_1 above
            // bounds.top.
            if (drawNonActiveLane && !NaviState.running) {
                val nonActiveLanePaint = Paint()
                nonActiveLanePaint.style = Paint.Style.FILL
                nonActiveLanePaint.color = Color.parseColor("#E1E1E4")

                if (isLastLane) {
                    val radius = toPixels(R.dimen.size_2).toFloat()
                    // Radii pairs go top-left, top-right, bottom-right, bottom-left, so only the
                    // bottom-right corner of the last lane is rounded.
                    val roundedCornerRadii = floatArrayOf(
                        0.0f, 0.0f,
                        0.0f, 0.0f,
                        radius, radius,
                        0.0f, 0.0f
                    )
                    val path = Path()
                    val rectF = RectF(
                        bounds.left.toFloat(),
                        (bounds.top - toPixels(R.dimen.size_1)).toFloat(),
                        bounds.right.toFloat(),
                        bounds.bottom.toFloat()
                    )
                    path.addRoundRect(rectF, roundedCornerRadii, Path.Direction.CW)
                    canvas.drawPath(path, nonActiveLanePaint)
                } else {
                    canvas.drawRect(
                        bounds.left.toFloat(),
                        (bounds.top - toPixels(R.dimen.size_1)).toFloat(),
                        bounds.right.toFloat(),
                        bounds.bottom.toFloat(),
                        nonActiveLanePaint
                    )
                }
            }

            val imageName = buildLaneImageName(laneCode)
            context.loadDrawable(imageName)?.let {
                // Centres the bitmap within one lane width, not within bounds, so on a widened
                // last lane it keeps the same position; e.g. a 90 px lane and a 60 px bitmap give
                // an offset of 15.
                val offsetX = (laneWidth.toFloat() - it.width.toFloat()).times(0.5f)
                val offsetY = toPixels(R.dimen.size_4).toFloat()
                canvas.drawBitmap(it, bounds.left.toFloat() + offsetX, bounds.top.toFloat() + offsetY, paint)
            }

            if (isPocketLane) {
                val pocketImageName = buildPocketImageName(laneCode, index, laneCodes.size)
                context.loadDrawable(pocketImageName)?.let {
                    val offsetX = (laneWidth.toFloat() - it.width.toFloat()).times(0.5f)
                    // The pocket image sits size_7 below the top, lower than the lane image's
                    // size_4 offset.
                    val offsetY = toPixels(R.dimen.size_7).toFloat()
                    canvas.drawBitmap(
                        it,
                        bounds.left.toFloat() + offsetX,
                        bounds.top.toFloat() + offsetY,
                        paint
                    )
                }
            }
        }

        // Adds laneCodes.size - 1 vertical lines to one path, one at each boundary between
        // neighbouring lanes, and strokes them all in a single call.
        if (laneCodes.size > 1) {
            val strokeWidth = toPixels(R.dimen.size_1).toFloat()
            val padding = toPixels(R.dimen.size_0_5)
            val left = toPixels(R.dimen.size_2_5)
            linePath.reset()
            paint.strokeCap = Paint.Cap.SQUARE

            // The shared paint is switched to the divider colour and stroke here, after all
            // bitmaps are drawn with it.
            paint.color = if (NaviState.running) Color.parseColor("#212528") else Color.parseColor("#ADAFB2")
            paint.strokeWidth = strokeWidth
            for (index in 0 until laneCodes.size - 1) {
                val top = bounds.top
                val laneStartLeft = left + laneWidth * index
                val x = laneStartLeft + laneWidth - padding + padding.toFloat()
                linePath.moveTo(x.toFloat(), top.toFloat())
                linePath.lineTo(x.toFloat(), (top + laneHeight).toFloat())
            }
            canvas.drawPath(linePath, paint)
        }

        canvas.restore()
    }

    fun setLaneCodes(args: List<Number>) {
        laneCodes.clear()
        laneCodes.addAll(args)
        // The list is copied, so later changes to args are not seen; postInvalidate schedules
        // dispatchDraw and may be called off the UI thread.
        postInvalidate()
    }

    /**
     * getDimension returns pixels as a float and toInt truncates it, e.g. 37.5 becomes 37.
     */
    internal fun toPixels(res: Int): Int = context.resources.getDimension(res).toInt()
}
