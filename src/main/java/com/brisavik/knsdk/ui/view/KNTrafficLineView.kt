/*
 * Draws one vertical traffic segment. A bar in the top half takes topColor and a bar in the bottom
 * half takes bottomColor, with a white-ringed circle at the center. Mode 1 draws only the top half
 * and the circle, and mode 3 only the bottom half and the circle. Any other mode draws both
 * halves, or, when the two colors match, one plain bar down the middle third. onSizeChanged caches
 * the size for onDraw. No setter calls invalidate, so the caller must trigger a redraw.
 */
package com.brisavik.knsdk.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.brisavik.knsdk.KNTrafficState
import com.brisavik.knsdk.R

class KNTrafficLineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * 1 draws the top half only, 3 the bottom half only, and any other value the full segment.
     */
    private var drawMode = 0
    private val paint: Paint = Paint()
    private var viewHeight = 0f
    private var viewWidth = 0f
    private var bottomColor = 0
    private var topColor = 0

    init {
        paint.isAntiAlias = true
        topColor = ResourcesCompat.getColor(resources, R.color.traffic_none, null)
        bottomColor = ResourcesCompat.getColor(resources, R.color.traffic_none, null)
    }

    fun setDrawMode(mode: Int) {
        drawMode = mode
    }

    @SuppressLint("ResourceType")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.save()
        // Dimensions are read on every draw. The bars run horizontally from size_4 to size_8
        // whatever the view width, while the circles are centered on viewWidth / 2.
        val nRectWidth = resources.getDimension(R.dimen.size_4)
        val nLineInnerHeight = resources.getDimension(R.dimen.size_6)
        val nLineOuterHeight = resources.getDimension(R.dimen.size_8)
        when (drawMode) {
            1 -> {
                paint.color = topColor
                canvas.drawRect(nRectWidth, 0f, nLineOuterHeight, (viewHeight / 2), paint)
                paint.color = Color.WHITE
                // White circle of radius size_8 first, then the colored circle of radius size_6 on
                // top, leaving a white ring as wide as their difference.
                canvas.drawCircle((viewWidth / 2), (viewHeight / 2), nLineOuterHeight, paint)
                paint.color = topColor
                canvas.drawCircle((viewWidth / 2), (viewHeight / 2), nLineInnerHeight, paint)
            }
            3 -> {
                paint.color = bottomColor
                canvas.drawRect(nRectWidth, (viewHeight / 2), nLineOuterHeight, viewHeight, paint)
                paint.color = Color.WHITE
                canvas.drawCircle((viewWidth / 2), (viewHeight / 2), nLineOuterHeight, paint)
                paint.color = bottomColor
                canvas.drawCircle((viewWidth / 2), (viewHeight / 2), nLineInnerHeight, paint)
            }
            else -> {
                // Equal colors, including the traffic_none start state, take the plain middle bar
                // with no circle.
                val singleColor = topColor == bottomColor
                if (!singleColor) {
                    paint.color = topColor
                    canvas.drawRect(nRectWidth, 0f, nLineOuterHeight, (viewHeight / 2), paint)
                    paint.color = bottomColor
                    canvas.drawRect(nRectWidth, (viewHeight / 2), nLineOuterHeight, viewHeight, paint)
                    paint.color = Color.WHITE
                    canvas.drawCircle((viewWidth / 2), (viewHeight / 2), nLineOuterHeight, paint)
                    // When the halves differ, the center circle always takes the top color.
                    paint.color = topColor
                    canvas.drawCircle((viewWidth / 2), (viewHeight / 2), nLineInnerHeight, paint)
                } else {
                    paint.color = topColor
                    // Middle third of the width. For example, a width of 30 gives a bar from x 10
                    // to 20 over the full height.
                    canvas.drawRect((viewWidth / 3), 0f, (viewWidth * 2 / 3), viewHeight, paint)
                }
            }
        }
        canvas.restore()
    }

    /**
     * Stored as floats so onDraw can halve the size without integer truncation.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w.toFloat()
        viewHeight = h.toFloat()
    }

    /**
     * Null or any unlisted state falls back to traffic_none; the view is not redrawn.
     */
    fun setBottomColor(state: KNTrafficState?) {
        val colorRes = when (state) {
            KNTrafficState.KNTrafficState_Red -> R.color.traffic_red
            KNTrafficState.KNTrafficState_Orange -> R.color.traffic_orange
            KNTrafficState.KNTrafficState_Yellow -> R.color.traffic_yellow
            KNTrafficState.KNTrafficState_Blue -> R.color.traffic_blue
            else -> R.color.traffic_none
        }
        bottomColor = ContextCompat.getColor(context, colorRes)
    }

    fun setTopColor(state: KNTrafficState?) {
        val colorRes = when (state) {
            KNTrafficState.KNTrafficState_Red -> R.color.traffic_red
            KNTrafficState.KNTrafficState_Orange -> R.color.traffic_orange
            KNTrafficState.KNTrafficState_Yellow -> R.color.traffic_yellow
            KNTrafficState.KNTrafficState_Blue -> R.color.traffic_blue
            else -> R.color.traffic_none
        }
        topColor = ContextCompat.getColor(context, colorRes)
    }

    /**
     * 트래픽 바 하단 Color
     */
    fun setBottomColor(color: Int) {
        // Integer codes: 0 red, 1 orange, 2 yellow, 3 blue, and any other value traffic_none.
        bottomColor = when (color) {
            0 -> ResourcesCompat.getColor(resources, R.color.traffic_red, null)
            1 -> ResourcesCompat.getColor(resources, R.color.traffic_orange, null)
            2 -> ResourcesCompat.getColor(resources, R.color.traffic_yellow, null)
            3 -> ResourcesCompat.getColor(resources, R.color.traffic_blue, null)
            else -> ResourcesCompat.getColor(resources, R.color.traffic_none, null)
        }
    }

    /**
     * 트래픽 바 상단 Color
     */
    fun setTopColor(color: Int) {
        topColor = when (color) {
            0 -> ResourcesCompat.getColor(resources, R.color.traffic_red, null)
            1 -> ResourcesCompat.getColor(resources, R.color.traffic_orange, null)
            2 -> ResourcesCompat.getColor(resources, R.color.traffic_yellow, null)
            3 -> ResourcesCompat.getColor(resources, R.color.traffic_blue, null)
            else -> ResourcesCompat.getColor(resources, R.color.traffic_none, null)
        }
    }
}
