/*
 * A bottom confirmation panel for ending simulated driving. A background tap, the cancel button
 * and the end button all close it, and only the end button also asks the delegate to stop the
 * simulation. Showing and hiding both go through setShow, which stores the flag, resets the hide
 * timer (arming it again only when showing) and posts animateVisibility to the main looper.
 * animateVisibility plays the show animation only when the flag is set and the view state is
 * DriveNormal or DriveHighwayMode. Every other combination gets the hide animation, while
 * layoutSubViews and setDarkMode read NaviState to size and color the panel.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.CloseViewHideAnimation
import com.brisavik.knsdk.accessibility.CloseViewShowAnimation
import com.brisavik.knsdk.binding.SimulCloseBinding
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNHideTimerView
import com.brisavik.knsdk.ui.view.KNNaviViewState
import java.util.Timer
import java.util.TimerTask

/**
 * Implements KNHideTimerView so that the shared HideTimerUtil can schedule and cancel an automatic
 * hide on this view, which ends in hideAction.
 */
class KNComponentSimulDriveCloseView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : KNComponentView(context, attributeSet, defStyle), KNHideTimerView {
    // delegate
    internal var delegate: KNComponentSimulDriveCloseViewDelegate? = null

    /**
     * Holds the timer for KNHideTimerView; HideTimerUtil receives this view whenever it schedules
     * or cancels.
     */
    override var timer: Timer? = null

    /**
     * Holds the pending task for KNHideTimerView, alongside timer.
     */
    override var timerTask: TimerTask? = null

    //private
    private var show = false

    //binding
    @JvmField
    val binding: SimulCloseBinding = SimulCloseBinding.inflate(LayoutInflater.from(context), this)

    // hideTimer
    private val hideTimerInterval: Long = 10000.toLong()

    /**
     * Returns hideTimerInterval, 10000, as it is, with no unit conversion here.
     */
    override val hideDelaySeconds: Long
        get() = hideTimerInterval

    /**
     * Wires every close path and runs a first visibility pass; no listener opens the panel, so
     * showing it depends on an outside call to setShow(true).
     */
    override fun initialize() {
        // layout
        binding.viewSimulTxt.setKNTextViewTypeFace(5)

        // consume touches on the menu layer
        binding.viewSimulMainLayer.setOnTouchListener { v: View?, event: MotionEvent? -> true }

        // click
        binding.viewSimulGuideEndCancel.setOnClickListener { v: View? ->
            // 메뉴 닫기
            setShow(false)
        }
        // Closes the panel before notifying, so the panel starts hiding even when no delegate is
        // set.
        binding.viewSimulGuideEnd.setOnClickListener { v: View? ->
            // 메뉴 닫기
            setShow(false)

            // 모의주행 종료
            if (delegate != null) {
                // The only path in this view that ends the simulation; the cancel button and
                // background tap only close the panel.
                delegate!!.simulDriveClose()
            }
        }

        // initialize hide / show layer
        checkVisibility()

        // close on background tap
        binding.viewSimulBg.setOnClickListener(OnClickListener { v: View? ->
            // 메뉴 닫기
            setShow(false)

            // 타이머 초기화
            KNHideTimerView.HideTimerUtil.cancelHideTimer(this)

            // animation
            val anim: Animation =
                AnimationUtils.loadAnimation(getContext(), R.anim.kn_bottom_menu_hide)
            // This hide animation starts at once on the layer. If show was true, setShow(false)
            // has also posted animateVisibility, which later starts another hide animation; if
            // show was already false, setShow returned early and this is the only animation.
            binding.viewSimulMainLayer.startAnimation(anim)
            anim.setAnimationListener(CloseViewHideAnimation(this@KNComponentSimulDriveCloseView))
        })

        // dark mode
        setDarkMode()
    }

    override fun setComponentValue() {
    }

    /**
     * The height is size_154 in both modes; only the width and the start anchor change with
     * tracking.
     */
    override fun layoutSubViews() {
        // initialize hide / show layer
        checkVisibility()

        // margin
        val mlp =
            binding.viewSimulMainLayer.getLayoutParams() as ConstraintLayout.LayoutParams

        // size
        val isTracking = NaviState.tracking
        // While tracking, the panel spans the parent, pinned at start, end and bottom.
        if (isTracking) {
            mlp.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            mlp.height = getContext().getResources()
                .getDimension(R.dimen.size_154).toInt()
            // layoutDirection
            mlp.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        } else {
            // Otherwise the width is fixed at size_360 and startToStart is cleared, so the panel
            // hugs the parent's end and bottom edges.
            mlp.width = getContext().getResources().getDimension(R.dimen.size_360).toInt()
            mlp.height = getContext().getResources()
                .getDimension(R.dimen.size_154).toInt()
            // layoutDirection
            mlp.startToStart = ConstraintLayout.LayoutParams.UNSET
        }
        mlp.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        mlp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID

        // set value
        binding.viewSimulMainLayer.setLayoutParams(mlp)
    }

