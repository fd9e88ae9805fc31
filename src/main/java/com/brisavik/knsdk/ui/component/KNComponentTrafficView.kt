/*
 * Toggle button for a traffic mode stored in NaviState.tiltEnabled, with the button's selected
 * state and trafficModeImage mirroring it. The view shows only in SafetyNormal, DriveFullRoute and
 * DriveSection, and in some of these it pads its first child below the status bar. It turns the
 * mode off when the view state moves anywhere outside a fixed set of states.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.ViewCompat
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.PlayButtonDelegate
import com.brisavik.knsdk.binding.TrafficBinding
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNNaviViewState

internal class KNComponentTrafficView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KNComponentView(context, attrs, defStyleAttr) {

    private val binding = TrafficBinding.inflate(LayoutInflater.from(context), this)

    override fun initialize() {
        binding.trafficButton.setOnClickListener {
            // Ignore clicks that follow the previous one within 800 ms
            if (SystemClock.elapsedRealtime() - lastClickTime > 800) {
                setTrafficMode(!binding.trafficButton.isSelected)
            }
            lastClickTime = SystemClock.elapsedRealtime()
        }

        checkVisibility()
        setDarkMode()

        ViewCompat.setAccessibilityDelegate(binding.trafficButtonLayout, PlayButtonDelegate())
    }

    override fun setViewState() {
        val state = NaviState.viewState

        // Traffic mode survives these states, and any other state turns it off. SafetyTouch and
        // DriveTouch keep the mode even though checkVisibility hides the view in them.
        when (state) {
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.SafetyTouch,
            KNNaviViewState.DriveTouch,
            KNNaviViewState.DriveFullRoute,
            KNNaviViewState.DriveSection -> {

            }
            else -> {
                setTrafficMode(false)
            }
        }

        setStatusBarHeight()
        checkVisibility()
    }

    override fun layoutSubViews() {
        setStatusBarHeight()
        checkVisibility()
    }

    /**
     * Top padding equals the status bar height in SafetyNormal, and in DriveFullRoute or
     * DriveSection only while not tracking. Every other case sets 0, which clears padding left
     * from an earlier state.
     */
    override fun setStatusBarHeight() {
        val state = NaviState.viewState
        var height = 0

        if (state == KNNaviViewState.SafetyNormal) {
            height = NaviState.statusBarHeight
        } else if (state == KNNaviViewState.DriveFullRoute && !NaviState.tracking) {
            height = NaviState.statusBarHeight
        } else if (NaviState.viewState == KNNaviViewState.DriveSection && !NaviState.tracking) {
            height = NaviState.statusBarHeight
        }

        getChildAt(0).setPadding(0, height, 0, 0)
    }

    override fun setDarkMode() {
        if (NaviState.running) {
            binding.trafficButton.setBackgroundResource(R.drawable.drawable_button_with_shadow_n)
            binding.trafficButton.setImageResource(R.drawable.ic_near_traffic_white)
        } else {
            binding.trafficButton.setBackgroundResource(R.drawable.drawable_button_with_shadow)
            binding.trafficButton.setImageResource(R.drawable.selector_traffic_ic)
        }
    }

    /**
     * Writes the shared tiltEnabled value, then the image and selection, so the isSelected value
     * read by the click listener stays in step with the mode.
     */
    fun setTrafficMode(value: Boolean) {
        NaviState.tiltEnabled.value = value

        binding.trafficModeImage.visibility = if (value) View.VISIBLE else View.GONE
        binding.trafficButton.isSelected = value
    }

    override fun checkVisibility() {
        val viewState = NaviState.viewState

        this.visibility = when (viewState) {
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.DriveFullRoute,
            KNNaviViewState.DriveSection -> View.VISIBLE
            else -> View.GONE
        }
    }

    override fun setComponentValue() {}

    private var lastClickTime: Long = 0
}
