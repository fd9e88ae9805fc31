/*
 * Shows a drive summary for a trip (distance, elapsed time, toll cost and a randomly picked image)
 * and closes itself after a 20-second countdown or when the user closes it. onCreateView inflates
 * the layout and builds the binding by hand, throwing if a required child is missing. The show
 * listener then fills the views, wires the click handlers and starts a TickingCountDownTimer whose
 * ticks drive the circular progress and the seconds text. resetCountDownTimer is shared by the
 * timeout, both close handlers, onDestroy and the show handler. The binding is cleared in
 * onDestroyView, so the tick callback reaches it only through safe calls.
 */
package com.brisavik.knsdk.dialog

import android.content.DialogInterface
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.DriveResultBinding
import com.brisavik.knsdk.ui.events.DebouncedClickListener
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.ui.utils.KNCountDownTimerWrapper
import com.brisavik.knsdk.ui.utils.TickingCountDownTimer
import com.brisavik.knsdk.ui.utils.getKNCostStr
import com.brisavik.knsdk.ui.utils.getKNTimeStrWithSecond
import com.brisavik.knsdk.ui.utils.getRemainDist
import com.brisavik.knsdk.ui.view.KNCircleProgress
import com.brisavik.knsdk.ui.view.KNTextView

/**
 * trip may be null, as it is when the no-argument constructor is used; the views then keep their
 * inflated content.
 */
