/*
 * Shows a button that asks a delegate to switch the map camera mode. Its icon follows
 * NaviState.cameraMode through an observer that initialize registers and detaching removes. Clicks
 * are debounced, and the button appears only in touch states. Its background and icon use
 * different drawables depending on NaviState.running. Relayouts reapply the layout resource's
 * constraints to the first child.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.MapModeDelegate
import com.brisavik.knsdk.binding.MapCameraModeBinding
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.state.ValueObserver
import com.brisavik.knsdk.ui.view.KNNaviViewState

internal class KNComponentMapCameraModeView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : KNComponentView(context, attributeSet, defStyle) {
    companion object {
        const val DEFAULT_INDEX = 0

        private fun onCameraButtonClick(
            thisView: KNComponentMapCameraModeView,
            view: View
        ) {
            // lastClickTime is updated on every click, even ignored ones, so a click counts only
            // if more than 500 ms have passed since the previous click. Example: with clicks at
            // 1000, 1300 and 1900 ms, the one at 1300 is dropped (gap 300) and the one at 1900
            // passes (gap 600).
            val nowTime: Long = SystemClock.uptimeMillis()
            val timeGap = nowTime - thisView.lastClickTime
            thisView.lastClickTime = nowTime

            if (timeGap > 500L) {
                thisView.delegate?.mapCameraModeViewDidUpdateMapMode()
            }
        }
    }

    // delegate
    var delegate: KNComponentMapCameraModeViewDelegate? = null

    // view
    private val binding = MapCameraModeBinding.inflate(LayoutInflater.from(context), this)

    // property
    private var lastClickTime: Long = 0
    private val modeObserver = object : ValueObserver<MapViewCameraMode> {
        override fun onChanged(value: MapViewCameraMode) {
            updateCameraModeIcon(value)
        }
    }

    override fun setComponentValue() = Unit

    override fun setViewState() = layoutSubViews()

    override fun setStatusBarHeight() = Unit

    override fun setDarkMode() {
        binding.mapCameraModeBtn.run {
            setBackgroundResource(
                if (NaviState.running)
                    R.drawable.drawable_button_with_shadow_n
                else
                    R.drawable.drawable_button_with_shadow
            )
        }
        updateCameraModeIcon(NaviState.cameraMode.value)
    }

    override fun initialize() {
        binding.mapCameraModeBtn.setOnClickListener { view ->
            onCameraButtonClick(this, view)
        }
        checkVisibility()

        // Sets the icon from the current value before adding the observer, so the button is
        // correct without waiting for a change.
        NaviState.cameraMode.apply {
            updateCameraModeIcon(value)
        }.addObserver(modeObserver)

        ViewCompat.setAccessibilityDelegate(binding.root, MapModeDelegate())
    }

    override fun layoutSubViews() {
        // state 변경에 따른 위치 변경의 간편한 적용을 위해 별도의 ConstraintSet 을 만들어 적용한다
        checkVisibility()
        // Cloning the layout resource brings back the constraints it defines and replaces any
        // changed earlier. Child 0 must be a ConstraintLayout, or the cast throws.
        val constraintSet = ConstraintSet().apply {
            clone(context, R.layout.view_map_camera_mode)
        }
        constraintSet.applyTo(getChildAt(DEFAULT_INDEX) as ConstraintLayout)
    }

    override fun checkVisibility() {
        // The button is visible only in the drive and safety touch states; every other state hides
        // it with GONE.
        visibility = when (NaviState.viewState) {
            KNNaviViewState.DriveTouch, KNNaviViewState.SafetyTouch -> VISIBLE
            else -> GONE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        NaviState.cameraMode.removeObserver(modeObserver)
    }

    /**
     * Top mode shows the 2D icon and any other mode the 3D one. NaviState.running picks the other
     * set of drawables, matching the background chosen in setDarkMode.
     */
    private fun updateCameraModeIcon(cameraMode: MapViewCameraMode) {
        if (NaviState.running) {
            binding.mapCameraModeBtn.setImageResource(
                if (cameraMode == MapViewCameraMode.Top) R.drawable.ic_drive_2_d_n else R.drawable.ic_drive_3_d_n
            )
        } else {
            binding.mapCameraModeBtn.setImageResource(
                if (cameraMode == MapViewCameraMode.Top) R.drawable.ic_drive_2_d else R.drawable.ic_drive_3_d
            )
        }
    }
}
