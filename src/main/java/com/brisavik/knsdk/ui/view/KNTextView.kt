/*
 * Shows text in one of several bundled fonts chosen by a layout attribute, and can draw an
 * outlined, optionally shadowed, copy of the text under the normal text. The constructor reads the
 * font type, text style and stroke settings from the styleable attributes once. onDraw then reads
 * the stored stroke fields on every frame. With no attributes, or when reading them throws, the
 * view uses font type 0 and draws no stroke.
 */
package com.brisavik.knsdk.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.brisavik.knsdk.R

open class KNTextView @JvmOverloads constructor(context: Context, val attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var strokeEnabled = false
    private var strokeShadowEnabled = false
    /**
     * Outline width in pixels, read as a dimension pixel size; used as Paint.strokeWidth.
     */
    private var strokeWidth = 0
    @ColorInt
    private var strokeColor = 0

    init {
        val attributes = this.attrs
        if (attributes != null) {
            val typedArray = context.obtainStyledAttributes(
                attributes,
                R.styleable.KNTextView
            )
            // Any RuntimeException thrown while reading attributes or loading a font resets all
            // stroke fields and the font together.
            try {
                applyFontType(
                    typedArray.getInt(R.styleable.KNTextView_naviFontType, 0),
                    typedArray.getInt(R.styleable.KNTextView_android_textStyle, Typeface.NORMAL)
                )
                this.strokeEnabled = typedArray.getBoolean(R.styleable.KNTextView_strokeEnable, false)
                this.strokeShadowEnabled =
                    typedArray.getBoolean(R.styleable.KNTextView_strokeShadowEnable, false)
                this.strokeWidth = typedArray.getDimensionPixelSize(R.styleable.KNTextView_strokeWidth, 0)
                this.strokeColor = typedArray.getColor(R.styleable.KNTextView_strokeColor, ContextCompat.getColor(context, R.color.white))
            } catch (e: RuntimeException) {
                setKNTextViewTypeFace(0)
                this.strokeEnabled = false
                this.strokeShadowEnabled = false
                this.strokeWidth = 0
                this.strokeColor = 0
            }
            // Runs after both the try and the catch paths, so the TypedArray is recycled exactly
            // once.
            typedArray.recycle()
        } else {
            setKNTextViewTypeFace(0)
        }
    }

    private fun applyFontType(fontType: Int, style: Int) {
        val resources = getContext().resources
        // Codes 0 to 7 each pick a font; any other code, including negatives, gets the same font
        // as 0.
        val fontRes = when (fontType) {
            0 -> R.font.notosanskr_regular
            1 -> R.font.notosanskr_medium
            2 -> R.font.notosanskr_bold
            3 -> R.font.roboto_regular
            4 -> R.font.roboto_medium
            5 -> R.font.roboto_bold
            6 -> R.font.pretendard_medium
            7 -> R.font.pretendard_semibold
            else -> R.font.notosanskr_regular
        }
        setTypeface(resources.getFont(fontRes), style)
    }

    @SuppressLint("WrongConstant")
    fun setKNTextViewTypeFace(naviFontType: Int) {
        applyFontType(naviFontType, Typeface.NORMAL)
    }

    /**
     * With stroke on, the text is drawn twice. The first pass uses STROKE style and strokeColor;
     * the second, at the end, fills with the original colors over it, so only the outline's outer
     * part shows.
     */
    final override fun onDraw(canvas: Canvas) {
        if (this.strokeEnabled && this.strokeShadowEnabled) {
            // The ColorStateList is kept so the fill pass gets back state-dependent colors, not
            // just the current color.
            val originTextColors = textColors
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth.toFloat()
            paint.setShadowLayer(15f, 0f, 5f, -1224736768)
            setTextColor(strokeColor)
            super.onDraw(canvas)
            paint.style = Paint.Style.FILL
            // The shadow layer is replaced before the fill pass, so the fill does not reuse the
            // stroke pass's shadow color.
            paint.setShadowLayer(15f, 0f, 5f, 16711680)
            setTextColor(originTextColors)
        } else if (this.strokeEnabled) {
            val originTextColors = textColors
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = strokeWidth.toFloat()
            setTextColor(strokeColor)
            super.onDraw(canvas)
            paint.style = Paint.Style.FILL
            setTextColor(originTextColors)
        }
        super.onDraw(canvas)
    }

    /**
     * Takes a color resource id, not a color value, and resolves it right away; invalidate makes
     * the new outline show on the next draw.
     */
    fun setStrokeColor(@ColorRes colorId: Int) {
        this.strokeColor = ContextCompat.getColor(context, colorId)
        invalidate()
    }
}