class DriveResultDialog(
    private val trip: KNTrip?
) : DialogFragment() {

    // 다이얼로그 자동 종료 시간(ms)
    private val timeoutMillis = 20_000L

    /**
     * The callbacks are fixed here, but the timer object is created in onDialogShown and stored in
     * the wrapper.
     */
    private val countDownTimer = KNCountDownTimerWrapper().apply {
        // tick is scaled against timeoutMillis. For example, 12_345 gives progress 61 (61.7
        // truncated) and text "13", because integer division plus one rounds up to whole seconds.
        // The text is written only when it changes.
        onTick = { tick ->
            val percent = (tick.toFloat() / timeoutMillis * 100).toInt()
            binding?.progress?.progress = percent

            val remainingTimeText = (tick / 1000 + 1).toString()
            val prevTimeText = binding?.countText?.text

            if (prevTimeText != remainingTimeText) binding?.countText?.text = remainingTimeText
        }
        // Unlike onCloseClicked, this timeout path does not invoke onDismiss.
        onFinish = {
            resetCountDownTimer()
            dismissAllowingStateLoss()
        }
        onStart = EmptyCallback
    }

    companion object {
        private const val DEFAULT_ID = 0
    }

    /**
     * A stateless no-op used as the timer's onStart callback; as an object it is a single shared
     * instance.
     */
    internal object EmptyCallback : () -> Unit {
        override fun invoke() {}
    }

    /**
     * Invoked only by onCloseClicked. The close button and the timeout do not call it.
     */
    internal var onDismiss: (() -> Unit)? = null
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null outside the view's lifetime.
     */
    internal var binding: DriveResultBinding? = null
    constructor() : this(null)

    /**
     * Runs from the show listener, so the binding already exists. It does nothing if trip is null.
     */
    private fun updateResultViews() {
        trip?.let { trip ->

            with(trip) {
                // The pair's first and second parts are joined with no separator.
                val distText = getRemainDist(elapsedDist()).run {
                    first.toString() + second
                }
                binding?.distText?.text = distText
                binding?.driveTime?.text = getKNTimeStrWithSecond(
                    elapsedTime()
                )
                binding?.tollFeeTextLabel?.text = "통행료"
                binding?.tollFeeText?.text = getKNCostStr(elapsedCost())
            }

            binding?.textView?.text = "닫기"

            // The range 0..5 is inclusive, so each of the six images can be picked and the else
            // branch is never reached.
            val rand = (0..5).random()
            val img = when (rand) {
                0 -> R.drawable.kn_navi_view_component_driving_result_view_icon_0
                1 -> R.drawable.kn_navi_view_component_driving_result_view_icon_1
                2 -> R.drawable.kn_navi_view_component_driving_result_view_icon_2
                3 -> R.drawable.kn_navi_view_component_driving_result_view_icon_3
                4 -> R.drawable.kn_navi_view_component_driving_result_view_icon_4
                5 -> R.drawable.kn_navi_view_component_driving_result_view_icon_5
                else -> R.drawable.kn_navi_view_component_driving_result_view_icon_0
            }

            binding?.arriveImgView?.setImageResource(img)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // 주행 중/주행 종료 다이얼로그의 닫기 버튼의 버튼 길이 처리
        binding?.closeBottomView?.layoutParams?.let {
            // Uses size_88 while NaviState.tracking is set and size_48 otherwise. If the context
            // is gone, the width stays as it was.
            if (NaviState.tracking) it.width = context?.resources?.getDimension(R.dimen.size_88)?.toInt()?: it.width
            else it.width = context?.resources?.getDimension(R.dimen.size_48)?.toInt()?: it.width

            // Reassigning layoutParams makes the view request a new layout with the changed width.
            binding?.closeBottomView?.layoutParams = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requestFeature must run before the dialog's content is set, which is why it happens
        // here. The transparent background with no dim leaves only the layout visible.
        dialog?.window?.apply {
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawableResource(android.R.color.transparent)
            setDimAmount(0f)
        }

        dialog?.setCanceledOnTouchOutside(false)
        // With the window decor hidden from accessibility, screen readers reach the result layout
        // and close button, which get delegates in onViewCreated.
        dialog?.window?.decorView?.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_NO
        dialog?.setTitle("")
        // Setup that needs the dialog on screen is deferred to onDialogShown.
        dialog?.setOnShowListener {
            onDialogShown(it)
        }

        val view = inflater.inflate(R.layout.dialog_drive_result, container, false)
        // 필수 하위 뷰를 찾지 못하면 해당 뷰의 ID로 예외를 던진다
        var id = R.id.dialog_drive_result_arrive_img_view
        // Each failed lookup leaves this labeled block. Some views are only checked for existence
        // and not kept. Reaching the end returns the root from onCreateView.
        run missing@{
            val arriveImgView = ViewBindings.findChildViewById<ImageView>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_background
            ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_bottom_guideline
            ViewBindings.findChildViewById<Guideline>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_checkin_img_bottom_guide
            ViewBindings.findChildViewById<View>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_close_bottom_view
            val closeBottomView = ViewBindings.findChildViewById<View>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_close_btn
            val closeBtn = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_constraint_layout
            ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_count_text
            val countText = ViewBindings.findChildViewById<KNTextView>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_dist_text
            val distText = ViewBindings.findChildViewById<KNTextView>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_drive_time
            val driveTime = ViewBindings.findChildViewById<KNTextView>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_progress
            val progress = ViewBindings.findChildViewById<KNCircleProgress>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_progress_container
            ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_text_divider
            ViewBindings.findChildViewById<View>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_text_view
            val textView = ViewBindings.findChildViewById<KNTextView>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_toll_fee_text
            val tollFeeText = ViewBindings.findChildViewById<KNTextView>(view, id) ?: return@missing
            id = R.id.dialog_drive_result_toll_fee_text_label
            val tollFeeTextLabel = ViewBindings.findChildViewById<KNTextView>(view, id) ?: return@missing
            id = R.id.dialog_result_layout
            val resultLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, id) ?: return@missing

            // The layout root must be a ConstraintLayout, or this cast throws.
            val root = view as ConstraintLayout
            binding = DriveResultBinding(
                root, arriveImgView, closeBottomView, closeBtn, countText, distText,
                driveTime, progress, textView, tollFeeText, tollFeeTextLabel, resultLayout
            )
            return root
        }
        // Reached only when a lookup failed. For example, a missing progress view leaves id at
        // dialog_drive_result_progress, whose resource name is reported.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroy() {
        // Stops the timer so no tick or finish callback runs after destruction.
        resetCountDownTimer()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped after super so the destroyed view hierarchy is not retained.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Applied after super.onStart, so the full-screen size goes to the dialog's window at this
        // point.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // binding!! holds because onCreateView throws rather than return without a binding. This
        // delegate builds the spoken text from the distance, time and toll views.
        ViewCompat.setAccessibilityDelegate(
                binding!!.resultLayout,
                DriveResultAccessibilityDelegate(this@DriveResultDialog)
        )

        ViewCompat.setAccessibilityDelegate(binding!!.closeBtn, ButtonAccessibilityDelegate())
    }

    private fun bindClickListeners() {
        // The close button goes through DebouncedClickListener with 1000L and closes without
        // calling onDismiss. The bottom view uses onCloseClicked instead.
        binding?.closeBtn?.setOnClickListener (DebouncedClickListener({
            resetCountDownTimer()
            dismissAllowingStateLoss()
        }, 1000L))
        binding?.closeBottomView?.setOnClickListener(::onCloseClicked)
    }

    /**
     * Order matters: views are filled before listeners are bound, and any earlier timer is
     * canceled before a new one replaces it.
     */
    private fun onDialogShown(di: DialogInterface?) {
        // 화면 업데이트
        updateResultViews()

        // 이벤트 리스너 등록
        bindClickListeners()

        // 자동 종료 타이머 재시작
        resetCountDownTimer()
        // The reset above left the state CANCELED, so it is set back to READY before the new timer
        // starts.
        countDownTimer.state = KNCountDownTimerWrapper.State.READY
        val timer = TickingCountDownTimer(timeoutMillis, countDownTimer)
        countDownTimer.timer = timer
        timer.start()

        // Focus is enabled only once the dialog is shown and its content filled.
        binding!!.resultLayout.focusable = View.FOCUSABLE
        binding!!.closeBtn.focusable = View.FOCUSABLE
    }

    private fun onCloseClicked(v: View?) {
        // Any exception from dismissal or from the onDismiss callback is caught and dropped.
        try {
            // 타이머 취소
            resetCountDownTimer()

            dismissAllowingStateLoss()
            onDismiss?.invoke()
        } catch (e: Exception) {

        }
    }

    /**
     * This can run more than once, for example from a close handler and then from onDestroy.
     * onCancel fires only if the previous state was TICKING, so a second call does not fire it
     * again.
     */
    private fun resetCountDownTimer() {
        // 타이머 취소
        countDownTimer.timer?.cancel()
        val prevState = countDownTimer.state
        countDownTimer.state = KNCountDownTimerWrapper.State.CANCELED
        if (prevState == KNCountDownTimerWrapper.State.TICKING) {
            countDownTimer.onCancel?.invoke()
        }
    }
}
