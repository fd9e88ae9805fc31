/*
 * A control bar for simulated driving. The next and previous buttons forward the current location,
 * the speed label cycles through three rates and reports 60, 120 or 240, and the play/pause layer
 * flips simulStatus and reports it. The seek view feeds touch state and progress through
 * NaviViewCallback, and progress reaches the delegate as an inverted fraction. Visibility is
 * changed by a pass posted to the main looper, and only while NaviState.paused is set, when the
 * bar shows just in DriveTouch.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.SimulMenuBinding
import com.brisavik.knsdk.ui.events.NaviViewCallback
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.helper.StatusBarUtils
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNNaviViewState

class KNComponentSimulDriveView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : KNComponentView(context, attributeSet, defStyle), NaviViewCallback {
    // delegate
    internal var delegate: KNComponentSimulDriveViewDelegate? = null

    /**
     * Set from outside and forwarded unchanged, possibly null, by the next and previous buttons.
     */
    var location: KNLocation? = null

    // views
    val binding: SimulMenuBinding

    // touch
    var touching = false
        /**
         * Mirrors the seek view's latest touch state, as received by duringTouch.
         */
        protected set

    // simul
    protected var simulStatus: KNSimulStatus = KNSimulStatus.KN_SIMUL_START

    override fun initialize() {
        // seekview
        binding.seekView.delegate = this

        // next
        binding.nextButton.setKNTextViewTypeFace(5)
        // Without a delegate, the next and previous taps do nothing.
        binding.nextButton.setOnClickListener(OnClickListener { v: View? ->
            if (delegate != null) {
                delegate!!.simulDriveNext(location)
            }
        })

        // prev
        binding.prevButton.setKNTextViewTypeFace(5)
        binding.prevButton.setOnClickListener(OnClickListener { v: View? ->
            if (delegate != null) {
                delegate!!.simulDrivePrev(location)
            }
        })

        // speed
        binding.speedView.setText("1X")
        binding.speedView.setKNTextViewTypeFace(5)
        // The label text is the cycle's state. Example: "2X" becomes "4X" and reports 240; any
        // text other than "1X" or "2X" falls back to "1X" and reports 60.
        binding.speedView.setOnClickListener(OnClickListener { v: View? ->
            var speed: Int = 60
            if (binding.speedView.getText() == "1X") {
                binding.speedView.setText("2X")
                speed = 120
            } else if (binding.speedView.getText() == "2X") {
                binding.speedView.setText("4X")
                speed = 240
            } else {
                binding.speedView.setText("1X")
                speed = 60
            }

            if (delegate != null) {
                delegate!!.simulDriveSpeed(speed)
            }
        })

        // play
        binding.buttonToggle.setImageResource(R.drawable.ic_simul_drive_pause)
        // Each tap flips between START and PAUSE, swaps the icon and reports the new state. The
        // local state changes even when no delegate is set.
        binding.buttonLayer.setOnClickListener { v: View? ->
            if (simulStatus === KNSimulStatus.KN_SIMUL_START) {
                simulStatus = KNSimulStatus.KN_SIMUL_PAUSE
                binding.buttonToggle.setImageResource(R.drawable.ic_simul_drive_play)
            } else {
                simulStatus = KNSimulStatus.KN_SIMUL_START
                binding.buttonToggle.setImageResource(R.drawable.ic_simul_drive_pause)
            }

            if (delegate != null) {
                delegate!!.simulDriveState(simulStatus)
            }
        }

        // visibility
        checkVisibility()
    }

    override fun setComponentValue() {
    }

    /**
     * While tracking, the top margin is size_12 alone; otherwise the status bar height is added.
     * For example, a 63-pixel bar and a 36-pixel margin give 99.
     */
    override fun layoutSubViews() {
        // margin
        val margin = getContext().getResources()
            .getDimension(R.dimen.size_12).toInt()
        val lpMainLayer =
            binding.mainLayer.getLayoutParams() as ConstraintLayout.LayoutParams
        val isTracking = NaviState.tracking
        if (isTracking) {
            lpMainLayer.topMargin = margin
        } else {
            lpMainLayer.topMargin = StatusBarUtils.getStatusBarHeight(this) + margin
        }
        binding.mainLayer.setLayoutParams(lpMainLayer)

        // checkvisibility
        checkVisibility()
    }

    override fun setViewState() {
        layoutSubViews()
    }

    /**
     * Posting keeps the visibility change on the main thread and reads NaviState when the message
     * runs.
     */
    override fun checkVisibility() {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post { updateVisibility(this@KNComponentSimulDriveView) }
    }

    override fun setDarkMode() {
    }

    override fun setStatusBarHeight() {
    }

    /**
     * Records the touch state before passing it on, so touching is current when the delegate runs.
     */
    override fun duringTouch(touch: Boolean) {
        touching = touch
        if (delegate != null) {
            delegate!!.duringTouch(touch)
        }
    }

    /**
     * Maps progress p to 1 - p/100. For example, 0 gives 1.0, 25 gives 0.75 and 100 gives 0.0.
     */
    override fun onEvent(progress: Int) {
        if (delegate != null) {
            delegate!!.simulSelectSeeker(1 - progress * 0.01f)
        }
    }

    /**
     * Puts the seek position back at 0 each time the bar is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        binding.seekView.setProgress(0)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Inflates the layout into this view, which makes binding available to the methods above.
     */
    init {
        // initialize binding
        binding = SimulMenuBinding.inflate(LayoutInflater.from(context), this)
    }

    companion object {
        /**
         * When not paused, the method does nothing and the current visibility stays as it was.
         */
        fun updateVisibility(v: KNComponentSimulDriveView) {
            val isPaused = NaviState.paused
            if (isPaused) {
                val visible: Int
                when (NaviState.viewState) {
                    KNNaviViewState.DriveTouch -> visible = View.VISIBLE
                    else -> visible = View.GONE
                }

                v.setVisibility(visible)
            }
        }
    }
}
