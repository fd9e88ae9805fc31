/*
 * Shows the navigation bottom menu overlay: phone and guide volume seek bars, a dark-mode switch,
 * an end-guide button and a horizontally scrolling row of menu items whose clicks are forwarded to
 * a delegate. The lateinit volume helpers and every listener are set up in initialize, which must
 * run before the view is detached. Visibility comes from the private shown flag together with
 * NaviState.viewState: setShow changes the flag and restarts the hide timer, and checkVisibility
 * animates the panel in or out on the main thread. Size changes and view-state changes go through
 * layoutSubViews, which sizes the panel from NaviState.tracking and then has layoutMenuItems set
 * item visibility and spacing.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityEvent
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.BottomMenuAnimationListener
import com.brisavik.knsdk.accessibility.ButtonClickableAccessibilityDelegate
import com.brisavik.knsdk.accessibility.CustomMenuItemView
import com.brisavik.knsdk.accessibility.DeviceVolumeChangeListener
import com.brisavik.knsdk.accessibility.DriveModeAccessibilityDelegate
import com.brisavik.knsdk.accessibility.GuideVolumeSeekBarListener
import com.brisavik.knsdk.accessibility.VolumeSeekBarListener
import com.brisavik.knsdk.binding.BottomMenuBinding
import com.brisavik.knsdk.helper.StatusBarUtils
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.data.KNCustomBottomMenuItem
import com.brisavik.knsdk.ui.data.KNCustomMenuStyle
import com.brisavik.knsdk.ui.data.KNCustomMenuType
import com.brisavik.knsdk.ui.view.KNHideTimerView
import com.brisavik.knsdk.ui.view.KNNaviViewState
import com.brisavik.knsdk.volume.ContextHolder
import com.brisavik.knsdk.volume.GetDeviceVolumeUseCase
import com.brisavik.knsdk.volume.VolumeChangeObserver

import java.util.Timer
import java.util.TimerTask

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Can be inflated from XML through the JvmOverloads constructors; the hide-timer contract comes
 * from KNHideTimerView, which supplies the timer fields, the delay and hideAction.
 */
class KNComponentBottomMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    KNComponentView(context, attrs, defStyle), KNHideTimerView {

    /**
     * These three helpers are only assigned in initialize, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var getDeviceVolumeUseCase: GetDeviceVolumeUseCase
    internal lateinit var volumeSettingUseCase: ContextHolder
    internal lateinit var trackingDeviceVolumeUseCase: VolumeChangeObserver

    /**
     * When this is null, clicks still update local state such as toggles and visibility, but
     * nobody is notified.
     */
    internal var delegate: KNComponentBottomMenuViewDelegate? = null
    /**
     * Cached by onSizeChanged and zero until the first size change; layoutSubViews compares the
     * height with the status bar, and layoutMenuItems uses the width in tracking mode.
     */
    internal var viewHeight = 0
    internal var viewWidth = 0

    override var timer: Timer? = null
    override var timerTask: TimerTask? = null

    /**
     * The requested visibility, written only by setShow; checkVisibility reads it on a later
     * main-thread pass.
     */
    private var shown = false
    /**
     * Backs isEnabledVolumeSetting. ObservableProperty calls afterChange only on assignment, so
     * the initial true does not touch the layouts; they keep their inflated visibility until the
     * first assignment.
     */
    private var volumeSettingObserver = VolumeSettingObserver(true, this)

    private var isEnabledVolumeSetting:Boolean by volumeSettingObserver
    /**
     * Guide volume kept in a 0..1 range and shown on the seek bar as ×10, so 0.7 gives progress 7.
     */
    internal var sndVolume = 1.0f
    val binding = BottomMenuBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Read only by layoutMenuItems, so a change shows on the cancel-route item at the next layout
     * pass.
     */
    var useGuideCancel = true

    /**
     * 10 × 1,000 = 10,000, given to the hide-timer contract.
     */
    override val hideDelaySeconds = 10 * 1_000L

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        viewHeight = h
        viewWidth = w

