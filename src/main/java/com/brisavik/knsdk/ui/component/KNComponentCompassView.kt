/*
 * Shows a compass icon only in the DriveTouch and SafetyTouch view states, and rotates it by each
 * Float that NaviState.volume publishes. The observer is added in initialize and removed in
 * onDetachedFromWindow, so these two calls bracket each attach. Both layoutSubViews and
 * setViewState refresh the top padding first and then re-evaluate visibility.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.CompassBinding
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.state.ValueObserver
import com.brisavik.knsdk.ui.view.KNNaviViewState

class KNComponentCompassView : KNComponentView {

    /**
     * Gives the id of the inflated icon layout, not this view's own id.
     */
    internal val compassLayoutId: Int
        get() = binding.compassIcLayout.id

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    private val binding: CompassBinding = CompassBinding.inflate(LayoutInflater.from(context), this)
    private val headingObserver = object: ValueObserver<Float> {
        override fun onChanged(newValue: Float) {
            (newValue as Number).toFloat().also {
                // The icon turns against the value: 90 gives a rotation of 270, and 0 gives 360,
                // which draws the same as 0.
                binding.compassIc.rotation = 360 - it
            }
        }
    }

    override fun setDarkMode() {
        // The background follows NaviState.running at call time, so it only changes when this is
        // called again.
        binding.compassIc.setBackgroundResource(
            if (NaviState.running) R.drawable.bg_compass_n else R.drawable.bg_compass
        )
    }

    override fun initialize() {
        NaviState.volume.addObserver(headingObserver)
        checkVisibility()
    }

    override fun setStatusBarHeight() {
        // The first child gets the status-bar top padding when not tracking or in either Safety
        // state. Otherwise the padding is reset to 0 so an earlier inset does not stay.
        if (NaviState.tracking.not() ||
            NaviState.viewState == KNNaviViewState.SafetyNormal ||
            NaviState.viewState == KNNaviViewState.SafetyTouch) {
            getChildAt(0).setPadding(0, NaviState.statusBarHeight, 0, 0)
        }
        else {
            getChildAt(0).setPadding(0, 0, 0, 0)
        }
    }

    override fun layoutSubViews() {
        setStatusBarHeight()
        checkVisibility()
    }

    override fun setViewState() {
        setStatusBarHeight()
        checkVisibility()
    }

    override fun setComponentValue() { }

    override fun checkVisibility() {
        when(NaviState.viewState) {
            KNNaviViewState.DriveTouch,
            KNNaviViewState.SafetyTouch -> {
                // In the two touch states the view is raised above its siblings and redrawn, then
                // both the inner layout and this view are shown. Every other state hides both.
                bringToFront()
                invalidate()
                binding.compassIcLayout.visibility = View.VISIBLE
                visibility = View.VISIBLE
            }
            else -> {
                binding.compassIcLayout.visibility = View.GONE
                visibility = View.GONE
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NaviState.volume.removeObserver(headingObserver)
    }
}
