/*
 * Shows a direction image from a KNImageDirection and hides itself when there is no image or the
 * navigation view state is not a driving state. Assigning imgDirection updates the background
 * bitmap and runs checkVisibility, which applies the visibility and reports it to the delegate.
 * initialize wires the first child and a close button so that a tap clears imgDirection, which
 * runs the same check again.
 */
package com.brisavik.knsdk.accessibility

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.core.view.ViewCompat

import com.brisavik.knsdk.binding.ImgDirectionBinding
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNImageDirection
import com.brisavik.knsdk.helper.ViewStyleUtils
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoSubViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentView
import com.brisavik.knsdk.ui.view.KNNaviViewState

class PopupInfoSubView : KNComponentView {

    val binding: ImgDirectionBinding

    var delegate: KNComponentPopupInfoSubViewDelegate? = null

    /**
     * The setter acts only when the value changes. A new value without an image leaves the old
     * bitmap on binding.image, but checkVisibility then hides the view.
     */
    var imgDirection: KNImageDirection? = null
        set(imgDirection) {
            if (field != imgDirection) {
                field = imgDirection
                imgDirection?.directionImg?.let {
                    ViewStyleUtils.setBackgroundBitmap(
                        binding.image,
                        it
                    )
                }
                checkVisibility()
            }
        }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The binding is created here, before any setter, check or initialize call can reach it.
        binding = ImgDirectionBinding.inflate(LayoutInflater.from(context), this)
    }

    override fun setComponentValue() {
    }

    override fun layoutSubViews() {

    }

    override fun checkVisibility() {
        val session = NaviState.session
        val visibility = when (NaviState.viewState) {
            KNNaviViewState.DriveNormal, KNNaviViewState.DriveHighwayMode -> {
                if (imgDirection?.directionImg != null) View.VISIBLE
                else View.GONE
            }
            else -> View.GONE
        }
        setVisibility(visibility)

        // The visibility actually applied is reported on every check, even when it did not change.
        delegate?.popupInfoSubViewDidChangedVisibility(this, this.visibility == View.VISIBLE)
    }

    override fun setDarkMode() {
    }

    override fun setStatusBarHeight() {
    }

    override fun setViewState() {
        checkVisibility()
    }

    override fun initialize() {
        getChildAt(0).setOnClickListener { clearImgDirectionFromChild() }
        binding.closeButton.setOnClickListener { clearImgDirectionFromButton() }
        ViewCompat.setAccessibilityDelegate(binding.closeButton, OptionButtonDelegate())
    }

    private fun clearImgDirectionFromChild() { imgDirection = null }

    private fun clearImgDirectionFromButton() { imgDirection = null }
}
