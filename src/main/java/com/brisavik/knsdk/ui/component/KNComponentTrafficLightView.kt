/*
 * Overlay that shows a traffic signal's lamps and a countdown. setCits stores a signal, reduces
 * its spats to one straight and one left-turn state, and from them picks the visible lamps, the
 * text color and the time to count; it then schedules a repeating TrafficLightCountdownTask on a
 * Timer. checkVisibility decides whether the whole view shows, based on the view state,
 * curLocation and the signal. layoutSubViews places the view by rewriting its margins in the
 * parent ConstraintLayout. initialize must run to register the NaviState observers, and
 * onDetachedFromWindow removes them and stops the timer.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.TrafficLightCountdownTask
import com.brisavik.knsdk.binding.TrafficLightBinding
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCitsTrafSignalSpatState
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCitsTrafSignalSpatType
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_TrafSignal
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.state.ValueObserver
import com.brisavik.knsdk.ui.view.KNNaviViewState
import java.util.Timer

internal class KNComponentTrafficLightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KNComponentView(context, attrs, defStyleAttr) {

    internal val binding = TrafficLightBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Whole seconds taken from the chosen remaining time in setCits, or 0 when no positive time
     * was found. It is internal, so other code in the module can reach it, while this class sets
     * it only in setCits.
     */
    internal var remainSeconds = 0
    /**
     * java.util.Timer runs its tasks on its own background thread, and once cancelled it cannot
     * schedule again, so setCits replaces it when needed.
     */
    private var timer = Timer("KNComponentTrafficLightViewTimer")
    /**
     * Timer has no public way to report that it was cancelled, so this flag records it in
     * onDetachedFromWindow and tells setCits to build a new Timer.
     */
    private var timerCancelled = false
    /**
     * Holds the task scheduled by the latest setCits that had a positive time. setCits cancels it
     * before handling each new signal and builds a new task each time, since a cancelled or
     * already scheduled TimerTask cannot be scheduled again.
     */
    private var blinkTask: TrafficLightCountdownTask? = null
    /**
     * Registers both observers so that changes to compass or route visibility re-run
     * layoutSubViews. Call it once per attach, since onDetachedFromWindow removes each observer
     * only once.
     */
    override fun initialize() {
        NaviState.compassVisible.addObserver(modeObserver)
        NaviState.routeVisible.addObserver(stateObserver)

        checkVisibility()
    }

    override fun layoutSubViews() {
        val params = ConstraintSet()
        // Copies the constraints of every child of the parent, so the cast requires the parent to
        // be a ConstraintLayout. applyTo below writes all of them back, with only this view's
        // margins changed.
        params.clone(this.parent as ConstraintLayout)

        val state = NaviState.viewState

        // Top margin is size_5, plus statusBarHeight only in DriveNormal or DriveHighwayMode while not
        // tracking. For example, statusBarHeight 60 and size_5 of 12.5 px give 72 after toInt.
        params.setMargin(this.id,
            ConstraintSet.TOP,
            (if (state == KNNaviViewState.DriveNormal || state == KNNaviViewState.DriveHighwayMode) {
                if (NaviState.tracking) {
                    resources.getDimension(R.dimen.size_5)
                } else {
                    NaviState.statusBarHeight + resources.getDimension(R.dimen.size_5)
                }
            } else {
                resources.getDimension(R.dimen.size_5)
            }).toInt()
        )

        // When not tracking in DriveNormal or DriveHighwayMode, a visible route takes priority
        // over the compass. With both visible the margin is size_229, with the compass alone
        // size_165, and with neither size_5.
        params.setMargin(this.id,
            ConstraintSet.END,
            (if (state == KNNaviViewState.DriveNormal || state == KNNaviViewState.DriveHighwayMode) {
                if (NaviState.tracking) {
                    resources.getDimension(R.dimen.size_5)
                } else if (NaviState.routeVisible.value) {
                    resources.getDimension(R.dimen.size_229)
                } else if (NaviState.compassVisible.value) {
                    resources.getDimension(R.dimen.size_165)
                } else {
                    resources.getDimension(R.dimen.size_5)
                }
            } else {
                resources.getDimension(R.dimen.size_5)
            }).toInt()
        )

        params.applyTo(this.parent as ConstraintLayout)

        // Rechecks visibility after each relayout, so layouts triggered by the observers also
        // update it.
        checkVisibility()
    }

    /**
     * Both observers ignore the new value and simply relayout, because layoutSubViews reads
     * compassVisible and routeVisible itself.
     */
    private val modeObserver: ValueObserver<Boolean> = object : ValueObserver<Boolean> {
        override fun onChanged(value: Boolean) {
            layoutSubViews()
        }
    }

    private val stateObserver: ValueObserver<Boolean> = object : ValueObserver<Boolean> {
        override fun onChanged(value: Boolean) {
            layoutSubViews()
        }
    }

    override fun setComponentValue() {
        checkVisibility()
    }

    override fun setViewState() {
        layoutSubViews()
    }

    /**
     * The view shows only in DriveNormal or DriveHighwayMode, with a known curLocation and a
     * signal that has at least one spat, within 300 as measured by distToLocation. For example,
     * 250 gives VISIBLE and 301 gives GONE, and every other case is GONE.
     */
    override fun checkVisibility() {
        val naviViewState = NaviState.viewState

        this.visibility = when (naviViewState) {
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveHighwayMode -> {
                if (curLocation != null && getCits() != null && !getCits()!!.spats.isNullOrEmpty()) {
                    if (curLocation!!.distToLocation(getCits()!!.location) <= 300) {
                        VISIBLE
                    } else {
                        GONE
                    }
                } else {
                    GONE
                }
            }
            else -> {
                GONE
            }
        }
    }

    /**
     * Unregisters the observers and stops the countdown. The flag lets a later setCits on a
     * reattached view get a fresh Timer instead of scheduling on a cancelled one.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        NaviState.compassVisible.removeObserver(modeObserver)
        NaviState.routeVisible.removeObserver(stateObserver)

        blinkTask?.cancel()
        timer.cancel()
        timerCancelled = true
    }

    override fun setStatusBarHeight() {}
    override fun setDarkMode() {}

    fun getCits(): KNCits_TrafSignal? {
        return trafSignal
    }

    /**
     * Stores the signal and refreshes visibility first, then cancels any running countdown. A null
     * signal, or one with no spats, returns here and leaves the lamps, the text and remainSeconds
     * as the previous call set them.
     */
    fun setCits(value: KNCits_TrafSignal?) {
        trafSignal = value

        checkVisibility()

        if (blinkTask != null) {
            blinkTask!!.cancel()
        }

        if (trafSignal == null || trafSignal!!.spats.isNullOrEmpty()) {
            return
        }

        // null means the signal has no spat for that direction
        var st: KNCitsTrafSignalSpatState? = null
        var lt: KNCitsTrafSignalSpatState? = null
        var straightTime = 0
        var leftTime = 0
        // For each direction the last recognised spat wins. Flashing states fold into their steady
        // color, and any state other than the six listed leaves the direction unchanged.
        for (spat in trafSignal!!.spats!!) {
            if (spat.type == KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Straight) {
                if (spat.state == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red || spat.state == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_FlashingRed) {
                    st = KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red
                    straightTime = spat.remainTime
                } else if (spat.state == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow || spat.state == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_FlashingYellow) {
                    st = KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow
                    straightTime = spat.remainTime
                } else if (spat.state == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green || spat.state == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_FlashingGreen) {
                    st = KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green
                    straightTime = spat.remainTime
                }
            } else if (spat.type == KNCitsTrafSignalSpatType.KNCitsTrafSignalSpatType_Left) {
                if (spat.state == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red || spat.state == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_FlashingRed) {
                    lt = KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red
                    leftTime = spat.remainTime
                } else if (spat.state == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow || spat.state == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_FlashingYellow) {
                    lt = KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow
                    leftTime = spat.remainTime
                } else if (spat.state == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green || spat.state == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_FlashingGreen) {
                    lt = KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green
                    leftTime = spat.remainTime
                }
            }
        }

        // The countdown follows the left-turn time unless a branch below picks the straight one
        var time = leftTime
        // Starting color, kept when the chosen direction has no recognised state.
        var color = ContextCompat.getColor(context!!, R.color.color_0edc4b)
        // With no left spat, only straight lamps show and the straight time is counted. When
        // neither direction was recognised, all lamps hide, the color stays the starting one and
        // time is 0, so no countdown runs.
        if (lt == null) {
            binding.trafficLightRed.visibility = if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red) VISIBLE else GONE
            binding.trafficLightYellow.visibility = if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow) VISIBLE else GONE
            binding.trafficLightLeft.visibility = GONE
            binding.trafficLightStraight.visibility = if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green) VISIBLE else GONE

            color = when (st) {
                KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red -> ContextCompat.getColor(context!!, R.color.color_f52830)
                KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow -> ContextCompat.getColor(context!!, R.color.color_fae100)
                KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green -> ContextCompat.getColor(context!!, R.color.color_0edc4b)
                else -> color
            }
            time = straightTime
        } else if (st == null) {
            binding.trafficLightRed.visibility = if (lt == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red) VISIBLE else GONE
            binding.trafficLightYellow.visibility = if (lt == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow) VISIBLE else GONE
            binding.trafficLightLeft.visibility = if (lt == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green) VISIBLE else GONE
            binding.trafficLightStraight.visibility = GONE

            color = when (lt) {
                KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red -> ContextCompat.getColor(context!!, R.color.color_f52830)
                KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow -> ContextCompat.getColor(context!!, R.color.color_fae100)
                KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green -> ContextCompat.getColor(context!!, R.color.color_0edc4b)
                else -> color
            }
        } else {
            // With both directions known, red shows for a straight red, yellow shows for either
            // yellow, and each arrow shows for its own green. The count follows the straight time,
            // except when straight is red and left is yellow or green; then the left time and left
            // color are used. For example, straight red 30000 and left green 12500 show the red
            // lamp and left arrow in green and count 12500.
            binding.trafficLightRed.visibility = if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red) VISIBLE else GONE
            binding.trafficLightYellow.visibility = if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow || lt == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow) VISIBLE else GONE
            binding.trafficLightLeft.visibility = if (lt == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green) VISIBLE else GONE
            binding.trafficLightStraight.visibility = if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green) VISIBLE else GONE

            if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red && lt == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red) {
                color = ContextCompat.getColor(context!!, R.color.color_f52830)
                time = straightTime
            } else if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red && lt == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow) {
                color = ContextCompat.getColor(context!!, R.color.color_fae100)
            } else if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Red && lt == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green) {
                color = ContextCompat.getColor(context!!, R.color.color_0edc4b)
            } else if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow && lt != KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow) {
                color = ContextCompat.getColor(context!!, R.color.color_fae100)
                time = straightTime
            } else if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow && lt == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Yellow) {
                color = ContextCompat.getColor(context!!, R.color.color_fae100)
                time = straightTime
            } else if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green && lt != KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green) {
                color = ContextCompat.getColor(context!!, R.color.color_0edc4b)
                time = straightTime
            } else if (st == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green && lt == KNCitsTrafSignalSpatState.KNCitsTrafSignalSpatState_Green) {
                color = ContextCompat.getColor(context!!, R.color.color_0edc4b)
                time = straightTime
            } else {
                time = 0
            }
        }

        binding.trafficLightTime.setTextColor(color)

        // Times are treated as milliseconds. For example, 12500 gives remainSeconds 12 and a first
        // run after 500 ms, then one every 1000 ms. A zero or negative time starts no task and
        // sets remainSeconds to 0.
        if (time > 0) {
            remainSeconds = time / 1000
            // The first tick lands on the next whole second of the remaining time
            blinkTask = TrafficLightCountdownTask(this@KNComponentTrafficLightView)
            // Needed after onDetachedFromWindow, because scheduling on a cancelled Timer throws
            // IllegalStateException.
            if (timerCancelled) {
                timer = Timer("KNComponentTrafficLightViewTimer")
                timerCancelled = false
            }
            timer.schedule(blinkTask, (time % 1000).toLong(), 1000)
        } else {
            remainSeconds = 0
        }

        // Counts of 4 seconds or less, including 0, show no text. For example, 4500 ms gives 4 and
        // an empty label, while 5000 gives "5".
        binding.trafficLightTime.text = if (remainSeconds > 4) "" + remainSeconds else ""
    }

    /**
     * Backing field for getCits and setCits; checkVisibility reads it through getCits.
     */
    private var trafSignal: KNCits_TrafSignal? = null
}
