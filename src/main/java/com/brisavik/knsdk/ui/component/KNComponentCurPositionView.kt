/*
 * Shows a current-position button only in the DriveTouch, DriveFullRoute, DriveSection and
 * SafetyTouch view states, and passes taps to the delegate. Visibility is worked out again from
 * NaviState.viewState on initialize, layout and view-state changes.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.ViewCompat
import com.brisavik.knsdk.accessibility.RoleButtonAccessibilityDelegate
import com.brisavik.knsdk.binding.KNComponentCurPositionViewBinding
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNNaviViewState

class KNComponentCurPositionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KNComponentView(context, attrs, defStyleAttr) {

    /**
     * Uptime in milliseconds of the last tap. It starts at 0, so the first tap passes the check as
     * soon as the device has been up for more than 800 ms.
     */
    private var lastClickTime: Long = 0
    private val binding: KNComponentCurPositionViewBinding = KNComponentCurPositionViewBinding.inflate(LayoutInflater.from(context), this)

    override fun checkVisibility() {
        val visibility = when (NaviState.viewState) {
            KNNaviViewState.DriveTouch, KNNaviViewState.DriveFullRoute, KNNaviViewState.DriveSection, KNNaviViewState.SafetyTouch -> View.VISIBLE
            else -> View.GONE
        }
        setVisibility(visibility)
    }

    override fun initialize() {
        binding.curPositionBtn.setOnClickListener {
            if (SystemClock.elapsedRealtime() - lastClickTime > 800) {
                delegate?.curPositionViewToCurLocation()
            }
            // This is updated on every tap, including ignored ones, so taps under 800 ms apart
            // keep being dropped. For example, taps at 1000, 1500 and 2000 call the delegate only
            // at 1000.
            lastClickTime = SystemClock.elapsedRealtime()
        }
        checkVisibility()
        
        ViewCompat.setAccessibilityDelegate(binding.root, RoleButtonAccessibilityDelegate())
    }

    override fun layoutSubViews() {
        checkVisibility()
    }

    override fun setStatusBarHeight() {
    }

    override fun setViewState() {
        checkVisibility()
    }

    override fun setComponentValue() {

    }

    override fun setDarkMode() {
    }

    var delegate: KNComponentCurPositionViewDelegate? = null
}
