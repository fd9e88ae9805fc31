/*
 * Adds a 16 dp shadow border around a ConstraintLayout after its first layout pass. It grows the
 * layout by the padding on each side, pads the content in by the same amount, and sets the shadow
 * drawable.
 */
package com.brisavik.knsdk.helper

import android.util.TypedValue
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.constraintlayout.widget.ConstraintLayout
import com.brisavik.knsdk.R

internal class ShadowLayoutListener(
    private val target: ConstraintLayout
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Removes itself first, so resizing cannot retrigger it and the border is applied only
        // once.
        target.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val context = target.rootView.context
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            16f,
            context.resources.displayMetrics
        ).toInt()

        // Resize layout
        (target.layoutParams as ViewGroup.MarginLayoutParams).run {
            // Width and height are treated as pixel sizes, so fixed dimensions are expected. With
            // 16 dp at density 2, each side gains 32 px and each dimension grows by 64 px.
            width += padding * 2
            height += padding * 2
            target.layoutParams = this
        }

        // Adjust padding
        target.setPadding(padding, padding, padding, padding)

        // Set shadow background
        target.setBackgroundResource(R.drawable.dialog_shadow)
    }
}