    override fun setStatusBarHeight() {
    }

    /**
     * Only re-runs layout and the visibility pass; colors are not reapplied here, so a change in
     * NaviState.running needs its own setDarkMode call.
     */
    override fun setViewState() {
        // layoutSubViews
        layoutSubViews()
    }

    /**
     * NaviState.running true selects the dark drawables and white text. Only the main layer, the
     * text and the cancel button are restyled; the end button keeps its layout styling.
     */
    override fun setDarkMode() {
        if (NaviState.running) {
            binding.viewSimulMainLayer.setBackgroundResource(R.drawable.kn_menu_layout_round_rect_dark)
            binding.viewSimulTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.white))
            binding.viewSimulGuideEndCancel.setBackgroundResource(R.drawable.kn_menu_button_end_round_rect_cancel_dark)
            binding.viewSimulGuideEndCancel.setTextColor(ContextCompat.getColor(getContext(), R.color.white))
        } else {
            binding.viewSimulMainLayer.setBackgroundResource(R.drawable.kn_menu_layout_round_rect)
            binding.viewSimulTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_gray_900))
            binding.viewSimulGuideEndCancel.setBackgroundResource(R.drawable.kn_menu_button_end_round_rect_cancel)
            binding.viewSimulGuideEndCancel.setTextColor(
                ContextCompat.getColor(
                    getContext(),
                    R.color.blue_gray_900
                )
            )
        }
    }

    /**
     * Posting defers the work to the main thread's queue, so callers on other threads never touch
     * views directly. show and NaviState are read when the message runs, not when it is posted.
     */
    override fun checkVisibility() {
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.post { animateVisibility(this@KNComponentSimulDriveCloseView) }
    }

    /**
     * Setting the current value again returns early, so repeated calls neither restart the timer
     * nor replay an animation.
     */
    fun setShow(value: Boolean) {
        if (show == value)
            return

        show = value
        // Any pending hide is cancelled on every change. A new one is scheduled only when showing,
        // so hiding by hand never leaves a timer that fires later.
        KNHideTimerView.HideTimerUtil.cancelHideTimer(this)

        if (show) {
            KNHideTimerView.HideTimerUtil.scheduleHide(this)
        }

        checkVisibility()
    }

    /**
     * Called when the hide timer fires; it takes the same path as a manual close.
     */
    override fun hideAction() {
        setShow(false)
    }

    /**
     * Starts or stops the timer directly, without changing show or the visibility.
     */
    override fun startHideTimer() {
        KNHideTimerView.HideTimerUtil.scheduleHide(this)
    }

    override fun stopHideTimer() {
        KNHideTimerView.HideTimerUtil.cancelHideTimer(this)
    }

    /**
     * Cancels the timer so that a pending hide does not fire after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        KNHideTimerView.HideTimerUtil.cancelHideTimer(this)
    }

    companion object {
        /**
         * Static so that the posted runnable takes the view explicitly. Example: show true in
         * DriveNormal plays kn_bottom_menu_show; show true in any other state still plays
         * kn_bottom_menu_hide.
         */
        fun animateVisibility(v: KNComponentSimulDriveCloseView) {
            if (NaviState.viewState === KNNaviViewState.DriveNormal || NaviState.viewState === KNNaviViewState.DriveHighwayMode) {
                if (v.show) {
                    // show
                    val anim: Animation =
                        AnimationUtils.loadAnimation(v.getContext(), R.anim.kn_bottom_menu_show)
                    v.binding.viewSimulMainLayer.startAnimation(anim)
                    anim.setAnimationListener(CloseViewShowAnimation(v))
                    // VISIBLE is set when showing, but this method never sets another visibility
                    // on the hide paths, which only start the animation and attach
                    // CloseViewHideAnimation.
                    v.setVisibility(View.VISIBLE)
                } else {
                    // hide
                    val anim: Animation =
                        AnimationUtils.loadAnimation(v.getContext(), R.anim.kn_bottom_menu_hide)
                    v.binding.viewSimulMainLayer.startAnimation(anim)
                    anim.setAnimationListener(CloseViewHideAnimation(v))
                }
            } else {
                // Outside the two drive states, the panel gets the hide animation whatever show
                // holds. show itself is left unchanged, so a later visibility pass in a drive
                // state can show it again.
                val anim: Animation =
                    AnimationUtils.loadAnimation(v.getContext(), R.anim.kn_bottom_menu_hide)
                v.binding.viewSimulMainLayer.startAnimation(anim)
                anim.setAnimationListener(CloseViewHideAnimation(v))
            }
        }
    }
}
