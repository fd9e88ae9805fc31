/*
 * A view component that is shown only when NaviState's bookmark flag is true and the navi view
 * state is outside four touch, full-route and section states. initialize inflates the layout, sets
 * the first visibility and subscribes an observer to the bookmark flag. setViewState and
 * layoutSubViews re-run the same check, and detaching from the window unsubscribes the observer.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.brisavik.knsdk.R
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.state.ValueObserver
import com.brisavik.knsdk.ui.view.KNNaviViewState

/**
 * This class creates element about speed warning
 */
class KNComponentOverSpeedView: KNComponentView {
    constructor(context: Context): this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun initialize() {
        val inflater = LayoutInflater.from(context)
        // The layout is inflated with attachToRoot false, so inflate returns its root, and that
        // root is then added as a child by hand.
        inflater.inflate(R.layout.view_over_speed, this, false).also { addView(it) }.apply {
            this as ConstraintLayout

            checkVisibility()
            NaviState.bookmarkVisible.observe(visibilityObserver)
        }
    }

    override fun setComponentValue() {

    }

    override fun setViewState() {
        checkVisibility()
    }

    override fun setDarkMode() {

    }
    override fun setStatusBarHeight() {

    }

    override fun layoutSubViews() {
        checkVisibility()
    }

    override fun checkVisibility() {
        val invisibleViewState = listOf(
            KNNaviViewState.DriveTouch,
            KNNaviViewState.DriveFullRoute,
            KNNaviViewState.DriveSection,
            KNNaviViewState.SafetyTouch
        )

        val isInvisibleCase = invisibleViewState.contains(NaviState.viewState)
        // A listed view state wins first; otherwise the bookmark flag alone decides. For example,
        // DriveNormal with the flag false gives GONE, and with the flag true gives VISIBLE.
        visibility = if (isInvisibleCase) GONE else if (NaviState.bookmarkVisible.value.not()) GONE else VISIBLE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removing the observer here stops NaviState from calling back into a view that is no
        // longer attached.
        NaviState.bookmarkVisible.removeObserver(visibilityObserver)
    }

    // Re-checks visibility on the main thread whenever the observed value changes.
    private val visibilityObserver = object : ValueObserver<Boolean> {
        override fun onChanged(value: Boolean) {
            scheduleVisibilityCheck(value)
        }

        private fun scheduleVisibilityCheck(value: Boolean) {
            // Posting to the main looper runs the check on the UI thread, whatever thread delivers
            // the change. The delivered value is ignored because checkVisibility reads NaviState
            // again.
            val handler = Handler(Looper.getMainLooper())
            handler.post { refreshVisibility() }
        }

        private fun refreshVisibility() {
            checkVisibility()
        }
    }
}
