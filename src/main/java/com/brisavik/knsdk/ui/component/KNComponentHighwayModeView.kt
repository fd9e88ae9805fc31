/*
 * Shows a highway-mode button while driving in normal view and asks the delegate to switch view
 * modes as conditions change. Setting citsData, direction or safety, or a change in the guide or
 * caution flags, recomputes whether highway mode should close. That result is cached in
 * closeHighwayMode, and checkVisibility runs only when it flips. The three NaviState observers are
 * added in initialize and removed in onDetachedFromWindow.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.view.ViewCompat
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.ButtonInfoAccessibilityDelegate
import com.brisavik.knsdk.binding.HighwayModeBinding
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNDirection
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafety
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyType
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.state.ValueObserver
import com.brisavik.knsdk.ui.view.KNNaviViewState

class KNComponentHighwayModeView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : KNComponentView(context, attributeSet, defStyle) {
    private val binding = HighwayModeBinding
        .inflate(LayoutInflater.from(context), this)

    var delegate: KNComponentHighwayModeViewDelegate? = null

    /**
     * Each of the three setters ignores a value equal to the current one, so repeating the same
     * object does not recompute the close decision.
     */
    var citsData: KNCits? = null
        set(value) {
            if (field != value) {
                field = value
                setComponentValue()
            }
        }
    var direction: KNDirection? = null
        set(value) {
            if (field != value) {
                field = value
                setComponentValue()
            }
        }
    var safety: KNSafety? = null
        set(value) {
            if (field != value) {
                field = value
                setComponentValue()
            }
        }

    /**
     * Computed at construction while citsData, direction and safety are still null, so only the
     * guide and caution flags can make it true here.
     */
    private var closeHighwayMode: Boolean = shouldCloseHighwayMode()

    /**
     * Compass changes only re-run checkVisibility, leaving the cached decision as it is.
     */
    private val visibilityObserver = object : ValueObserver<Boolean> {
        override fun onChanged(value: Boolean) {
            checkVisibility()
        }
    }
    private val closeFlagObserver = object : ValueObserver<Boolean> {
        override fun onChanged(value: Boolean) {
            updateClosehighWayMode(shouldCloseHighwayMode())
        }
    }
    private val tunnelFlagObserver = object : ValueObserver<Boolean> {
        override fun onChanged(value: Boolean) {
            updateClosehighWayMode(shouldCloseHighwayMode())
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // These removals pair with the adds in initialize; without them the shared NaviState flags
        // would keep calling into a detached view.
        NaviState.compassVisible.removeObserver(visibilityObserver)
        NaviState.guideVisible.removeObserver(closeFlagObserver)
        NaviState.cautionVisible.removeObserver(tunnelFlagObserver)
    }

    override fun setComponentValue() {
        updateClosehighWayMode(shouldCloseHighwayMode())
    }

    /**
     * The guard makes checkVisibility run only on a real flip; for example, a safety update that
     * leaves the result false causes no visibility change and no delegate call.
     */
    private fun updateClosehighWayMode(value: Boolean) {
        if (closeHighwayMode != value) {
            closeHighwayMode = value
            checkVisibility()
        }
    }

    override fun setDarkMode() {
        binding.highwayModeBtn.apply {
            // The icon choice depends on NaviState.running: the _n resources are used while
            // running and the plain ones otherwise.
            if (NaviState.running) {
                setImageResource(R.drawable.ic_drive_highway_n)
                setBackgroundResource(R.drawable.drawable_button_with_shadow_n)
            } else {
                setImageResource(R.drawable.ic_drive_highway)
                setBackgroundResource(R.drawable.drawable_button_with_shadow)
            }
        }
    }

    override fun layoutSubViews() {
        checkVisibility()
    }

    override fun initialize() {
        binding.highwayModeBtn.setOnClickListener { onHighwayButtonClick() }
        NaviState.compassVisible.addObserver(visibilityObserver)
        NaviState.guideVisible.addObserver(closeFlagObserver)
        NaviState.cautionVisible.addObserver(tunnelFlagObserver)
        checkVisibility()
        setDarkMode()
        ViewCompat.setAccessibilityDelegate(binding.root, ButtonInfoAccessibilityDelegate())
    }

    override fun setStatusBarHeight() {
    }

    override fun setViewState() {
        checkVisibility()
    }

    private fun onHighwayButtonClick() {
        // Setting locationVisible makes any later checkVisibility in DriveNormal with the button
        // visible request DriveHighwayMode again on its own.
        NaviState.locationVisible.value = true
        delegate?.highwayModeViewReqChangeViewMode(KNNaviViewState.DriveHighwayMode)
    }

    override fun checkVisibility() {
        // In DriveNormal the button shows only when compassVisible is true and the cached decision
        // is false. In DriveHighwayMode it is always hidden, and a true decision requests
        // DriveNormal. Every other state hides it.
        when (NaviState.viewState) {
            KNNaviViewState.DriveNormal -> {
                if (NaviState.compassVisible.value && !closeHighwayMode) {
                    visibility = VISIBLE
                    // When locationVisible is already true, becoming eligible for the button
                    // switches straight to highway mode instead of waiting for a click.
                    if (NaviState.locationVisible.value) {
                        delegate?.highwayModeViewReqChangeViewMode(KNNaviViewState.DriveHighwayMode)
                    }
                } else {
                    visibility = GONE
                }
            }
            KNNaviViewState.DriveHighwayMode -> {
                visibility = GONE
                if (closeHighwayMode) {
                    delegate?.highwayModeViewReqChangeViewMode(KNNaviViewState.DriveNormal)
                }
            }
            else -> {
                visibility = GONE
            }
        }
    }

    // True when highway mode should be left: a nearby turn, camera, section or C-ITS event.
    fun shouldCloseHighwayMode(): Boolean {
        // Because synchronized is inline, each return true exits shouldCloseHighwayMode directly;
        // the final false is returned only when no rule matched.
        return synchronized(this) {
            if (NaviState.guideVisible.value || NaviState.cautionVisible.value) {
                return true
            }
            // Without a current location, the direction, safety and C-ITS rules are all skipped,
            // even when those fields are set.
            if (curLocation != null) {
                direction?.let {
                    // Closes when the direction point is at most 2099 away by distToLocation; for
                    // example, 2099 closes and 2100 does not.
                    if (curLocation!!.distToLocation(it.location) <= 2099) {
                        return true
                    }
                }
                safety?.let {
                    // Camera safeties close within 1099 except the four listed codes, which never
                    // close. Any Section safety closes at any distance, and other types never
                    // close.
                    when (it.safetyType()) {
                        KNSafetyType.KNSafetyType_Camera -> {
                            when (it.code) {
                                KNSafetyCode.KNSafetyCode_TrafficCollectionCamera,
                                KNSafetyCode.KNSafetyCode_ParkingViolationCamera,
                                KNSafetyCode.KNSafetyCode_LaneAndSpeedViolationCamera,
                                KNSafetyCode.KNSafetyCode_DrivingLaneViolationCamera -> {
                                }
                                else -> {
                                    if (curLocation!!.distToLocation(it.location) <= 1099) {
                                        return true
                                    }
                                }
                            }
                        }
                        KNSafetyType.KNSafetyType_Section -> return true
                        else -> {
                        }
                    }
                }
                // Any non-null citsData closes highway mode, with no distance check.
                citsData?.let {
                    return true
                }
            }
            false
        }
    }

    companion object {
        const val DEFAULT_MODE : Int = 0
    }
}
