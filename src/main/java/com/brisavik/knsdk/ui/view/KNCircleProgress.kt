/*
 * Draws a circular progress ring: a light grey full circle as the track, and over it a blue arc
 * whose sweep is progress out of max. Setting either property invalidates the view, so onDraw runs
 * again with the new values and no other call is needed.
 */
package com.brisavik.knsdk.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A ring that fills clockwise from the top: progress of max, redrawn on every change. Used for
 * the count-downs of the drive result dialog and the emergency popup.
 */
class KNCircleProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var max: Int = 100
        set(value) {
            field = value
            invalidate()
        }

    var progress: Int = 0
        set(value) {
            // Clamped to 0..max, so the arc never sweeps backwards or past a full turn; e.g. with
            // max 100, setting 150 stores 100.
            field = value.coerceIn(0, max)
            invalidate()
        }

    /**
     * Ring thickness in pixels: 4 dp times the screen density, shared by both paints.
     */
    private val stroke = 4f * resources.displayMetrics.density
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = stroke
        color = Color.LTGRAY
    }
    private val progressPaint = Paint(trackPaint).apply { color = Color.rgb(0x0E, 0x94, 0xF7) }
    private val oval = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Inset by half the stroke on every side, because a stroke is centred on the oval's edge
        // and would otherwise be clipped by the view bounds.
        oval.set(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2)
        canvas.drawArc(oval, 0f, 360f, false, trackPaint)
        // The arc starts at -90 degrees, which is 12 o'clock; e.g. progress 25 of 100 sweeps 90
        // degrees to 3 o'clock. It is skipped when max is 0 or less, so there is no division by
        // zero.
        if (max > 0) canvas.drawArc(oval, -90f, 360f * progress / max, false, progressPaint)
    }
}
