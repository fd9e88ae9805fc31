/*
 * A speed readout for the navigation screen. It shows dashBoardSpeed when NaviState.muted is set
 * and the matched GPS speed otherwise, clamped at zero. The text is dimmed when the GPS data is
 * not valid, and colors follow NaviState.running. Both setters call updateSpeedText, which runs a
 * visibility pass first. The view appears only in DriveNormal, DriveHighwayMode or SafetyNormal,
 * and only with GPS data present.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.SpeedDescriptionDelegate
import com.brisavik.knsdk.binding.SpeedBinding
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNNaviViewState

class KNComponentSpeedView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : KNComponentView(context, attributeSet, defStyle) {
    // speed
    var dashBoardSpeed: Int = 0
        set(aDashBoardSpeed) {
            // Every assignment sets the shared muted flag, even with an unchanged value, so from
            // then on updateSpeedText shows this value instead of the GPS speed.
            NaviState.muted = true
            if (field != aDashBoardSpeed) {
                field = aDashBoardSpeed
                updateSpeedText()
            }
        }

    /**
     * Changes are detected with equals. Null hides the view and leaves the last text in place.
     */
    internal var gpsMatched: KNGPSData? = null
        set(aGpsMatched) {
            if (field != aGpsMatched) {
                field = aGpsMatched
                updateSpeedText()
            }
        }

    // binding
    internal val binding: SpeedBinding

    override fun initialize() {
        // visibility
        checkVisibility()

        // enable accessibility
        ViewCompat.setAccessibilityDelegate(
            binding.getRoot(),
            SpeedDescriptionDelegate(this)
        )
    }

    override fun setComponentValue() {
    }

    override fun layoutSubViews() {
        setStatusBarHeight()
        checkVisibility()
    }

    override fun setViewState() {
        setStatusBarHeight()
        checkVisibility()
    }

    /**
     * gpsMatched must be non-null even in the allowed states; any other state hides the view.
     */
    override fun checkVisibility() {
        val visible: Int

        when (NaviState.viewState) {
            KNNaviViewState.DriveNormal, KNNaviViewState.DriveHighwayMode, KNNaviViewState.SafetyNormal -> visible =
                if (gpsMatched != null) VISIBLE else GONE

            else -> visible = GONE
        }

        setVisibility(visible)
    }

    override fun setDarkMode() {
        updateSpeedText()
    }

    /**
     * Padding goes on the first child, the root that init inflates. The status bar height is
     * skipped only while tracking outside SafetyNormal.
     */
    override fun setStatusBarHeight() {
        val isTracking = NaviState.tracking
        if (isTracking && NaviState.viewState !== KNNaviViewState.SafetyNormal) {
            getChildAt(0).setPadding(0, 0, 0, 0)
        } else {
            getChildAt(0).setPadding(0, NaviState.statusBarHeight, 0, 0)
        }
    }

    /**
     * Runs checkVisibility first. With no GPS data, the method stops after hiding the view.
     * Example: with muted set and dashBoardSpeed -3, the meter shows "0".
     */
    fun updateSpeedText() {
        checkVisibility()

        if (gpsMatched != null) {
            // setText
            binding.speedMeter.setText(
                if (NaviState.muted) Math.max(dashBoardSpeed, 0)
                    .toString() else Math.max(gpsMatched!!.speed, 0).toString()
            )
            // The stroke contrasts with the fill: black when running, white otherwise.
            binding.speedMeter.setStrokeColor(if (NaviState.running) R.color.black else R.color.white)
            // Valid data gets full-contrast text; invalid data gets a gray, but the number is
            // still shown.
            if (gpsMatched!!.valid) {
                // on (enabled)
                binding.speedMeter.setTextColor(
                    ContextCompat.getColor(
                        binding.speedMeter.getContext(),
                        if (NaviState.running) R.color.white else R.color.black
                    )
                )
            } else {
                // off (enabled deactivated)
                binding.speedMeter.setTextColor(
                    ContextCompat.getColor(
                        binding.speedMeter.getContext(),
                        if (NaviState.running) R.color.gray_400 else R.color.gray_600
                    )
                )
            }
        }
    }

    /**
     * Inflates into this view, so getChildAt(0) in setStatusBarHeight finds the inflated layout.
     */
    init {
        // initialize binding
        binding = SpeedBinding.inflate(LayoutInflater.from(context), this)
    }
}
