/*
 * Shows a navigation bottom bar that switches between a safety layout and a drive layout, where
 * the drive layout shows remaining distance, remaining time or arrival time, and a rotating goal
 * line. While the view is active, setComponentValue re-runs itself once a second through
 * messageHandler. Each run reverse-geocodes the current location, reads the remaining values from
 * curTrip and refreshes the reroute button. Separately, settingTimer runs a three-second
 * background timer that steps the private state field, and every assignment to state posts
 * updateGoalText to the main thread. setViewState picks the layout and starts or stops that timer,
 * and layoutSubViews then re-applies template constraints while keeping the visibilities chosen at
 * runtime.
 */
package com.brisavik.knsdk.ui.component

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.BottomViewAccessibilityDelegate
import com.brisavik.knsdk.accessibility.BottomViewEtaAccessibilityDelegate
import com.brisavik.knsdk.accessibility.BottomViewSummaryAccessibilityDelegate
import com.brisavik.knsdk.accessibility.SimpleButtonRoleAccessibilityDelegate
import com.brisavik.knsdk.binding.BottomViewBinding
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.common.gps.createDefault
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.trip.kntrip.KNTrip
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.ui.utils.getAddressWithReverseGeocodeResult
import com.brisavik.knsdk.ui.utils.getArrivalTime
import com.brisavik.knsdk.ui.utils.getRemainDist
import com.brisavik.knsdk.ui.utils.getRemainTime
import com.brisavik.knsdk.ui.view.KNNaviViewState
import java.util.Timer
import java.util.TimerTask

/**
 * Bottom bar component whose content depends on NaviState: its viewState picks safety or drive
 * layout, running picks the dark palette and the "_n" icons, and paused picks the simulation icons
 * and actions.
 */
@SuppressLint("SetTextI18n")
class KNComponentBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : KNComponentView(context, attrs, defStyle) {

    var delegate: KNComponentBottomViewDelegate? = null
    internal var curTrip: KNTrip? = null
    private var hasIndoorRoute: Boolean = false
    /**
     * Setting the indoor route also sets hasIndoorRoute and refreshes the reroute button and the
     * distance layouts at once, so callers need not call updateRerouteButton themselves.
     */
    @SuppressLint("SetTextI18n")
    internal var indoorRoute: KNRoute? = null
        set(value) {
            field = value
            hasIndoorRoute = value != null
            updateRerouteButton() // 인도 경로 설정 후, 리라우팅 버튼 업데이트
        }
    // 0: need estimation, 1: reverse geocode, 2: road name, 3: bus usable
    private var state = 0
        set(value) {
            field = value
            Handler(Looper.getMainLooper()).post {
                updateGoalText()
            }
        }
    /**
     * Decides whether a simulated drive repeats; onRepeatClick flips it while NaviState.paused is
     * set, and it picks between the repeat and repeat-once icons.
     */
    var alwaysRepeat = true // true: 반복주행, false: 1회주행
    /**
     * True while the bar shows arrival time and false while it shows remaining duration; only
     * setArrival writes it.
     */
    internal var arrival = true
    /**
     * Last address from reverse geocoding. Once set it is never empty, because an empty result
     * stores a placeholder text, so the timer can move from state 0 to 1 even when no real address
     * was found.
     */
    private var address: String? = null
    private var stateTimer: Timer? = null
    private var stateTimerTask: TimerTask? = null
    /**
     * Text for rotation state 3; the timer only moves to state 3 while this is non-empty.
     */
    internal var busUsableTxt: String? = null

    /**
     * Attaches the inflated layout to this view; layoutSubViews and setDarkMode reach its root
     * through getChildAt(0).
     */
    internal val binding: BottomViewBinding = BottomViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Taken once at construction and only used by initialize for the first address lookup; later
     * lookups use curLocation.
     */
    private val recentGpsData: KNGPSData = KNSDK.sharedGpsManager()?.recentGpsData ?: createDefault()

    init {
        // listener is created but never attached
        View.OnClickListener { onRerouteClick(it) }
    }

