/*
 * Builds the route option sheet from one layout. Six avoid rows toggle bits in avoidOptions, and a
 * RecyclerView of PRIORITIES lets the user pick one priority. Both selections start from the
 * constructor's values and live in this fragment's fields; the row click handlers change them
 * directly. Touches on the list, onResume and onPause drive the hide timer through the
 * KNHideTimerView helpers, and hideAction dismisses the sheet. The confirm and close buttons, the
 * priority listener and the layout listener are separate objects that each receive this dialog.
 */
package com.brisavik.knsdk.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brisavik.knsdk.KNRouteAvoidOption
import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.RouteListBinding
import com.brisavik.knsdk.ui.view.KNHideTimerView
import com.brisavik.knsdk.ui.view.KNTextView
import java.util.Timer
import java.util.TimerTask

/**
 * 다른 경로 선택: the route priorities as a list and the six avoid options as toggles. Confirming a
 * change hands the new avoid bits and priority to onOptionSelected; the sheet hides by itself
 * after hideDelaySeconds without a touch.
 */
internal class RouteOptionSelectDialog(
    internal val initialOptions: Int,
    internal val initialPriority: KNRoutePriority,
    internal val onOptionSelected: ((RouteOptionSelectDialog, Int, KNRoutePriority) -> Unit)?
) : DialogFragment(), KNHideTimerView {

    /**
     * Bit set of avoid options; each row click xors one option's value in or out.
     */
    internal var avoidOptions = initialOptions
    internal var selectedPriority = initialPriority
    /**
     * Set in onCreateView; null before the view exists.
     */
    internal var binding: RouteListBinding? = null

    override val hideDelaySeconds = 5000L
    override var timer: Timer? = null
    override var timerTask: TimerTask? = null

    override fun startHideTimer() = KNHideTimerView.HideTimerUtil.scheduleHide(this)
    override fun stopHideTimer() = KNHideTimerView.HideTimerUtil.cancelHideTimer(this)
    /**
     * Uses the state-loss-tolerant dismiss, so hiding from a timer after onSaveInstanceState does
     * not throw.
     */
    override fun hideAction() = dismissAllowingStateLoss()

    /** Used when the framework recreates the fragment: no change is reported then. */
    constructor() : this(0, KNRoutePriority.KNRoutePriority_Recommand, null)

    /**
     * Suppressed because the list's touch listener never calls performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_route_option, container, false)
        // Rows a to f are matched by index to AVOIDS, so both lists must stay six long and in the
        // same order. requireViewById throws if an id is missing from the layout.
        val rows = listOf(R.id.route_option_row_a, R.id.route_option_row_b, R.id.route_option_row_c,
            R.id.route_option_row_d, R.id.route_option_row_e, R.id.route_option_row_f).map { view.requireViewById<RelativeLayout>(it) }
        // The root view is cast to FrameLayout, so the layout's root must be a FrameLayout.
        val list = RouteListBinding(
            view as android.widget.FrameLayout, view.findViewById(R.id.route_option_scroll),
            rows[0], rows[1], rows[2], rows[3], rows[4], rows[5],
            view.findViewById(R.id.route_option_time), view.findViewById(R.id.route_option_title),
            view.findViewById(R.id.route_option_bottom_layout), view.findViewById(R.id.route_option_list)
        )
        binding = list
        list.titleText.text = "다른 경로"
        list.timeText.text = "경로 옵션"
        AVOIDS.forEachIndexed { i, (option, name) ->
            rows[i].addView(KNTextView(requireContext()).apply { text = name })
            // Kotlin's infix and binds tighter than !=, so this reads as (avoidOptions and value)
            // != 0.
            rows[i].isSelected = avoidOptions and option.value != 0
            rows[i].setOnClickListener {
                // xor flips only this option's bit, so clicking a row twice restores the original
                // bits.
                avoidOptions = avoidOptions xor option.value
                it.isSelected = avoidOptions and option.value != 0
            }
        }
        // The adapter keeps its own copy of the current selectedPriority; later changes to the
        // field do not reach the adapter.
        val adapter = RouteOptionAdapter(PRIORITIES, selectedPriority, RouteOptionChangeListener(this))
        list.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        list.recyclerView.adapter = adapter
        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls and its
        // rows still receive clicks.
        list.recyclerView.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> ResumeHideTimer(this)()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> PauseHideTimer(this)()
            }
            false
        }
        list.recyclerView.layoutManager?.startSmoothScroll(StartSnapScroller(requireContext()).apply {
            // indexOfFirst gives -1 when the priority is not in PRIORITIES; coerceAtLeast(0) then
            // scrolls to the first row instead.
            targetPosition = PRIORITIES.indexOfFirst { it.rOption == selectedPriority }.coerceAtLeast(0)
        })
        // PRIORITIES has five entries, so the flag passed here is false.
        list.bottomLayout.viewTreeObserver.addOnGlobalLayoutListener(LayoutHeightListener(this, PRIORITIES.size <= 1))
        view.requireViewById<View>(R.id.route_option_close).setOnClickListener(CloseClickListener(this))
        view.requireViewById<View>(R.id.route_option_confirm).setOnClickListener(RouteOptionConfirmListener(this))
        return view
    }

    override fun onResume() {
        super.onResume()
        StopHideTimer(this)()
    }

    override fun onPause() {
        // StartHideTimer runs before super.onPause, while the fragment is still in the resumed
        // state.
        StartHideTimer(this)()
        super.onPause()
    }

    /** The priorities, one row each; the selected one shows selected. */
    internal class RouteOptionAdapter(
        private val items: List<RouteOptionPair>,
        private var selected: KNRoutePriority,
        private val listener: PrioritySelectListener
    ) : RecyclerView.Adapter<RouteOptionAdapter.Holder>() {

        interface PrioritySelectListener {
            fun onRouteOptionChanged(routeOption: KNRoutePriority)
        }

        class Holder(val text: KNTextView) : RecyclerView.ViewHolder(text)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(KNTextView(parent.context))

        override fun getItemCount() = items.size

        /**
         * Each bind replaces the row's click listener, so a recycled holder acts on the item now
         * at its position.
         */
        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.text.text = item.rOption_name
            holder.text.isSelected = item.rOption == selected
            holder.text.setOnClickListener {
                selected = item.rOption
                listener.onRouteOptionChanged(item.rOption)
                // Rebinding every row clears the old highlight and sets the new one; with five
                // rows this costs little.
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        /**
         * This order sets both the row order and the index that onCreateView scrolls to.
         */
        private val PRIORITIES = listOf(
            RouteOptionPair(KNRoutePriority.KNRoutePriority_Recommand, "추천 경로"),
            RouteOptionPair(KNRoutePriority.KNRoutePriority_Time, "최소 시간"),
            RouteOptionPair(KNRoutePriority.KNRoutePriority_Distance, "최단 거리"),
            RouteOptionPair(KNRoutePriority.KNRoutePriority_HighWay, "고속도로 우선"),
            RouteOptionPair(KNRoutePriority.KNRoutePriority_WideWay, "큰길 우선")
        )
        /**
         * Index i here styles rows[i] in onCreateView, so this list must keep exactly six entries.
         */
        private val AVOIDS = listOf(
            KNRouteAvoidOption.KNRouteAvoidOption_Fare to "유료도로 회피",
            KNRouteAvoidOption.KNRouteAvoidOption_MotorWay to "자동차전용도로 회피",
            KNRouteAvoidOption.KNRouteAvoidOption_SZone to "어린이보호구역 회피",
            KNRouteAvoidOption.KNRouteAvoidOption_RoadEvent to "돌발 구간 회피",
            KNRouteAvoidOption.KNRouteAvoidOption_Farries to "페리 회피",
            KNRouteAvoidOption.KNRouteAvoidOption_UTurn to "유턴 회피"
        )
    }
}
