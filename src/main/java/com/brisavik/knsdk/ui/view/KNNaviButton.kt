/*
 * Button that, in every constructor, sets its typeface from a font resource id read from the
 * NaviFont fontType attribute.
 */
package com.brisavik.knsdk.ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatButton

import com.brisavik.knsdk.R

class KNNaviButton : AppCompatButton {
    /**
     * Kept only so applyNaviFont can read the styled attributes; it is null when the button is
     * built from code.
     */
    private var attributes: AttributeSet? = null

    constructor(context: Context): super(context) {
        applyNaviFont()
    }

    constructor(context: Context, attrs: AttributeSet?)
            : super(context, attrs) {
        this.attributes = attrs
        applyNaviFont()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)
            : super(context, attrs, defStyle) {
        this.attributes = attrs
        applyNaviFont()
    }

    private fun applyNaviFont() {
        val attr = this.attributes
        if (attr != null) {
            val array = this.context.obtainStyledAttributes(attr, R.styleable.NaviFont)
            try {
                // A missing attribute yields 0, and a font lookup that fails with a
                // RuntimeException is ignored, leaving the inherited typeface.
                setTypeFace(array.getInt(R.styleable.NaviFont_fontType, 0))
            } catch (e: RuntimeException) {
            }
            // recycle runs after the try, so the TypedArray is returned even when the font lookup
            // fails.
            array.recycle()
        } else {
            try {
                this.setTypeFace(0)
            } catch (e: RuntimeException) {
            }
        }
    }

    /**
     * naviFontType is passed directly to getFont as a font resource id.
     */
    fun setTypeFace(naviFontType: Int) {
        this.typeface = this.context.resources.getFont(naviFontType)
    }
}