    /**
     * Runs on the main looper, so each delayed message re-enters setComponentValue on the UI
     * thread and keeps the one-second refresh loop going.
     */
    private val messageHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            setComponentValue()
        }
    }

    /**
     * With cancel true it stops and clears both the timer and its task so that a later call can
     * build new ones, since a cancelled java.util.Timer cannot be scheduled again. With cancel
     * false it only builds a timer when none exists, so repeated calls do not stack tasks.
     */
    private fun settingTimer(cancel: Boolean) {
        if (cancel) {
            stateTimerTask?.cancel()
            stateTimerTask = null
            stateTimer?.cancel()
            stateTimer = null
            return
        }
        if (stateTimer == null) {
            stateTimer = Timer("stateChangeTimer")
            stateTimerTask = object: TimerTask() {
                override fun run() {
                    // Each tick moves one step through the rotation 0 goal name, 1 address, 2 road
                    // name, 3 bus text, and skips any step whose data is empty.
                    when (this@KNComponentBottomView.state) {
                        0 -> {  //need estimation
                            // Example: with an address, road name "R" and no bus text, ticks at 3
                            // s, 6 s, 9 s and 12 s give states 1, 2, 0, 1. With no address and no
                            // road name the state stays 0.
                            if (address.isNullOrEmpty()) {
                                if (curLocation?.roadName.isNullOrEmpty()) this@KNComponentBottomView.state = 0
                                else this@KNComponentBottomView.state = 2
                            } else {
                                this@KNComponentBottomView.state = 1
                            }
                        }
                        1 -> {   //estimation -> reverse geocode
                            if (curLocation?.roadName.isNullOrEmpty()) this@KNComponentBottomView.state = 0
                            else this@KNComponentBottomView.state = 2
                        }
                        2 -> {    //road name
                            if (!busUsableTxt.isNullOrEmpty()) this@KNComponentBottomView.state = 3
                            else this@KNComponentBottomView.state = 0
                        }
                        else -> {    //bus usable
                            this@KNComponentBottomView.state = 0
                        }
                    }
                }
            }.also {
                // The first tick comes 3000 ms after scheduling and later ticks follow every 3000
                // ms, all on the timer's own thread.
                stateTimer?.schedule(it, 3000L, 3000L)
            }
        }
    }

    fun updateIcon() {
        binding.stateIcon.visibility = View.VISIBLE
        // The "_n" drawables are the variants used while NaviState.running, which is also when
        // setDarkMode applies the dark palette.
        val resId = when (state) {
            0 -> { //need estimation
                if (NaviState.running) R.drawable.ic_drive_now_destination_n
                else R.drawable.ic_drive_now_destination
            }
            1 -> { //reverse geocode
                if (NaviState.running) R.drawable.ic_drive_now_me_n
                else R.drawable.ic_drive_now_me
            }
            2 -> { //road name
                if (NaviState.running) R.drawable.ic_drive_now_road_n
                else R.drawable.ic_drive_now_road
            }
            3 -> { //bus usable
                // The bus state has no icon, so the icon view is hidden and resource id 0 is
                // passed.
                binding.stateIcon.visibility = View.GONE
                0
            }
            else -> {
                if (NaviState.running) R.drawable.ic_drive_now_destination_n
                else R.drawable.ic_drive_now_destination
            }
        }
        binding.stateIcon.setImageResource(resId)
    }

    override fun checkVisibility() {
        var shown = false
        // SafetyNormal always shows the bar; the drive states show it only when both a location
        // and a trip exist; any other view state hides it.
        when (NaviState.viewState) {
            KNNaviViewState.SafetyNormal -> {
                shown = true
            }
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveHighwayMode -> {
                shown = (curLocation != null && curTrip != null)
                // When the bar comes back from GONE, the rotation restarts at the goal name and
                // does not resume at a stale step.
                if (shown && visibility == View.GONE) {
                    state = 0
                }
            }
            else -> {
               //기타 나머지 상태일 때 Remain View 감춤
            }
        }
        visibility = if (shown) View.VISIBLE else View.GONE
    }

    /**
     * Looks up the address for the GPS fix stored at construction. On error the text and address
     * stay as they are; an empty result shows a placeholder.
     */
    override fun initialize() {
        //해당 위치 주소 세팅
        KNSDK.reverseGeocodeWithPos(recentGpsData.pos) { error, _, zipcode, addr2, roadName ->
            if (error == null) {
                getAddressWithReverseGeocodeResult(zipcode, addr2, roadName).let {
                    if (!TextUtils.isEmpty(it)) {
                        binding.addressText.text = it
                        address = it
                    } else {
                        binding.addressText.text = "주소 정보 없음"
                        address = "주소 정보 없음"
                    }
                }
            }
        }
        // 안내종료 동작
        binding.guideEndButton.setOnClickListener { onGuideEndClick(it) }
        // 경로 다시 그리기(안내)
        binding.refreshButton.setOnClickListener { onRepeatClick(it) }
        // 모의주행 종료 또는 메뉴 보기
        binding.menuButton.setOnClickListener { onMenuClick(it) }
        // 도착지 예상시간/남은 시간 형태 변경동작
        binding.arrivalButton.setOnClickListener { onArrivalClick(it) }
        // 남은시간에 대한 도착지 예상시간/남은 시간 형태 변경동작
        binding.remainTimeLayout.setOnClickListener { onArrivalToggleClick(it) }
        // 남은거리에 대한 도착지 예상시간/남은 시간 형태 변경동작
        binding.remainDistLayout.setOnClickListener { onArrivalSwitchClick(it) }

        // Starts in arrival-time mode, and the delegate is told through setArrival. After that the
        // visibility and palette are set for the current NaviState.
        setArrival(true)
        checkVisibility()
        setDarkMode()
    }

    /**
     * Inflates a fresh view_bottom only to read its template constraints. Each template
     * ConstraintSet is applied to the matching live layout, because applyTo also resets child
     * visibility.
     */
    override fun layoutSubViews() {
        checkVisibility()

        val newLayout = LayoutInflater.from(this.context).inflate(R.layout.view_bottom, null) as ConstraintLayout
        ConstraintSet().run {
            newLayout.findViewById<ConstraintLayout>(R.id.bottom_drive_remain_time_constraint_layout).let { clone(it) }
            // The four time views get their current visibilities copied into the set first, so the
            // arrival or duration choice made by setArrival survives the re-layout.
            setVisibility(R.id.bottom_drive_remain_time_ampm, binding.arrivalAmPmText.visibility)
            setVisibility(R.id.bottom_drive_remain_time_arrival_text, binding.arrivalText.visibility)
            setVisibility(R.id.bottom_drive_remain_time_duration_text, binding.durationText.visibility)
            setVisibility(R.id.bottom_drive_remain_time_unit, binding.durationUnitText.visibility)
            applyTo(binding.remainTimeLayout)
        }
        ConstraintSet().run {
            newLayout.findViewById<ConstraintLayout>(R.id.bottom_drive_remain_dist_constraint_layout).let { clone(it) }
            applyTo(binding.remainDistLayout)
        }
        ConstraintSet().run {
            newLayout.findViewById<ConstraintLayout>(R.id.bottom_safety_constraint_layout).let { clone(it) }
            applyTo(binding.safetyLayout)
        }
        ConstraintSet().run {
            newLayout.findViewById<ConstraintLayout>(R.id.bottom_drive_constraint_layout).let { clone(it) }
            applyTo(binding.driveLayout)
        }

        // The root set carries the safety and drive layout visibilities that setViewState chose;
        // it is applied to the first child, which must be a ConstraintLayout.
        ConstraintSet().run {
            clone(newLayout)
            setVisibility(R.id.bottom_safety_constraint_layout, binding.safetyLayout.visibility)
            setVisibility(R.id.bottom_drive_constraint_layout, binding.driveLayout.visibility)
            applyTo(getChildAt(0) as ConstraintLayout)
        }

        setDarkMode()
        // Accessibility delegates are set again on each layout pass.
        ViewCompat.setAccessibilityDelegate(binding.arrivalButton, BottomViewAccessibilityDelegate(this))
        binding.etaView.accessibilityDelegate = BottomViewEtaAccessibilityDelegate(this)
        binding.summaryView.accessibilityDelegate = BottomViewSummaryAccessibilityDelegate(this)
        ViewCompat.setAccessibilityDelegate(binding.guideEndButton, SimpleButtonRoleAccessibilityDelegate())
    }

    override fun setStatusBarHeight() {
    }

    /**
     * Removes the pending refresh message and stops the rotation timer, so nothing from either
     * loop runs after the view leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (messageHandler.hasMessages(2518)) {
            messageHandler.removeMessages(2518)
        }
        settingTimer(true)
    }

    //도착 예정 시간 보기/남은 시간 보기
    fun setArrival(arrival: Boolean) {
        // Arrival mode shows the am/pm label and clock time; duration mode shows the remaining
        // time and its unit. The two pairs are never visible together.
        this.arrival = arrival
        if (arrival) {
            binding.arrivalAmPmText.visibility = View.VISIBLE
            binding.arrivalText.visibility = View.VISIBLE
            binding.durationText.visibility = View.GONE
            binding.durationUnitText.visibility = View.GONE
        } else {
            binding.arrivalAmPmText.visibility = View.GONE
            binding.arrivalText.visibility = View.GONE
            binding.durationText.visibility = View.VISIBLE
            binding.durationUnitText.visibility = View.VISIBLE
        }
        // The delegate is notified on every call, including the initial one from initialize.
        delegate?.bottomViewIsArrival(arrival)
    }

    override fun setComponentValue() {
        // Any pending code 2518 message is removed before a new one is sent at the end, so calling
        // this from outside restarts the one-second loop instead of adding a second one.
        checkVisibility()
        if (messageHandler.hasMessages(2518)) {
            messageHandler.removeMessages(2518)
        }
        // With no current location, no lookup or trip values are updated, but the reroute button
        // is still refreshed and the next tick is still scheduled.
        curLocation?.let {location ->
            KNSDK.reverseGeocodeWithPos(location.pos) { error, _, zipcode, addr2, roadName ->
                if (error == null) {
                    getAddressWithReverseGeocodeResult(zipcode, addr2, roadName).let {
                        if (!TextUtils.isEmpty(it)) {
                            binding.addressText.text = it
                            address = it
                        } else {
                            binding.addressText.text = "주소 정보 없음"
                            address = "주소 정보 없음"
                        }
                    }
                }
            }
            curTrip?.let { trip ->
                val dist = trip.remainDist()
                // getRemainDist returns the number text first and its unit second; the two go into
                // separate views.
                val distPair = getRemainDist(dist)
                binding.distText.text = distPair.first
                binding.distUnitText.text = distPair.second

                //*남은 시간
                val time = trip.remainTime()
                val timeStr = getRemainTime(time)
                binding.durationText.text = timeStr

                //*도착예정시각
                val arrivalTime = getArrivalTime(
                    trip.remainTime(),
                    context.getString(R.string.bottom_am),
                    context.getString(R.string.bottom_pm)
                )
                binding.arrivalAmPmText.text = arrivalTime.first
                binding.arrivalText.text = arrivalTime.second

                // The indoor distance is measured from the current location along indoorRoute; the
                // non-null assertion holds because this block runs inside curLocation?.let.
                if (hasIndoorRoute) {
                    indoorRoute?.let { indoorRoute ->
                        val remainDist = indoorRoute.remainDistFromLocation(curLocation!!);
                        val remainDistPair = getRemainDist(remainDist)
                        binding.routeDistText.text = remainDistPair.first
                        binding.routeDistUnitText.text = remainDistPair.second
                    }
                }
            }
        }
        updateRerouteButton()
        messageHandler.sendEmptyMessageDelayed(2518, 1000)
    }

    /**
     * Icons are updated first so the rotation icon follows the palette. Running selects dark
     * colors and "_n" icons; paused selects the simulation refresh and close icons.
     */
    override fun setDarkMode() {
        updateIcon()
        if (NaviState.running) {
            getChildAt(0).setBackgroundColor(ContextCompat.getColor(context, R.color.blue_gray_950))
            binding.positionIcon.setImageResource(R.drawable.ic_drive_now_me_n)
            binding.addressText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.dividerLeft.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            binding.dividerRight.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            binding.closeIcon.setImageResource(R.drawable.ic_drive_close_n)
            binding.goalText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.arrivalAmPmText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.arrivalText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.durationText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.durationUnitText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.distText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.distUnitText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.separatorE.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            binding.separatorC.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            binding.separatorA.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            binding.separatorD.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            binding.separatorB.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            binding.routeLabel.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.routeDistText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.routeDistUnitText.setTextColor(ContextCompat.getColor(context, R.color.white))
            if (NaviState.paused) {
                val iconId = if (alwaysRepeat) R.drawable.ic_simul_drive_repeat_n else R.drawable.ic_simul_drive_repeat_1_n
                binding.refreshButton.setImageResource(iconId)
                binding.menuButton.setImageResource(R.drawable.ic_simul_drive_close_n)
            } else {
                binding.refreshButton.setImageResource(R.drawable.ic_drive_refresh_n)
                binding.menuButton.setImageResource(R.drawable.ic_drive_menu_n)
            }
        } else {
            getChildAt(0).setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            binding.positionIcon.setImageResource(R.drawable.ic_drive_now_me)
            binding.addressText.setTextColor(ContextCompat.getColor(context, R.color.gray_900))
            binding.dividerLeft.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_250))
            binding.dividerRight.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_250))
            binding.closeIcon.setImageResource(R.drawable.ic_drive_close)

            binding.goalText.setTextColor(ContextCompat.getColor(context, R.color.gray_900))
            binding.arrivalAmPmText.setTextColor(ContextCompat.getColor(context, R.color.gray_900))
            binding.arrivalText.setTextColor(ContextCompat.getColor(context, R.color.gray_900))
            binding.durationText.setTextColor(ContextCompat.getColor(context, R.color.gray_900))
            binding.durationUnitText.setTextColor(ContextCompat.getColor(context, R.color.gray_900))
            binding.distText.setTextColor(ContextCompat.getColor(context, R.color.gray_900))
            binding.distUnitText.setTextColor(ContextCompat.getColor(context, R.color.gray_900))
            binding.separatorE.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_250))
            binding.separatorC.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_250))
            binding.separatorA.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_250))
            binding.separatorD.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_250))
            binding.separatorB.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_250))
            binding.routeLabel.setTextColor(ContextCompat.getColor(context, R.color.gray_900))
            binding.routeDistText.setTextColor(ContextCompat.getColor(context, R.color.gray_900))
            binding.routeDistUnitText.setTextColor(ContextCompat.getColor(context, R.color.gray_900))
            if (NaviState.paused) {
                val iconId = if (alwaysRepeat) R.drawable.ic_simul_drive_repeat else R.drawable.ic_simul_drive_repeat_1
                binding.refreshButton.setImageResource(iconId)
                binding.menuButton.setImageResource(R.drawable.ic_simul_drive_close)
            } else {
                binding.refreshButton.setImageResource(R.drawable.ic_drive_refresh)
                binding.menuButton.setImageResource(R.drawable.ic_drive_menu)
            }
        }
        // Runs last because it overrides the refresh icon and enabled state set above, so the
        // indoor-disabled case wins over the palette icons.
        updateRerouteButton()
    }

    /**
     * Drive states show the drive layout and run the goal-line timer; the safety state and all
     * other states stop the timer. layoutSubViews then carries the layout visibilities into the
     * root constraints.
     */
    override fun setViewState() {
        when (NaviState.viewState) {
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveHighwayMode -> {
                binding.safetyLayout.visibility = View.GONE
                binding.driveLayout.visibility = View.VISIBLE
                settingTimer(false)
            }
            KNNaviViewState.SafetyNormal -> {
                binding.safetyLayout.visibility = View.VISIBLE
                binding.driveLayout.visibility = View.GONE
                settingTimer(true)
            }
            else -> {
                binding.safetyLayout.visibility = View.GONE
                binding.driveLayout.visibility = View.GONE
                settingTimer(true)
            }
        }
        layoutSubViews()
    }

    fun updateRerouteButton() {
        // The refresh button is disabled only when an indoor route is set and the current guidance
        // goal has indoor info. Otherwise, paused shows the repeat toggle and running picks
        // between "_n" and plain icons.
        if (hasIndoorRoute && KNSDK.sharedGuidance()?.trip?.goal?.indoorInfo != null) {
            // 인도 경로 진입한 상태에서 다시그리기 버튼 사용 불가
            binding.refreshButton.setImageResource(R.drawable.ic_drive_refresh_disabled)
            binding.refreshButton.isEnabled = false
        } else if (NaviState.paused) {
            // 모의 주행 중 반복 / 1회 버튼
            binding.refreshButton.setImageResource(when(alwaysRepeat) {
                true -> if (!NaviState.running) R.drawable.ic_simul_drive_repeat else R.drawable.ic_simul_drive_repeat_n
                false -> if (!NaviState.running) R.drawable.ic_simul_drive_repeat_1 else R.drawable.ic_simul_drive_repeat_1_n
            })
            binding.refreshButton.isEnabled = true
        } else {
            // 일반 주행 중 다시그리기 버튼
            binding.refreshButton.setImageResource(if (NaviState.running) R.drawable.ic_drive_refresh_n else R.drawable.ic_drive_refresh)
            binding.refreshButton.isEnabled = true
        }
        // Indoor distance replaces both remaining distance and remaining time only when both
        // conditions hold; an indoor route without indoor goal info keeps the normal layout.
        if (hasIndoorRoute) {
            if (KNSDK.sharedGuidance()?.trip?.goal?.indoorInfo != null) {
                // 실내 정보가 존재하면 실내 남은 거리 표시
                binding.remainDistLayout.visibility = View.GONE // 남은 거리 감춤
                binding.remainTimeLayout.visibility = View.GONE // 남은 시간 감춤
                binding.indoorLayout.visibility = View.VISIBLE
            } else {
                // 실내 정보가 없으면 기존 남은 거리 표시
                binding.remainDistLayout.visibility = View.VISIBLE // 남은 거리 표시
                binding.remainTimeLayout.visibility = View.VISIBLE // 남은 시간 표시
                binding.indoorLayout.visibility = View.GONE // 실내 남은 거리 감춤
            }
        } else {
            // 기존 남은 거리 표시
            binding.remainDistLayout.visibility = View.VISIBLE // 남은 거리 표시
            binding.remainTimeLayout.visibility = View.VISIBLE // 남은 시간 표시
            binding.indoorLayout.visibility = View.GONE // 실내 남은 거리 감춤
        }
        // Unless NaviState.tracking is set, the goal layout's left edge is attached to the indoor
        // or the normal distance layout. This choice follows hasIndoorRoute alone, not the
        // indoor-info check above.
        if (!NaviState.tracking) {
            ConstraintSet().run {
                findViewById<ConstraintLayout>(R.id.bottom_drive_constraint_layout).let { clone(it) }
                if (hasIndoorRoute) {
                    connect(R.id.bottom_drive_goal_layout, ConstraintSet.LEFT,
                        R.id.bottom_drive_indoor_remain_dist_constraint_layout, ConstraintSet.RIGHT
                    )
                } else {
                    connect(R.id.bottom_drive_goal_layout, ConstraintSet.LEFT,
                        R.id.bottom_drive_remain_dist_constraint_layout, ConstraintSet.RIGHT)
                }
                applyTo(binding.driveLayout)
            }
        }
    }

    /**
     * The icon is updated even when the text cannot be, because the early return below only guards
     * the goal text.
     */
    private fun updateGoalText() {
        updateIcon()
        // The non-null assertions in the branches below depend on this guard.
        if (curLocation == null || curTrip == null) return
        binding.goalText.text = when (state) {
            0 -> { //need estimation
                curTrip!!.goal.name
            }
            1 -> { //reverse geocode
                address
            }
            2 -> { //road name
                curLocation!!.roadName
            }
            3 -> {
                busUsableTxt
            }
            else -> {
                curTrip!!.goal.name
            }
        }
    }

    private fun onGuideEndClick(view: View) {
        delegate?.bottomViewGuideEnded()
    }

    /**
     * While paused the button toggles repeat mode and swaps its icon to match the palette;
     * otherwise it asks the delegate to reroute. It does not fire while updateRerouteButton keeps
     * the button disabled.
     */
    private fun onRepeatClick(view: View) {
        if (NaviState.paused) {
            alwaysRepeat = !alwaysRepeat
            binding.refreshButton.setImageResource(when (alwaysRepeat) {
                true -> if (NaviState.running) R.drawable.ic_simul_drive_repeat_n else R.drawable.ic_simul_drive_repeat
                false -> if (NaviState.running) R.drawable.ic_simul_drive_repeat_1_n else R.drawable.ic_simul_drive_repeat_1
            })
        } else {
            delegate?.bottomViewGuideReroute()
        }
    }
    /**
     * All three arrival-related targets flip the same flag, so tapping any of them toggles between
     * arrival time and remaining duration.
     */
    private fun onArrivalClick(view: View) {
        setArrival(!arrival)
    }
    private fun onArrivalToggleClick(view: View) {
        setArrival(!arrival)
    }
    private fun onArrivalSwitchClick(view: View) {
        setArrival(!arrival)
    }
    private fun onRerouteClick(view: View) {
        if (NaviState.paused) {
            alwaysRepeat = !alwaysRepeat
            binding.refreshButton.setImageResource(when (alwaysRepeat) {
                true -> if (NaviState.running) R.drawable.ic_simul_drive_repeat_n else R.drawable.ic_simul_drive_repeat
                false -> if (NaviState.running) R.drawable.ic_simul_drive_repeat_1_n else R.drawable.ic_simul_drive_repeat_1
            })
        } else {
            delegate?.bottomViewGuideReroute()
        }
    }
    /**
     * While paused the menu button closes the simulated drive; otherwise it opens the menu through
     * the delegate.
     */
    private fun onMenuClick(view: View) {
        if (NaviState.paused) {
            delegate?.bottomViewSimulGuideClose()
        } else {
            delegate?.bottomViewOnMenu()
        }
    }
}
