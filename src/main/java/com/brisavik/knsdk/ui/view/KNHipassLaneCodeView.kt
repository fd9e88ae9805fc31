/*
 * A horizontal LinearLayout that sets a fixed background drawable when created and adds no drawing
 * or child logic of its own.
 */
package com.brisavik.knsdk.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.brisavik.knsdk.R

internal class KNHipassLaneCodeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr) {

    init {
        setBackgroundResource(R.drawable.kn_navi_view_component_hipass_bg)
        orientation = HORIZONTAL
    }
}
