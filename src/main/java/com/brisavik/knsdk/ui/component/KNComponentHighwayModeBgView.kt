/*
 * Draws a highway-mode background that is visible only while NaviState.viewState is
 * DriveHighwayMode. A close button hides the location and asks the delegate for DriveNormal, and a
 * double tap on the image asks for DriveFullRoute. setViewState runs layoutSubViews, which checks
 * visibility again, reapplies the view_highway_mode_bg constraints to the first child, then
 * reloads the background. With NaviState.tracking on, the image is decoded as a downsampled
 * RGB_565 bitmap sized against the image view; otherwise a drawable is set directly.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.ViewCompat
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.ClickableRoleAccessibilityDelegate
import com.brisavik.knsdk.binding.HighwayModeBgBinding
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNNaviViewState

class KNComponentHighwayModeBgView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KNComponentView(context, attrs, defStyleAttr) {

    private val binding: HighwayModeBgBinding = HighwayModeBgBinding.inflate(LayoutInflater.from(context), this)

    var delegate: KNComponentHighwayModeBgViewDelegate? = null

    /**
     * The image's touch listener returns whatever this detector returns.
     */
    private val gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        // event when double tap occurs
        override fun onDoubleTap(e: MotionEvent): Boolean {
            delegate?.highwayModeBgViewReqChangeViewMode(KNNaviViewState.DriveFullRoute)
            return super.onDoubleTap(e)
        }
    })

    override fun checkVisibility() {
        val visibility: Int
        when (NaviState.viewState) {
            KNNaviViewState.DriveHighwayMode -> {
                visibility = View.VISIBLE
                // The close button takes focus only while the background is shown, so focus
                // navigation skips it when hidden.
                binding.highwayModeBgCloseBtn.isFocusable = true
            }
            else -> {
                visibility = View.GONE
                binding.highwayModeBgCloseBtn.isFocusable = false
            }
        }

        setVisibility(visibility)
    }

    override fun initialize() {
        binding.highwayModeBgImg.setOnTouchListener { _, event -> gestureDetector.onTouchEvent(event) }

        binding.highwayModeBgCloseBtn.setOnClickListener {
            // Location visibility is cleared before the delegate call, so code run by the delegate
            // already reads false.
            NaviState.locationVisible.value = false
            delegate?.highwayModeBgViewReqChangeViewMode(KNNaviViewState.DriveNormal)
        }
        // btnClose stays null until initialize has run.
        btnClose = binding.highwayModeBgCloseBtn
        checkVisibility()
        setDarkMode()

        ViewCompat.setAccessibilityDelegate(binding.highwayModeBgCloseBtn, ClickableRoleAccessibilityDelegate())
    }

    override fun layoutSubViews() {
        checkVisibility()
        
        val constraintSet = ConstraintSet()
        constraintSet.clone(context, R.layout.view_highway_mode_bg)

        // The cast assumes the first child is the inflated ConstraintLayout and throws otherwise.
        val rootImage = getChildAt(0)
        val constraintLayout = rootImage as ConstraintLayout
        constraintSet.applyTo(constraintLayout)

        setDarkMode()
    }

    override fun setStatusBarHeight() {
    }

    override fun setViewState() {
        layoutSubViews()
    }

    override fun setComponentValue() {
    }

    override fun setDarkMode() {
        if (NaviState.tracking) {
            val image = binding.highwayModeBgImg
            val resId = if (NaviState.running) R.drawable.bg_highway_night_p else R.drawable.bg_highway_day_p
            if (resId <= 0)
                return
            val options = BitmapFactory.Options()
            // Before the view is measured (zero width or height), the bitmap is decoded at full
            // size with default options.
            if (image.width != 0 && image.height != 0) {
                options.inJustDecodeBounds = true
                BitmapFactory.decodeResource(image.resources, resId, options)
                // Sampling starts at 2, so even a bitmap no bigger than the view is halved. It
                // doubles while half of each dimension divided by it still covers the view.
                // Example: a 2000x1000 image in a 400x200 view gives halves of 1000x500. At 2 that
                // is 500x250, which covers the view, so it becomes 4. At 4 it is 250x125, which
                // does not, so 4 is used.
                var inSampleSize = 2
                if (options.outHeight > image.height || options.outWidth > image.width) {
                    val halfHeight = options.outHeight / 2
                    val halfWidth = options.outWidth / 2
                    while (halfHeight / inSampleSize >= image.height && halfWidth / inSampleSize >= image.width) {
                        inSampleSize *= 2
                    }
                }
                options.inSampleSize = inSampleSize
                options.inJustDecodeBounds = false
            }
            val sourceBitmap = BitmapFactory.decodeResource(image.resources, resId, options)
            // The copy is mutable RGB_565, and the source is recycled, so the view holds only the
            // copy.
            val bitmap = sourceBitmap.copy(Bitmap.Config.RGB_565, true)
            image.setImageBitmap(bitmap)
            sourceBitmap.recycle()
        } else {
            binding.highwayModeBgImg.setImageResource(if (NaviState.running) R.drawable.bg_highway_night_l else R.drawable.bg_highway_day_l)
        }
    }

    var btnClose: View? = null

    internal val closeButtonId: Int
        get() = binding.highwayModeBgCloseBtn.id
}