        // Re-layout is needed here because both the panel size and the item widths depend on the
        // cached width and height.
        layoutSubViews()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The lateinit read sits outside the try, so it needs initialize to have run; only a
        // failure during the unregister itself is swallowed.
        val trackingUseCase = trackingDeviceVolumeUseCase
        try {
            trackingUseCase.context.contentResolver.unregisterContentObserver(trackingUseCase.volumeObserver)
        } catch (e: Exception) {
            // 해제 실패는 무시한다.
        }
        // Stops the pending hide so it cannot fire against a detached view.
        stopHideTimer()
    }

    internal override fun checkVisibility() {
        // Posting makes this callable from any thread, but the effect runs later, after the caller
        // has returned.
        Handler(Looper.getMainLooper()).post {
            when(NaviState.viewState){

                KNNaviViewState.DriveNormal,
                KNNaviViewState.DriveHighwayMode -> {
                    // Each call made while shown is true and in a driving state replays the show
                    // animation, even if the panel is already visible.
                    if (shown) {
                        layoutMenuItems()
                        AnimationUtils.loadAnimation(context, R.anim.kn_bottom_menu_show)
                            .also { anim ->
                                binding.mainLayer.startAnimation(anim)
                                // The listener is attached after startAnimation has been called;
                                // it receives the callbacks of the running animation.
                                anim.setAnimationListener(BottomMenuAnimationListener(this))
                            }
                        visibility = View.VISIBLE
                    } else {
                        hideWithAnimation()
                    }
                }
                else -> {
                    hideWithAnimation()
                }
            }
        }
    }

    override fun hideAction() {
        // Clearing shown goes through setShow, which stops the timer and runs checkVisibility, so
        // the panel animates out.
        setShow(false)
    }
    
    /**
     * Creates the volume helpers, fills the seek bars, wires the listeners, adds the four default
     * items, and defers one layout to the first pre-draw.
     */
    override fun initialize() {
        getDeviceVolumeUseCase = GetDeviceVolumeUseCase(context)
        volumeSettingUseCase = ContextHolder(context)

        trackingDeviceVolumeUseCase =
            VolumeChangeObserver(context, getDeviceVolumeUseCase).apply {
                // Device volume changes are passed to DeviceVolumeChangeListener, which is bound
                // to this view.
                setEnabled(true, DeviceVolumeChangeListener(this@KNComponentBottomMenuView))
            }

        val volume = getDeviceVolumeUseCase.execute()

        binding.phoneVolumeSeekBar.progress = volume
        binding.phoneVolumeSeekBar.setOnSeekBarChangeListener(VolumeSeekBarListener(this))
        // Enables or disables the guide seek bar from the starting device volume, so a device
        // volume of 0 begins with the guide controls disabled.
        scheduleVolumeUpdate(volume)

        binding.guideVolumeSeekBar.progress = (sndVolume * 10).toInt()
        binding.guideVolumeSeekBar.setOnSeekBarChangeListener(GuideVolumeSeekBarListener(this))

        // Consumes every touch on the panel so it never reaches bottomMenuBg, whose click closes
        // the menu.
        binding.mainLayer.setOnTouchListener { _, _ ->
            true
        }

        binding.guideEndLayout.setOnClickListener {
            setShow(false)
            delegate?.bottomMenuViewGuideEnded()
        }
        // shown is still false at this point, so this queues a hide.
        checkVisibility()

        // Stopping and then restarting the timer gives the user a full new countdown after each
        // toggle.
        binding.darkmodeSwitch.setOnCheckedChangeListener { _, isChecked ->
            stopHideTimer()

            NaviState.running = isChecked
            setDarkMode()
            // The delegate receives the new NaviState.running value, which setDarkMode has already
            // applied to the views.
            delegate?.bottomMenuViewChangeDarkMode(NaviState.running)

            startHideTimer()
        }

        // DOWN and MOVE pause the timer and return false so the scroll view keeps handling the
        // gesture; UP restarts the countdown; all other actions are consumed.
        binding.midLayout.setOnTouchListener { _, event ->
            when (event.action) {

                MotionEvent.ACTION_DOWN -> {
                    stopHideTimer()
                    false
                }

                MotionEvent.ACTION_MOVE -> {
                    stopHideTimer()
                    false
                }

                MotionEvent.ACTION_UP -> {
                    startHideTimer()
                    true
                }

                else -> true
            }
        }

        // Tapping the dimmed background outside mainLayer closes the menu.
        binding.bottomMenuBg.setOnClickListener {
            setShow(false)
            stopHideTimer()
            hideWithAnimation()
        }

        setDarkMode()

        // The default items; MENU_CANCEL_VIA and MENU_CANCEL_ROUTE may be hidden later by
        // layoutMenuItems.
        listOf(
            KNCustomBottomMenuItem(KNCustomMenuType.MENU_FULL_ROUTE),
            KNCustomBottomMenuItem(KNCustomMenuType.MENU_ANOTHER_ROUTE),
            KNCustomBottomMenuItem(KNCustomMenuType.MENU_CANCEL_ROUTE),
            KNCustomBottomMenuItem(KNCustomMenuType.MENU_CANCEL_VIA),
        ).also(::addMenuItems)

        // A one-shot layout on the first pre-draw, when the view has been measured; the listener
        // removes itself, so later frames are not affected.
        binding.bottomMenuBg.viewTreeObserver.addOnPreDrawListener(
            object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    layoutSubViews()
                    binding.bottomMenuBg.viewTreeObserver.removeOnPreDrawListener(this)
                    return true
                }
            }
        )

        // Attaches the DriveModeAccessibilityDelegate and ButtonClickableAccessibilityDelegate
        // classes to the switch row and the guide-end row.
        ViewCompat.setAccessibilityDelegate(binding.darkmodeSwitchLayout, DriveModeAccessibilityDelegate())

        ViewCompat.setAccessibilityDelegate(binding.guideEndLayout, ButtonClickableAccessibilityDelegate())
    }

    override fun setStatusBarHeight() {

    }

    internal override fun setComponentValue() {
    }


    /**
     * Also queues checkVisibility, so every layout pass can replay the show or hide animation.
     */
    internal override fun layoutSubViews() {
        checkVisibility()

        val params =
            binding.mainLayer.layoutParams as ConstraintLayout.LayoutParams
        // Reset first so a status-bar offset from an earlier non-tracking pass does not carry
        // over.
        params.topMargin = 0

        // In tracking mode the panel spans the full width and is pinned to both sides.
        if(NaviState.tracking){
            with(params){
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = context.resources.getDimension(R.dimen.size_340).toInt()

                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            }
        }else{
            params.width = context.resources.getDimension(R.dimen.size_360).toInt()

            // For example, with viewHeight 1000, a 60 px status bar and size_340 resolving to 680
            // px, 940 is not below 680, so the fixed height is kept; with viewHeight 700, 640 is
            // below 680, so the panel fills the height below the status bar.
            var height = context.resources.getDimension(R.dimen.size_340).toInt()
            // 남는 높이가 메뉴 높이보다 작으면 상태바 아래부터 전체 높이로 표시한다.
            if (viewHeight - StatusBarUtils.getStatusBarHeight(this) < height) {
                params.topMargin = StatusBarUtils.getStatusBarHeight(this)
                height = ViewGroup.LayoutParams.MATCH_PARENT
            }
            params.height = height
            // Clearing the start constraint leaves only endToEnd, which pins the fixed-width panel
            // to the right edge.
            params.startToStart = ConstraintLayout.LayoutParams.UNSET
        }

        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID

        binding.mainLayer.layoutParams = params

        layoutMenuItems()
    }

    /**
     * Outside the two driving states the menu is forced closed; in those states shown is left as
     * it is.
     */
    override fun setViewState(){
        when(NaviState.viewState){
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveHighwayMode -> Unit
            else -> setShow(false)
        }

        layoutSubViews()
    }

    /**
     * super<KNHideTimerView> picks the interface's implementation when more than one supertype
     * could supply one.
     */
    override fun startHideTimer() {
        super<KNHideTimerView>.startHideTimer()
    }

    override fun stopHideTimer() {
        super<KNHideTimerView>.stopHideTimer()
    }

    /**
     * Re-applies every color and icon for NaviState.running. The guide volume icons follow the
     * seek bar's enabled state first, so while it is disabled they use the _d set in both themes.
     */
    internal override fun setDarkMode() {
        if (NaviState.running) {
            binding.mainLayer.setBackgroundResource(R.drawable.kn_menu_layout_round_rect_dark)
            binding.phoneSndText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.guideSndText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.darkmodeText.setTextColor(ContextCompat.getColor(context, R.color.white))

            binding.phoneVolumDown.setImageResource(R.drawable.bottom_menu_volume_down_n)
            binding.phoneVolumUp.setImageResource(R.drawable.bottom_menu_volume_up_n)
            if(binding.guideVolumeSeekBar.isEnabled){
                binding.guideVolumDown.setImageResource(R.drawable.bottom_menu_volume_down_n)
                binding.guideVolumUp.setImageResource(R.drawable.bottom_menu_volume_up_n)
            }else{
                binding.guideVolumDown.setImageResource(R.drawable.bottom_menu_volume_down_d)
                binding.guideVolumUp.setImageResource(R.drawable.bottom_menu_volume_up_d)
            }
            binding.midHLine1.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_900))
            binding.midHLine2.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_900))
        } else {
            binding.mainLayer.setBackgroundResource(R.drawable.kn_menu_layout_round_rect)
            binding.phoneSndText.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_950))
            binding.guideSndText.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_950))
            binding.darkmodeText.setTextColor(ContextCompat.getColor(context, R.color.blue_gray_950))

            binding.phoneVolumUp.setImageResource(R.drawable.bottom_menu_volume_up)
            binding.phoneVolumDown.setImageResource(R.drawable.bottom_menu_volume_down)
            if(binding.guideVolumeSeekBar.isEnabled){
                binding.guideVolumUp.setImageResource(R.drawable.bottom_menu_volume_up)
                binding.guideVolumDown.setImageResource(R.drawable.bottom_menu_volume_down)
            }else{
                binding.guideVolumDown.setImageResource(R.drawable.bottom_menu_volume_down_d)
                binding.guideVolumUp.setImageResource(R.drawable.bottom_menu_volume_up_d)
            }
            binding.midHLine1.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_gray_200))
            binding.midHLine2.setBackgroundColor(ContextCompat.getColor(context, R.color.blue_gray_200))

        }
        // CompoundButton calls its listener only when the checked state changes, so calling this
        // from the switch listener does not loop.
        binding.darkmodeSwitch.isChecked = NaviState.running
        (0 until binding.midCustom.childCount).forEach {
            val v = binding.midCustom.getChildAt(it)
            (v as? CustomMenuItemView)?.apply {
                updateIcon()
                text.setTextColor(
                    ContextCompat.getColor(context,
                        if (NaviState.running) R.color.white else R.color.blue_gray_950))
                applyMenuStyle(null)
            }
        }
        binding.darkmodeSwitchLayout.sendAccessibilityEvent(8)
    }

    /**
     * Does nothing when the value does not change. Showing scrolls the item row back to its start
     * and starts the countdown; hiding only stops it.
     */
    private fun setShow(shown: Boolean) {
        if (this.shown != shown) {
            this.shown = shown

            stopHideTimer()
            if (this.shown) {
                binding.midLayout.fullScroll(View.FOCUS_LEFT)
                startHideTimer()
            }
            checkVisibility()
        }
    }

    /**
     * Java callers see this method as applySndVolume. An equal value skips the seek bar update.
     */
    @JvmName("applySndVolume")
    internal fun setSndVolume(volume: Float) {
        if (this.sndVolume != volume) {
            this.sndVolume = volume
            binding.guideVolumeSeekBar.progress = (this.sndVolume * 10).toInt()
        }
    }

    /**
     * Sets the visibility of the two conditional items, counts the visible ones, then picks the
     * spacing and the row width from that count.
     */
    internal fun layoutMenuItems(){
        //MENU_CANCEL_VIA, MENU_CANCEL_ROUTE의 visibility 설정
        (0 until binding.midCustom.childCount).forEach {
            val v = binding.midCustom.getChildAt(it) as CustomMenuItemView
            (v as? CustomMenuItemView)?.apply {

                when(menuType){
                    KNCustomMenuType.MENU_CANCEL_VIA.value -> {
                        // Shown only when the current guidance trip has at least one via; with no
                        // guidance, no trip or no vias the item is GONE.
                        KNSDK.sharedGuidance()?.trip?.vias?.takeIf {
                            it.isNotEmpty()
                        }?.also {
                            visibility = View.VISIBLE
                        } ?: run {
                            visibility = View.GONE
                        }
                    }

                    KNCustomMenuType.MENU_CANCEL_ROUTE.value -> {
                        if(useGuideCancel){
                            visibility = View.VISIBLE
                        }else{
                            visibility = View.GONE
                        }
                    }
                }

            }
        }

        //mid custom item 사이의 마진 조정
        val visibleItemCount = (0 until binding.midCustom.childCount).fold(0){ acc, i ->
            acc + (binding.midCustom.getChildAt(i) as? CustomMenuItemView)?.let { if(it.visibility == View.VISIBLE) 1 else 0 }.let { it ?: 0 }
        }

        // Spacing by visible count: 5 uses size_12, 4 uses size_16, 0 to 3 use size_24, and 6 or
        // more use size_12. With the four defaults and no vias, 3 are visible, so size_24 is used.
        val margin = (when(visibleItemCount){

            5 -> context.resources.getDimension(R.dimen.size_12)
            4 -> context.resources.getDimension(R.dimen.size_16)
            0, 1,2,3 -> context.resources.getDimension(R.dimen.size_24)

            else -> context.resources.getDimension(R.dimen.size_12)
        }).toInt()

        binding.midCustomLayout.layoutParams.also {params ->
            params.width = if(visibleItemCount < 5) {
                if (NaviState.tracking) {
                    viewWidth - context.resources.getDimension(R.dimen.size_42).toInt()
                } else {
                    context.resources.getDimension(R.dimen.size_360)
                        .toInt() - context.resources.getDimension(R.dimen.size_42).toInt()
                }
            }else{
                ViewGroup.LayoutParams.MATCH_PARENT
            }
        }

        (1 until binding.midCustom.childCount).forEach {
            // The loop starts at index 1, so the first item never gets a left margin and each
            // margin only separates neighbors.
            val v = binding.midCustom.getChildAt(it)
            (v as? CustomMenuItemView)?.apply {
                (v.layoutParams as LinearLayout.LayoutParams).also { params ->
                    params.leftMargin = margin
                    v.layoutParams = params
                }
            }
        }
    }

    /**
     * Each call loads a new animation. The background fade starts together with the panel
     * animation, and the whole view becomes GONE only when the panel animation ends.
     */
    internal fun hideWithAnimation() {
        AnimationUtils.loadAnimation(context, R.anim.kn_bottom_menu_hide).also { anim ->
            binding.mainLayer.startAnimation(anim)
            anim.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animation?) {
                    binding.bottomMenuBg.startAnimation(
                        AnimationUtils.loadAnimation(
                            context, R.anim.kn_bottom_menu_bg_hide
                        )
                    )
                }
            })
        }
    }

    /**
     * Acts only on a transition. For example, at volume 0 an enabled guide seek bar is disabled
     * and gets the _d icons; a later 5 enables it again with the icons for the current theme.
     * Repeated values change nothing.
     */
    internal  fun scheduleVolumeUpdate(volume: Int){
        post {
            if (!binding.guideVolumeSeekBar.isEnabled && volume > 0) {
                binding.guideVolumeSeekBar.isEnabled = true
                if(!NaviState.running) {
                    binding.guideVolumUp.setImageResource(R.drawable.bottom_menu_volume_up)
                    binding.guideVolumDown.setImageResource(R.drawable.bottom_menu_volume_down)
                }else{
                    binding.guideVolumUp.setImageResource(R.drawable.bottom_menu_volume_up_n)
                    binding.guideVolumDown.setImageResource(R.drawable.bottom_menu_volume_down_n)
                }
            } else if (binding.guideVolumeSeekBar.isEnabled && volume <= 0) {
                binding.guideVolumeSeekBar.isEnabled = false
                binding.guideVolumUp.setImageResource(R.drawable.bottom_menu_volume_up_d)
                binding.guideVolumDown.setImageResource(R.drawable.bottom_menu_volume_down_d)
            }
        }
    }

    /**
     * Assigning the flag runs VolumeSettingObserver, which shows or hides both volume rows. The
     * last step flips shown, so each call toggles the menu open or closed.
     */
    internal fun applyVolumeState(volume: Float, volumeSettingEnabled: Boolean) {
        isEnabledVolumeSetting = volumeSettingEnabled
        setSndVolume(volume)
        setShow(!shown)
    }

    /**
     * Gives each menu item a fixed role description, and on every populated event refreshes the
     * host's content description from the item's current label.
     */
    private class MenuItemAccessibilityDelegate(
        private val menuItem: CustomMenuItemView
    ): AccessibilityDelegateCompat() {

        override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfoCompat
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)

            info ?: return
            info.roleDescription = "버튼"
        }

        override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
            super.onPopulateAccessibilityEvent(host, event)

            host ?: return
            host.contentDescription = menuItem.text.text.toString()
        }
    }

    /**
     * Accepts one to four items and throws ArrayIndexOutOfBoundsException otherwise. The new views
     * are appended after those already in midCustom; with the four defaults plus four custom
     * items, 8 or fewer are visible, and 6 or more get size_12 spacing.
     */
    fun setCustomMenu(itemList: List<KNCustomBottomMenuItem>) {
        if (itemList.isEmpty() || itemList.size > 4) {
            throw ArrayIndexOutOfBoundsException("array max count is 4")
        }
        addMenuItems(itemList)
    }

    /**
     * Every click restarts the hide countdown before it is routed.
     */
    private fun dispatchMenuClick(menuId: Int, clickActivated: Boolean?, disabled: Boolean) {
        stopHideTimer()
        startHideTimer()
        when (menuId) {

            KNCustomMenuType.MENU_FULL_ROUTE.value -> {
                delegate?.bottomMenuViewFullRoute()
            }
            // A disabled item leaves the menu open, but the delegate is still called.
            KNCustomMenuType.MENU_ANOTHER_ROUTE.value -> {
                if (!disabled) {
                    hideWithAnimation()
                    setShow(false)
                }
                delegate?.bottomMenuViewAnotherRoute()
            }

            KNCustomMenuType.MENU_CANCEL_ROUTE.value -> {
                delegate?.bottomMenuViewCancelRoute()
            }

            // Only animates out; shown stays unchanged.
            KNCustomMenuType.MENU_CANCEL_VIA.value -> {
                hideWithAnimation()
                delegate?.bottomMenuViewRemoveVia()
            }

            else -> {
                // A null clickActivated means a plain button, which closes the menu; toggles leave
                // it open.
                if (clickActivated == null)
                    hideWithAnimation()

                // Custom ids are offset from MENU_CUSTOM.value, so an id of MENU_CUSTOM.value + 2
                // reaches the delegate as 2.
                val customType = menuId - KNCustomMenuType.MENU_CUSTOM.value
                delegate?.bottomMenuViewCustomButtonClick(customType, clickActivated)
            }
        }
    }

    /**
     * Builds one CustomMenuItemView per entry, with icons, label, toggle state and style, adds it
     * to midCustom, then re-runs the spacing pass.
     */
    private fun addMenuItems(itemList: List<KNCustomBottomMenuItem>) {
        itemList.forEach { item ->
            CustomMenuItemView(context).also {
                it.normalIconRes = item.icon
                it.nightIconRes = item.icon_n
                it.updateIcon()
                it.text.text = item.name
                it.text.setTextColor(ContextCompat.getColor(context, if (NaviState.running) R.color.white else R.color.blue_gray_950))

                it.menuType = item.menuId
                it.setClickActivated(item.toggleOn)
                it.applyMenuStyle(item.style)
                when(it.menuType) {

                    KNCustomMenuType.MENU_CANCEL_VIA.value -> {
                        KNSDK.sharedGuidance()?.trip?.vias?.takeIf { vias ->
                            vias.isNotEmpty()
                        }?.also { _ ->
                            it.visibility = View.VISIBLE
                        } ?: run {
                            it.visibility = View.GONE
                        }
                    }
                }

                // A toggle flips before dispatch, so the delegate receives the new state.
                it.setOnClickListener { v ->
                    if (it.menuStyle == KNCustomMenuStyle.MENU_BUTTON_TOGGLE) {
                        it.setClickActivated(!it.clickActivated)
                        dispatchMenuClick(
                            item.menuId,
                            it.clickActivated,
                            it.disabled
                        )
                    } else {
                        dispatchMenuClick(item.menuId, null, it.disabled)
                    }
                }
                ViewCompat.setAccessibilityDelegate(it, MenuItemAccessibilityDelegate(it))
                // Each view gets a generated id, so no two added items share one.
                it.id = ConstraintLayout.generateViewId()
                binding.midCustom.addView(it)
            }

        }
        layoutMenuItems()
    }

    /**
     * Shows or hides both the guide and the phone volume rows together whenever
     * isEnabledVolumeSetting is assigned.
     */
    private class VolumeSettingObserver(initialValue:Boolean, val view:KNComponentBottomMenuView):
        ObservableProperty<Boolean>(initialValue){
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Boolean,
            newValue: Boolean
        ) {
            view.binding.guideSndLayout.visibility = if(newValue) View.VISIBLE else View.GONE
            view.binding.phoneSndLayout.visibility = if(newValue) View.VISIBLE else View.GONE
        }
    }
}
