/*
 * A route choice panel for navigation that shows the current and the alternative route side by
 * side with time, distance and toll, and reports the user's choices to `delegate`. `showRoutes`
 * fills the panels, schedules an auto-close message and grabs key focus. Any tap or observer
 * change calls `cancelAutoClose` first, so the popup stays open once the user interacts.
 * `routeOrder`, set only by `setSelectedRouteStyle`, decides which route the `route` getter puts
 * first. `checkVisibility` and `layoutSubViews` show or hide the views from `NaviState` each time
 * the base class asks for a refresh.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat

import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.RouteInfoBinding
import com.brisavik.knsdk.accessibility.AlternativeRouteDetailAccessibilityDelegate
import com.brisavik.knsdk.accessibility.RoleButtonAccessibilityDelegate2
import com.brisavik.knsdk.accessibility.RouteDetailAccessibilityDelegate
import com.brisavik.knsdk.accessibility.RouteInfoAccessibilityDelegate
import com.brisavik.knsdk.accessibility.RouteInfoAccessibilityDelegate2
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.helper.StatusBarUtils
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.state.ValueObserver
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import com.brisavik.knsdk.ui.view.KNNaviViewState

class KNComponentRouteInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : KNComponentView(context, attrs, defStyle)
{
    /**
     * Inflated with this view as parent, so the route panels and choose button are children of
     * this component.
     */
    internal val binding: RouteInfoBinding = RouteInfoBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Cleared by `showRoutes`; when it is true in a view state other than `DriveSection` or
     * `DriveFullRoute`, `checkVisibility` calls `KNComponentRouteInfoViewClosePopup` once and
     * clears it again.
     */
    var closePopup:Boolean = false
    var delegate: KNComponentRouteInfoViewDelegate? = null

    /**
     * Last seen `NaviState.tracking`; `checkVisibility` asks the delegate to refresh only when the
     * current value differs from this one.
     */
    private var lastTrafficMode:Boolean = true
    private var routes:List<KNRoute> = emptyList()
    lateinit var curRoute:KNRoute
    /**
     * Puts the selected route first: with routes [A, B, C] and `routeOrder` false it gives [B, A],
     * and anything past index 1 is left out. It reads `routes[0]`, so at least one route must have
     * been set.
     */
    val route:List<KNRoute>
        get() = if(routes.size > 1) { if(routeOrder) listOf(routes[0], routes[1]) else listOf(routes[1], routes[0]) } else listOf(routes[0])

    internal val selectRouteLayoutId:Int
        get() = binding.routeChooseBtn.id
    /**
     * True while the primary panel is selected; only `setSelectedRouteStyle` writes it.
     */
    private var routeOrder:Boolean = true
    /**
     * Updated on every tap, ignored or not, so taps that keep coming under 800 ms apart are all
     * dropped after the first.
     */
    private var lastClickTime:Long = 0

    // Closes the route popup without changing the route once the delayed message fires
    private val handler = Handler(Looper.getMainLooper()) {
        // The callback does not check the message code; this class only sends code 0, 5000 ms
        // after `showRoutes`.
        delegate?.KNComponentRouteInfoViewChangedRoute(false)
        return@Handler true
    }

    /**
     * Registered on `NaviState.tiltEnabled` in `initialize` and removed in `onDetachedFromWindow`.
     * While shown, it passes the ordered routes when the value is false and null when it is true.
     */
    private val trafficModeObserver = object:ValueObserver<Boolean> {
        override fun onChanged(value: Boolean) {
            val active = value
            if (isShown) {
                cancelAutoClose()
                delegate?.KNComponentRouteInfoViewTrafficMode(if (!active) route else null)
            }
        }
    }

    /**
     * The style is set before the delegate is called, so `routeOrder` and the `route` list it gets
     * already put the tapped panel's route first.
     */
    private val clickListener = OnClickListener { view ->
        cancelAutoClose()
        if(view == binding.destinfoRoutePrimary.root || view == binding.destinfoRoutePrimary.destinfoRoute) {
            setSelectedRouteStyle(true)
        } else if(view == binding.destinfoRouteSecondary.root || view == binding.destinfoRouteSecondary.destinfoRoute) {
            setSelectedRouteStyle(false)
        }
        // Only taps on a view that is an `ImageView` also ask for section info, using the same
        // reordered list.
        if(view is ImageView) {
            delegate?.KNComponentRouteInfoViewShowSectionInfo(route)
        }
        delegate?.KNComponentRouteInfoViewRouteSelect(route, false)
    }

    private fun setRouteInfo(routes: List<KNRoute>) {
        // Compared with list equality, so an equal list keeps the current instance.
        if(this.routes != routes) {
            this.routes = routes
        }
    }

    fun cancelAutoClose() {
        // Removes any pending auto-close message, so `KNComponentRouteInfoViewChangedRoute(false)`
        // is not sent.
        handler.removeMessages(0)
    }

    override fun checkVisibility() {
        when(NaviState.viewState) {
            // In `DriveSection` both this view and the choose button are hidden.
            KNNaviViewState.DriveSection -> {
                visibility = View.GONE
                binding.routeChooseBtn.visibility = View.GONE
            }
            KNNaviViewState.DriveFullRoute -> {
                isFocusableInTouchMode = true
                visibility = View.VISIBLE
                // Only shows the button; hiding it with a single route is left to
                // `layoutSubViews`.
                if (routes.size > 1) {
                    binding.routeChooseBtn.visibility = View.VISIBLE
                }
                if (lastTrafficMode != NaviState.tracking) {
                    delegate?.KNComponentRouteInfoViewRefresh()
                    lastTrafficMode = NaviState.tracking
                }
            }
            else -> {
                cancelAutoClose()
                visibility = View.GONE
                binding.routeChooseBtn.visibility = View.GONE
                // Consumes the flag so the delegate hears of the close once per time it is set.
                if(closePopup) {
                    closePopup = false
                    delegate?.KNComponentRouteInfoViewClosePopup()
                }
            }
        }
    }

    override fun initialize() {
        lastTrafficMode = NaviState.tracking

        binding.destinfoRoutePrimary.root.setOnClickListener(clickListener)
        binding.destinfoRouteSecondary.root.setOnClickListener(clickListener)
        // Tags 0 and 1 mark the two route panels.
        binding.destinfoRoutePrimary.destinfoRoute.tag = 0
        binding.destinfoRoutePrimary.destinfoRoute.setOnClickListener(clickListener)
        binding.destinfoRouteSecondary.destinfoRoute.tag = 1
        binding.destinfoRouteSecondary.destinfoRoute.setOnClickListener(clickListener)
        binding.routeChooseBtn.setOnClickListener {
            // Ignore repeated taps within 800 ms
            if(SystemClock.elapsedRealtime() - lastClickTime > 800) {
                // Only asks for the other order; the order itself changes when
                // `setSelectedRouteStyle` is called.
                delegate?.KNComponentRouteInfoViewChangedRoute(!routeOrder)
            }
            lastClickTime = SystemClock.elapsedRealtime()
        }
        // `layoutSubViews` runs `checkVisibility` again after its own layout changes.
        checkVisibility()
        layoutSubViews()
        NaviState.tiltEnabled.addObserver(trafficModeObserver)
        ViewCompat.setAccessibilityDelegate(binding.destinfoRoutePrimary.rootView, RouteInfoAccessibilityDelegate(this))
        ViewCompat.setAccessibilityDelegate(binding.destinfoRoutePrimary.destinfoRouteLayout, RouteDetailAccessibilityDelegate())
        ViewCompat.setAccessibilityDelegate(binding.destinfoRouteSecondary.rootView, RouteInfoAccessibilityDelegate2(this))
        ViewCompat.setAccessibilityDelegate(binding.destinfoRouteSecondary.destinfoRouteLayout, AlternativeRouteDetailAccessibilityDelegate())
        ViewCompat.setAccessibilityDelegate(binding.routeChooseBtn, RoleButtonAccessibilityDelegate2())
    }

    /**
     * Called from `initialize` and at the end of every `showRoutes`. Each call clones the
     * constraint sets from the layout resources again, which resets any runtime constraint changes
     * on these views.
     */
    override fun layoutSubViews() {
        checkVisibility()
        // While tracking there is no top margin; otherwise the panel moves down by the status bar
        // height.
        val padding = if(NaviState.tracking) 0 else StatusBarUtils.getStatusBarHeight(this)
        val routeInfoLand = (binding.routeInfoRoot.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin = padding
        }
        binding.routeInfoRoot.layoutParams = routeInfoLand
        ConstraintSet().apply {
            clone(context,R.layout.view_route_info)
            applyTo(binding.routeInfoRoot)
        }

        val primaryRouteConstraintSet = ConstraintSet().apply {
            clone(context,R.layout.view_route_info_button)
            applyTo(binding.destinfoRoutePrimary.rootView)
        }

        if( routes.size > 1) {
            // The secondary panel gets the same constraints as the primary one. It is not made
            // visible here, since `showRoutes` does that.
            primaryRouteConstraintSet.applyTo(binding.destinfoRouteSecondary.rootView)
            binding.routeChooseBtn.visibility = View.VISIBLE
        } else {
            binding.destinfoRouteSecondary.root.visibility = View.GONE
            binding.routeChooseBtn.visibility = View.GONE
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with `addObserver` in `initialize`, so each attach/initialize needs a matching
        // detach.
        NaviState.tiltEnabled.removeObserver(trafficModeObserver)
    }

    override fun setComponentValue() {
        checkVisibility()
    }

    override fun setViewState() {
        checkVisibility()
    }

    override fun setDarkMode() {
        // Night drawables and line color are picked from `NaviState.running`.
        val nightModeResId = if(NaviState.running) R.drawable.selector_route_info_item_bg_n else R.drawable.selector_route_info_item_bg
        binding.destinfoRoutePrimary.root.setBackgroundResource(nightModeResId)
        binding.destinfoRouteSecondary.root.setBackgroundResource(nightModeResId)
        val lineColorRes = if(NaviState.running) R.color.gray_750 else R.color.gray_200
        binding.topLine.setBackgroundResource(lineColorRes)
    }

    fun showRoutes(aList: List<KNRoute>, location: KNGuide_Location?) {
        // Posted to the view's queue, so the panels change on the UI thread even when this is
        // called from elsewhere.
        post {
            closePopup = false
            // An empty list skips filling and the auto-close message, but the layout and the
            // primary style below still run.
            if (aList.isNotEmpty()) {
                handler.sendEmptyMessageDelayed(0, 5000L)
                setRouteInfo(aList)
                curRoute = this.routes[0]
                // Hidden first; it becomes visible in the loop only when a second route is
                // present.
                binding.destinfoRouteSecondary.rootView.visibility = View.GONE
                for (r in this.routes.indices) {
                    val component = if (r == 0) binding.destinfoRoutePrimary else binding.destinfoRouteSecondary
                    component.pathName.text = if(r == 0) "현재경로" else "대안경로"
                    // Without a location each route shows its totals; with one, the values left
                    // from that point.
                    var routeLocation: KNLocation? = if (r == 0) location?.location else location?.locationForSecondaryRoute

                    val time = if(routeLocation != null) {
                        this.routes[r].remainTimeFromLocation(routeLocation)
                    } else {
                        this.routes[r].totalTime
                    }
                    val dist = if(routeLocation != null) {
                        this.routes[r].remainDistFromLocation(routeLocation)
                    } else {
                        this.routes[r].totalDist
                    }
                    val cost = if(routeLocation != null) {
                        this.routes[r].remainCostFromLocation(routeLocation)
                    } else {
                        this.routes[r].totalCost
                    }

                    // Integer minutes: 3599 gives 59 → "59분", 4500 gives 75 → "1시간 15분".
                    component.destinfoTime.text = if (time / 60 < 60) {
                        String.format("%d분", (time / 60))
                    } else {
                        String.format("%d시간 %d분", (time / 60) / 60, (time / 60) % 60)
                    }
                    // The decimal is cut off, not rounded: 850 → "850m", 2345 → "2.3km", 12500 →
                    // "12km".
                    component.destinfoDistance.text = if (dist < 1000) {
                        String.format("%dm", dist)
                    } else if (dist < 10000) {
                        String.format("%d.%dkm", dist / 1000, dist / 100 % 10)
                    } else {
                        String.format("%dkm", dist / 1000)
                    }
                    // A thousands separator only between the last three digits and the rest: 850 →
                    // "850원", 25000 → "25,000원".
                    component.destinfoCost.text = "통행료 " + if (cost < 1000) {
                        String.format("%d원", cost)
                    } else {
                        String.format("%d,%03d원", cost / 1000, cost % 1000)
                    }
                    component.rootView.visibility = View.VISIBLE
                }
                isFocusableInTouchMode = true
                requestFocus()
                // Returning true consumes every key while this view has focus; only Back on key
                // release closes the popup without changing the route.
                setOnKeyListener(OnKeyListener { _, keyCode, event ->
                    if (event.action == KeyEvent.ACTION_UP) {
                        if(keyCode == KeyEvent.KEYCODE_BACK) {
                            delegate?.KNComponentRouteInfoViewChangedRoute(false)
                        }
                    }
                    return@OnKeyListener true
                })
            }
            // Runs after the panels are filled, so the secondary constraints and button visibility
            // match the new list.
            layoutSubViews()
            // Each new list starts with the primary route selected.
            setSelectedRouteStyle(true)
        }
    }

    /**
     * Highlights one panel in blue on white and greys out the other. It then sets the
     * accessibility order from the secondary panel's visibility at call time, so it should run
     * after that visibility is set.
     */
    fun setSelectedRouteStyle(main:Boolean) {
        if (main) {
            binding.destinfoRoutePrimary.rootView.setBackgroundColor(0xffffffff.toInt())
            binding.destinfoRoutePrimary.pathName.setTextColor(0xff2988ff.toInt())
            binding.destinfoRoutePrimary.destinfoTime.setTextColor(0xff2988ff.toInt())
            binding.destinfoRouteSecondary.rootView.setBackgroundColor(0xfff4f4f4.toInt())
            binding.destinfoRouteSecondary.pathName.setTextColor(0xff6f6f6f.toInt())
            binding.destinfoRouteSecondary.destinfoTime.setTextColor(0xff6f6f6f.toInt())
        } else {
            binding.destinfoRouteSecondary.rootView.setBackgroundColor(0xffffffff.toInt())
            binding.destinfoRouteSecondary.pathName.setTextColor(0xff2988ff.toInt())
            binding.destinfoRouteSecondary.destinfoTime.setTextColor(0xff2988ff.toInt())
            binding.destinfoRoutePrimary.rootView.setBackgroundColor(0xfff4f4f4.toInt())
            binding.destinfoRoutePrimary.pathName.setTextColor(0xff6f6f6f.toInt())
            binding.destinfoRoutePrimary.destinfoTime.setTextColor(0xff6f6f6f.toInt())
        }
        // From here on, the `route` getter returns the newly selected route first.
        routeOrder = main

        // Accessibility focus order: primary route, secondary route (if shown), then the choose button
        binding.destinfoRoutePrimary.destinfoRouteLayout.setAccessibilityTraversalAfter(binding.destinfoRoutePrimary.rootView.id)
        if (binding.destinfoRouteSecondary.rootView.visibility == View.VISIBLE) {
            binding.destinfoRoutePrimary.destinfoRouteLayout.setAccessibilityTraversalBefore(binding.destinfoRouteSecondary.rootView.id)
            binding.destinfoRouteSecondary.rootView.setAccessibilityTraversalAfter(binding.destinfoRoutePrimary.destinfoRouteLayout.id)
            binding.destinfoRouteSecondary.destinfoRouteLayout.setAccessibilityTraversalAfter(binding.destinfoRouteSecondary.rootView.id)
            binding.destinfoRouteSecondary.destinfoRouteLayout.setAccessibilityTraversalBefore(binding.routeChooseBtn.id)
            binding.routeChooseBtn.setAccessibilityTraversalAfter(binding.destinfoRouteSecondary.destinfoRouteLayout.id)
        } else {
            binding.destinfoRoutePrimary.destinfoRouteLayout.setAccessibilityTraversalBefore(binding.routeChooseBtn.id)
            binding.routeChooseBtn.setAccessibilityTraversalAfter(binding.destinfoRoutePrimary.destinfoRouteLayout.id)
        }
    }

}
