package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat

import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.ButtonRoleAccessibilityDelegate
import com.brisavik.knsdk.accessibility.ZoomInButtonAccessibilityDelegate
import com.brisavik.knsdk.binding.ZoomBinding
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNNaviViewState

/**
 * A component view that provides zoom controls (zoom in/out) for the map screen.
 * Displays zoom controls only in the touch states of driving and safety guidance.
 */
class KNComponentZoomView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : KNComponentView(context, attrs, defStyleAttr) {

    /**
     * The binding instance for the zoom layout.
     */
    private val binding = ZoomBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Delegate that receives events such as clicking the zoom in/out buttons.
     */
    var delegate: KNComponentZoomViewDelegate? = null

    /**
     * Click event handler for the zoom in button.
     */
    private fun handleZoomInClick(it: View) {
        // With no delegate set, the click is ignored.
        delegate?.zoomViewWillZoomIn()
    }

    /**
     * Click event handler for the zoom out button.
     */
    private fun handleZoomOutClick(it: View) {
        delegate?.zoomViewWillZoomOut()
    }

    /**
     * Checks the current navigation state and toggles visibility of this view accordingly.
     */
    override fun checkVisibility() {
        // Zoom controls are shown only in the driving and safety touch states; every other state
        // hides them.
        setVisibility(when (NaviState.viewState) {
            KNNaviViewState.DriveTouch,
            KNNaviViewState.SafetyTouch -> View.VISIBLE
            else -> View.GONE
        })
    }

    /**
     * Initializes the view.
     */
    override fun initialize() {
        binding.zoomBtnIn.setOnClickListener { handleZoomInClick(it) }
        binding.zoomBtnOut.setOnClickListener { handleZoomOutClick(it) }
        checkVisibility()

        ViewCompat.setAccessibilityDelegate(binding.zoomBtnInLayout, ZoomInButtonAccessibilityDelegate())
        ViewCompat.setAccessibilityDelegate(binding.zoomBtnOutLayout, ButtonRoleAccessibilityDelegate())
    }

    /**
     * Sets the layout for child views.
     */
    override fun layoutSubViews() {
        checkVisibility()

        // Re-apply the constraints defined in the view_zoom layout.
        val cs = ConstraintSet()
        // Loading from the layout resource resolves it against the current configuration, so the
        // constraints follow the current resource variant rather than the ones applied earlier.
        cs.clone(context, R.layout.view_zoom)
        // This assumes the first child is the inflated ConstraintLayout root; any other view type
        // makes this cast throw.
        cs.applyTo(getChildAt(0) as ConstraintLayout)

        // Backgrounds depend on orientation as well as dark mode, so they are refreshed after the
        // constraints are applied.
        setDarkMode()
    }

    /**
     * Sets the dark mode display for the view.
     */
    override fun setDarkMode() {
        with(binding.zoomBtnIn){
            // In portrait the two buttons take the top and bottom backgrounds, otherwise the left
            // and right ones; the _n variants are used in dark mode.
            setBackgroundResource(if (NaviState.isPortrait) {
                if (NaviState.running) {
                    R.drawable.selector_button_top_n
                } else {
                    R.drawable.selector_button_top
                }
            } else {
                if (NaviState.running) {
                    R.drawable.selector_button_left_n
                } else {
                    R.drawable.selector_button_left
                }
            })

            setImageResource(if (NaviState.running) {
                R.drawable.ic_drive_zoomin_n
            } else {
                R.drawable.ic_drive_zoomin
            })
        }

        with(binding.zoomBtnOut){
            setBackgroundResource(if (NaviState.isPortrait) {
                if (NaviState.running) {
                    R.drawable.selector_button_bottom_n
                } else {
                    R.drawable.selector_button_bottom
                }
            } else {
                if (NaviState.running) {
                    R.drawable.selector_button_right_n
                } else {
                    R.drawable.selector_button_right
                }
            })

            setImageResource(if (NaviState.running) {
                R.drawable.ic_drive_zoomout_n
            } else {
                R.drawable.ic_drive_zoomout
            })
        }
    }

    /**
     * Updates the view state by laying out the view again for the current navigation state.
     */
    override fun setViewState() {
        // A state change runs the full layout, not just the visibility check, so constraints and
        // backgrounds are refreshed too.
        layoutSubViews()
    }

    /**
     * Updates component values. Currently no implementation is provided.
     */
    override fun setComponentValue() {

    }

    /**
     * Sets the status bar height. Currently no implementation is provided.
     */
    override fun setStatusBarHeight() {

    }
}
