/*
 * Gives image views a bitmap background and applies the bundled Noto Sans KR regular font to a
 * view tree. Text views get the font directly, and view groups are walked recursively so every
 * descendant text view receives it. KNTextView and KNNaviButton are skipped.
 */
package com.brisavik.knsdk.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.brisavik.knsdk.R
import com.brisavik.knsdk.ui.view.KNNaviButton
import com.brisavik.knsdk.ui.view.KNTextView

/**
 * A null bitmap clears the background by passing resource id 0 and returns early, so no
 * BitmapDrawable is ever built from null.
 */
fun AppCompatImageView.setBackgroundBitmap(bitmap: Bitmap?) {
    bitmap ?: kotlin.run {
        this.setBackgroundResource(0)
        return
    }

    // Passing the view's resources lets the BitmapDrawable use the display density when it sizes
    // the bitmap.
    this.background = BitmapDrawable(this.resources, bitmap)
}


fun applyTypeface(
    v: View?,
    aContext: Context
) {
    // A null view, as getChildAt can return, just ends this branch of the walk.
    v ?: return

    // KNTextView, KNNaviButton에는 폰트를 적용하지 않음
    if (v is KNTextView || v is KNNaviButton) return

    if (v is TextView) {
        v.typeface = aContext.resources.getFont(R.font.notosanskr_regular)
    } else if (v is EditText) {
        v.typeface = aContext.resources.getFont(R.font.notosanskr_regular)
    } else if (v is Button) {
        v.typeface = aContext.resources.getFont(R.font.notosanskr_regular)
    } else if (v is ViewGroup) {
        // The walk is depth-first and reaches children of nested groups too, except inside a
        // skipped KNTextView or KNNaviButton.
        for (i in 0 until v.childCount) {
            applyTypeface(v.getChildAt(i), aContext)
        }
    }
}

object ViewStyleUtils {
    fun setBackgroundBitmap(aView: AppCompatImageView, bitmap: Bitmap?) = aView.setBackgroundBitmap(bitmap)
    /**
     * Fully qualified so the call reaches the top-level function and not this object's member of
     * the same name.
     */
    fun applyTypeface(v: View?, aContext: Context) = com.brisavik.knsdk.helper.applyTypeface(v, aContext)
}
