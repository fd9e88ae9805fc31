/*
 * Displays the hi-pass toll lane strip in drive mode and keeps its position in step with other
 * guidance panels. Assigning hipassInfo rebuilds the lane view's code list and re-checks
 * visibility. initialize subscribes to three NaviState visibility flags, and onDetachedFromWindow
 * unsubscribes them. Each flag change, and each view-state change, runs layoutSubViews, which
 * recomputes visibility and then the view's margin inside its ConstraintLayout parent.
 */
package com.brisavik.knsdk.ui.drive

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.HipassInfoBinding
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNHipassInfo
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.state.ValueObserver
import com.brisavik.knsdk.ui.component.KNComponentView
import com.brisavik.knsdk.ui.view.KNNaviViewState

class KNDriveHipassInfoView : KNComponentView {

    val binding = HipassInfoBinding.inflate(LayoutInflater.from(context), this)

    var hipassInfo: KNHipassInfo? = null
        set(value) {
            // An equal assignment is ignored, so a repeated value neither re-runs the visibility
            // check nor rebuilds the lane list; a null value only hides the view and leaves the
            // previous lane codes in place.
            if (field != value) {
                field = value
                checkVisibility()

                hipassInfo?.gateInfo?.let { gateInfo ->
                    binding.laneCodeView.also {
                        // The list is cleared and the index reset before refilling, so no entries
                        // from the previous gate info remain.
                        it.laneCodes.clear()
                        it.currentIndex = 0
                        it.laneCodes.addAll(
                            // Non-zero gates become their 1-based position; a run of zeros collapses to a single 0
                            synchronized(gateInfo) {
                                // The gate list's monitor is held during the scan, so any other
                                // code synchronized on the same list cannot change it midway.
                                val list = arrayListOf<Int>()
                                var previous: Number? = null
                                for ((index, element) in gateInfo.withIndex()) {
                                    // Example: gate values [0, 0, 7, 0, 9] give [0, 3, 0, 5]; the
                                    // second 0 is skipped because previous is already 0.
                                    if (element != 0 || element == 0 && element != previous) {
                                        list.add(if (element == 0) 0 else index + 1)
                                    }
                                    previous = element
                                }
                                list
                            }
                        )
                        it.updateLayout()
                        // postInvalidate queues the redraw through the view's message loop after
                        // the layout update.
                        it.postInvalidate()
                    }
                }
            }
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context, attrs, defStyleAttr
    )

    override fun checkVisibility() {
        // The view is visible only in DriveNormal or DriveHighwayMode with a non-null hipassInfo,
        // and the result is published to NaviState.guideVisible.
        visibility = when (NaviState.viewState) {
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveHighwayMode -> {
                if (hipassInfo != null) View.VISIBLE
                else View.GONE
            }
            else -> {
                View.GONE
            }
        }
        NaviState.guideVisible.value = visibility == View.VISIBLE
    }

    /**
     * Each of the three observers ignores its Boolean and simply re-runs layoutSubViews, which
     * reads the current flag values itself.
     */
    private val laneObserver = ValueObserver<Boolean> { aIsVisible ->
        layoutSubViews()
    }
    private val gateObserver = ValueObserver<Boolean> { aIsVisible ->
        layoutSubViews()
    }
    private val toggleObserver = ValueObserver<Boolean> { aIsVisible ->
        layoutSubViews()
    }

    /**
     * These registrations are undone in onDetachedFromWindow, so each initialize call must be
     * paired with a detach.
     */
    override fun initialize() {
        NaviState.compassVisible.addObserver(laneObserver)
        NaviState.routeVisible.addObserver(gateObserver)
        NaviState.alertVisible.addObserver(toggleObserver)
        checkVisibility()
    }

    override fun layoutSubViews() {
        checkVisibility()

        val set = ConstraintSet()
        // The parent must be a ConstraintLayout or the cast throws; cloning its constraints means
        // applyTo changes only this view's margin.
        set.clone(parent as ConstraintLayout)

        // The offset is non-zero only in DriveNormal while not tracking, and routeVisible wins
        // over compassVisible: route plus alert gives size_138, route alone gives size_224,
        // compass only gives size_160, and anything else gives 0.
        val top = if (NaviState.viewState == KNNaviViewState.DriveNormal && !NaviState.tracking) {
            if (NaviState.routeVisible.value) {
                resources.getDimension(
                    if (NaviState.alertVisible.value) {
                        R.dimen.size_138
                    } else {
                        R.dimen.size_224
                    }
                ).toInt()
            } else if (NaviState.compassVisible.value) {
                resources.getDimension(R.dimen.size_160).toInt()
            } else {
                0
            }
        } else {
            0
        }
        // The computed offset is applied as the END margin of this view's id.
        set.setMargin(id, ConstraintSet.END, top)
        set.applyTo(parent as ConstraintLayout)
    }

    override fun setStatusBarHeight() {

    }

    override fun setComponentValue() {

    }

    override fun setViewState() {
        layoutSubViews()
    }

    override fun setDarkMode() {

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        NaviState.compassVisible.removeObserver(laneObserver)
        NaviState.routeVisible.removeObserver(gateObserver)
        NaviState.alertVisible.removeObserver(toggleObserver)
    }

}
