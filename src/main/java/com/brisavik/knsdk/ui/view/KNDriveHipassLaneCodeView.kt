/*
 * Draws a row of hi-pass toll gates: a left edge cap, one cell per lane code, and a right edge
 * cap, painted from left to right by moving a shared x offset. A code above zero is active and
 * shows its number. A zero shows a dash, and any other value shows its number on the inactive
 * colour. updateLayout sizes the view to fit the codes at the current scale, and dispatchDraw
 * paints them under a lock on the list.
 */
package com.brisavik.knsdk.ui.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.brisavik.knsdk.R
import com.brisavik.knsdk.state.NaviState

internal class KNDriveHipassLaneCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * Read under synchronized(laneCodes) while drawing, so writers should lock on the same list;
     * each value is read with toInt().
     */
    val laneCodes = ArrayList<Number>()
    /** The gate the car is heading for, as an index into laneCodes; reset with the codes. */
    var currentIndex = 0
    /**
     * Running x position in pixels for the next piece; it is reset to 0 on every draw and moved
     * forward by each edge and lane.
     */
    var drawOffset = 0
    /**
     * Multiplies every dimension used for sizing and drawing. It is set only by updateLayout, so
     * updateLayout must run after the codes change for the size to match.
     */
    var scale = 1f
    val fillPaint: Paint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = context.getColor(R.color.hipass_lane_view_item_bg_active)
        }

    val typeface: Typeface = context.resources.getFont(R.font.pretendard_semibold)

    fun dimenOf(id: Int) = context.resources.getDimension(id)

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        drawOffset = 0
        canvas.save()
        canvas.drawColor(Color.TRANSPARENT)
        // The lanes are painted after the children, so they appear above any child views.
        synchronized(laneCodes) {
            if (laneCodes.isNotEmpty()) {
                laneCodes.forEachIndexed { idx, laneValue ->
                    if (idx == 0) {
                        // The left cap takes its active look from the first code and the right cap
                        // from the last; with one code, both caps follow that code.
                        drawEdge(canvas, true, laneValue.toInt() > 0)
                    }
                    drawLane(canvas, laneValue.toInt())
                    if (idx == laneCodes.lastIndex) {
                        drawEdge(canvas, false, laneValue.toInt() > 0)
                    }
                }
            }
        }

        canvas.restore()
    }

    /**
     * The scale and size may depend on the new configuration, so they are worked out again and a
     * redraw is requested.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateLayout()
        postInvalidate()
    }

    fun updateLayout() {
        // Fewer than 8 lanes use 1.0 while NaviState.tracking is on and 0.9 otherwise; 8 or more
        // lanes always use 0.9.
        scale = when {
            laneCodes.size < 8 -> {
                NaviState.session.run {
                    if (NaviState.tracking) 1.0f else 0.9f
                }
            }
            else -> 0.9f
        }

        // The cast requires the parent to be a ConstraintLayout and fails otherwise. Assigning the
        // params back asks for a new layout.
        this.layoutParams = (this.layoutParams as ConstraintLayout.LayoutParams).also {
            // With no codes the width is 0. Otherwise it is lanes × size_32 × scale plus size_8;
            // for example, 3 lanes at scale 1 give 3 × size_32 + size_8.
            it.width = if (laneCodes.isEmpty()) 0
            else ((dimenOf(R.dimen.size_32) * scale) * laneCodes.size + dimenOf(R.dimen.size_8)).toInt()

            it.height = (dimenOf(R.dimen.size_46) * scale).toInt()
        }
    }

    /**
     * Picks one of four cap drawables by side and activity, and draws it size_4_5 × scale wide
     * over the full lane height.
     */
    fun drawEdge(canvas: Canvas, isLeft: Boolean, active: Boolean) {
        val drawId = when {
            active && isLeft -> R.drawable.drive_hipass_left_active
            active && isLeft.not() -> R.drawable.drive_hipass_right_active
            isLeft -> R.drawable.drive_hipass_left_inactive
            else -> R.drawable.drive_hipass_right_inactive
        }

        val drawable = context.resources.getDrawable(drawId, null)
        drawable.setBounds(drawOffset, 0, drawOffset + (dimenOf(R.dimen.size_4_5) * scale).toInt(), (dimenOf(R.dimen.size_46) * scale).toInt())
        drawable.draw(canvas)
        drawOffset += drawable.bounds.right
    }

    fun drawLane(canvas: Canvas, laneValue: Int) {
        val laneWidth = (dimenOf(R.dimen.size_32) * scale).toInt()
        val laneHeight = (dimenOf(R.dimen.size_46) * scale).toInt()

        val logoWidth = (dimenOf(R.dimen.size_24) * scale).toInt()
        val logoHeight = (dimenOf(R.dimen.size_30) * scale).toInt()

        // Only positive codes get the active background; zero and negative codes use the inactive
        // one.
        fillPaint.color =
            if (laneValue > 0)
                context.getColor(R.color.hipass_lane_view_item_bg_active) else context.getColor(R.color.hipass_lane_view_item_bg_inactive)

        canvas.drawRect(Rect(drawOffset, 0, drawOffset + laneWidth, laneHeight), fillPaint)
        // The logo box, size_24 by size_30 scaled, is centred inside the lane cell.
        val logoLeft = drawOffset + (laneWidth - logoWidth) / 2
        val logoTop = (laneHeight - logoHeight) / 2
        val logoRect = Rect(logoLeft, logoTop, logoLeft + logoWidth, logoTop + logoHeight)
        if (laneValue == 0) {
            val drawable =
                context.resources.getDrawable(R.drawable.drive_view_component_hipass_dash, null)
            drawable.bounds = logoRect
            drawable.draw(canvas)

        } else {
            val textPaint = Paint().apply {
                textSize =
                    dimenOf(R.dimen.size_24) * scale
                color = Color.WHITE
                typeface = this@KNDriveHipassLaneCodeView.typeface
                isAntiAlias = true
            }

            val bounds = Rect()
            textPaint.getTextBounds(
                laneValue.toString(),
                0,
                laneValue.toString().length,
                bounds
            )

            // The text is centred on the logo box by its measured bounds; for a box from 10 to 34
            // and a text 10 px wide, textX = 22 − 5 = 17.
            val textX = (logoRect.left + logoRect.right) / 2f - (bounds.width() / 2f)
            val textY = (logoRect.top + logoRect.bottom) / 2f + bounds.height() / 2f
            canvas.drawText(laneValue.toString(), textX, textY, textPaint)
        }

        // Moves the offset by one cell so the next lane or the right cap starts where this cell
        // ends.
        drawOffset += laneWidth
    }
}
