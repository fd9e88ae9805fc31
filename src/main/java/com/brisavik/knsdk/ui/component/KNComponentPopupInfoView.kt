/*
 * Hosts a stack of navigation pop-up cards inside one constraint layout, builds one card for each
 * kind of data, and shows or hides the whole container according to the navigation view state.
 * When a public data property changes, it calls setSubViewVisible with a fixed priority. That
 * method removes the card that holds the same rank, builds a new card, tags it with the rank and
 * fills it from the property. Cards report hides through the sub-view delegate callbacks, which
 * clear the matching property and so remove the card. Every visibility check is posted to the main
 * looper, where updateVisibility sets this view's visibility and informs the delegate and
 * NaviState.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.CitsAccidentPopupView
import com.brisavik.knsdk.accessibility.ElectricChargerPopupView
import com.brisavik.knsdk.accessibility.EmergencyPopupView
import com.brisavik.knsdk.accessibility.GasStationPopupView
import com.brisavik.knsdk.accessibility.ParkingPopupView
import com.brisavik.knsdk.accessibility.PoiAroundPopupView
import com.brisavik.knsdk.accessibility.PoiAroundPopupView2
import com.brisavik.knsdk.accessibility.PopupInfoSizeSyncListener
import com.brisavik.knsdk.accessibility.PopupInfoSubView
import com.brisavik.knsdk.accessibility.RoadEventPopupView
import com.brisavik.knsdk.accessibility.ViaPopupInfoView
import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.binding.PopupInfoBinding
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_Accident
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_Emergency
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNAroundInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNAroundInfoType
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNImageDirection
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNMultiRouteInfo
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNRoadEvent
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.manager.KNCategoryPoiCode
import com.brisavik.knsdk.ui.view.KNNaviViewState

/**
 * Acts as the delegate of every card it creates, and forwards via and goal requests from those
 * cards to its own delegate.
 */
class KNComponentPopupInfoView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, defStyle: Int = 0
) : KNComponentView(context, attributeSet, defStyle), KNComponentPopupInfoSubViewDelegate {

    /**
     * Selects which card class priority 6 builds, so it must be set before poiAroundData, whose
     * setter builds the card. It is reset to None when the poi-around card is hidden, and with
     * None a non-null poiAroundData builds no card.
     */
    var currentCategoryCode : KNCategoryPoiCode
    // listener
    var delegate: KNComponentPopupInfoViewDelegate? = null

    // property
    var imgDirection: KNImageDirection? = null
        set(value) {
            // These setters act only when the value differs by equals. A different non-null value
            // removes the current card and builds a new one, and the same value does nothing. The
            // field is stored before setSubViewVisible runs, so the new card reads the new value.
            if (field != value) {
                field = value
                setSubViewVisible(0, value != null) // image direction
            }
        }
    var multiRouteInfo: KNMultiRouteInfo? = null
        set(value) {
            if (field != value) {
                field = value
                // setSubViewVisible builds no card for priority 1, so a non-null value only
                // removes a rank-1 card if one exists. Clearing the value turns
                // NaviState.cautionVisible off.
                setSubViewVisible(1, value != null) // multi route
            }
        }
    var roadEvent: KNRoadEvent? = null
        set(value) {
            if (field != value) {
                field = value
                setSubViewVisible(5, value != null) // road event
            }
        }
    var via: KNPOI? = null
        set(value) {
            if (field != value) {
                field = value
                setSubViewVisible(8, value != null) // via
            }
        }
    var aroundInfoList: List<KNAroundInfo>? = null
        set(value) {
            if (field != value) {
                field = value
                // The recommend card receives only the oil-station entries of this list. An empty
                // but non-null list still shows the card.
                setSubViewVisible(7, value != null) // recommend
            }
        }

    var poiAroundData: KNPoiAroundData? = null
        set(value) {
            if (field != value) {
                field = value
                setSubViewVisible(6, value != null) // poi around
            }
        }
    var emergencyData: KNCits_Emergency? = null
        set(value) {
            // Skips only the null-to-null case, so setting the same non-null value again pushes it
            // and the current location to the existing card once more.
            if (field != null || value != null) {
                // On the change from null to non-null, the road event, via, recommend and
                // poi-around data are cleared first, and then the card is created. The card must
                // exist before getEmergencyView looks it up below, because it receives its data
                // only there and not at creation.
                if (field == null && value != null) {
                    roadEvent = null
                    via = null
                    aroundInfoList = null
                    poiAroundData = null
                    setSubViewVisible(3, true) // 응급Cit 활성화
                }
                // Clearing to null does not remove the card. It only hands null to the card.
                field = value
                getEmergencyView()?.apply {
                    eData = field
                    curLocation = this@KNComponentPopupInfoView.curLocation
                }
            }
        }
    var accidentData: KNCits_Accident? = null
        set(value) {
            if (field != null || value != null) {
                // Follows the same flow as emergencyData, but this card takes rank 4. The four
                // properties cleared here also use rank 4, so their setters remove any card on
                // that rank before the accident card is added.
                if (field == null && value != null) {
                    roadEvent = null
                    via = null
                    aroundInfoList = null
                    poiAroundData = null
                    setSubViewVisible(4, true) // 사고 Cit 활성화
                }
                field = value
                getAccidentView()?.apply {
                    eData = field
                    curLocation = this@KNComponentPopupInfoView.curLocation
                }
            }
        }

    // local
    private val binding: PopupInfoBinding = PopupInfoBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Width and height in pixels given to every card when it is created. Cards that were already
     * added keep their size when initialize raises this value.
     */
    internal var viewWidth: Int = resources.getDimensionPixelSize(R.dimen.size_224)
        set(value) {
            field = value
        }

    init {
        currentCategoryCode = KNCategoryPoiCode.KNCategoryPoiCode_None
    }

    /**
     * Locks on this instance, so concurrent calls run one at a time.
     */
    @Synchronized
    fun setSubViewVisible(priority: Int, visible: Boolean) {
        // priorities 4 ~ 8 share one rank
        val rank = when (priority) {
            // Because priorities 4 to 8 map to rank 4, at most one road event, accident,
            // poi-around, recommend or via card is present. Showing one replaces the other, and
            // hiding any of these priorities removes whichever card holds rank 4. Example: with a
            // via card shown, setting roadEvent to non-null removes the via card and adds the road
            // event card at the same index.
            4, 5, 6, 7, 8 -> 4
            else -> priority
        }

        // Runs for both show and hide, so a show replaces an existing card of the same rank in
        // place.
        var remainIndex = removeSubViewByPriority(rank)
        if (visible) {
            // Priorities 1, 2 and any other unlisted value produce no card.
            val newSubView: KNComponentView? = when (priority) {
                0 -> { // image direction
                    PopupInfoSubView(context).apply {
                        initialize()
                        setTag(R.id.popup_info_priority, rank)
                        delegate = this@KNComponentPopupInfoView
                    }
                }

                5 -> { // road event
                    RoadEventPopupView(context).apply {
                        initialize()
                        setTag(R.id.popup_info_priority, rank)
                        delegate = this@KNComponentPopupInfoView
                    }
                }

                3 -> { //응급Cit
                    EmergencyPopupView(context).apply {
                        initialize()
                        setTag(R.id.popup_info_priority, rank)
                        delegate = this@KNComponentPopupInfoView
                        curLocation = this@KNComponentPopupInfoView.curLocation
                    }
                }

                4 -> { //사고Cit
                    CitsAccidentPopupView(context).apply {
                        initialize()
                        setTag(R.id.popup_info_priority, rank)
                        delegate = this@KNComponentPopupInfoView
                        curLocation = this@KNComponentPopupInfoView.curLocation
                    }
                }

                6 -> { // poi around
                    // Only the gas, oil, power, food, convenience and parking category codes
                    // produce a card. Any other code yields null.
                    when (currentCategoryCode) {
                        KNCategoryPoiCode.KNCategoryPoiCode_GasSt, KNCategoryPoiCode.KNCategoryPoiCode_OilSt -> {
                            GasStationPopupView(context).apply {
                                initialize()
                                setTag(R.id.popup_info_priority, rank)
                                delegate = this@KNComponentPopupInfoView
                                curLocation = this@KNComponentPopupInfoView.curLocation
                            }
                        }

                        KNCategoryPoiCode.KNCategoryPoiCode_PowSt -> {
                            ElectricChargerPopupView(context).apply {
                                initialize()
                                setTag(R.id.popup_info_priority, rank)
                                delegate = this@KNComponentPopupInfoView
                                curLocation = this@KNComponentPopupInfoView.curLocation
                            }
                        }

                        KNCategoryPoiCode.KNCategoryPoiCode_Food -> {
                            PoiAroundPopupView2(context).apply {
                                initialize()
                                setTag(R.id.popup_info_priority, rank)
                                delegate = this@KNComponentPopupInfoView
                                curLocation = this@KNComponentPopupInfoView.curLocation
                            }
                        }

                        KNCategoryPoiCode.KNCategoryPoiCode_Convenience -> {
                            PoiAroundPopupView(context).apply {
                                initialize()
                                setTag(R.id.popup_info_priority, rank)
                                delegate = this@KNComponentPopupInfoView
                                curLocation = this@KNComponentPopupInfoView.curLocation
                            }
                        }

                        KNCategoryPoiCode.KNCategoryPoiCode_Parking -> {
                            ParkingPopupView(context).apply {
                                initialize()
                                setTag(R.id.popup_info_priority, rank)
                                delegate = this@KNComponentPopupInfoView
                                curLocation = this@KNComponentPopupInfoView.curLocation
                            }
                        }


                        else -> {
                            null
                        }
                    }
                }

                8 -> { // via
                    ViaPopupInfoView(context).apply {
                        initialize()
                        setTag(R.id.popup_info_priority, rank)
                        delegate = this@KNComponentPopupInfoView
                    }
                }

                7 -> { // recommend
                    RecommendInfoView(context).apply {
                        initialize()
                        setTag(R.id.popup_info_priority, rank)
                        delegate = this@KNComponentPopupInfoView
                        curLocation = this@KNComponentPopupInfoView.curLocation
                    }
                }

                else -> {
                    null
                }
            }
            newSubView?.let {
                val layoutParams = ConstraintLayout.LayoutParams(viewWidth, viewWidth)
                it.layoutParams = layoutParams
                // Inserting at remainIndex puts the card where the removed card stood, so the
                // stack order is kept.
                binding.popupInfoConstraintLayout.addView(it, remainIndex)
                // Cards are filled after addView from the current properties of this view.
                // Emergency and accident cards are not handled here, because they receive their
                // data from the emergencyData and accidentData setters.
                when (it) {
                    is PopupInfoSubView -> {
                        it.imgDirection = imgDirection
                    }

                    is RoadEventPopupView -> {
                        it.roadEvent = roadEvent
                    }

                    is ViaPopupInfoView -> {
                        it.via = via
                    }

                    is RecommendInfoView -> {
                        it.aroundInfoList = aroundInfoList?.filter { it.infoType == KNAroundInfoType.KNAroundInfoType_OilStation }
                    }

                    is GasStationPopupView -> {
                        it.poiAroundData = poiAroundData
                    }
                    is ElectricChargerPopupView ->{
                        it.poiAroundData = poiAroundData
                    }
                    is PoiAroundPopupView2 -> {
                        it.poiAroundData = poiAroundData
                    }

                    is PoiAroundPopupView -> {
                        it.poiAroundData = poiAroundData
                    }
                    is ParkingPopupView -> {
                        it.poiAroundData = poiAroundData
                    }
                }
            }
        } else {
            // Only the hide path posts a visibility check. The show path posts none here.
            when (priority) {
                1 -> { // multi route
                    NaviState.cautionVisible.update(false)
                }

                6 -> { // poi around
                    // Resetting the code means the next poiAroundData needs a fresh category code
                    // before it can build a card.
                    currentCategoryCode = KNCategoryPoiCode.KNCategoryPoiCode_None
                }
            }
            checkVisibility()
        }
    }

    /**
     * Returns the last child whose priority tag equals the argument, or null. Pass a rank, not a
     * raw priority, because cards 4 to 8 are all tagged 4. The cast expects each child to be a
     * KNComponentView.
     */
    fun getSubViewByPriority(priority: Int): KNComponentView? {
        if (binding.popupInfoConstraintLayout.childCount > 0) {
            val index = binding.popupInfoConstraintLayout.children.map {
                it.priority
            }.withIndex().findLast {
                it.value >= priority && it.value == priority
            }?.index ?: -1
            if (index >= 0) {
                return binding.popupInfoConstraintLayout.getChildAt(index) as KNComponentView
            }
        }
        return null
    }

    /**
     * Removes the child of the given priority and returns the index where it stood, so the
     * replacement takes its place. With no such child, returns the index of the last child whose
     * priority is at least the given one, or childCount if there is none. Returns -1 for priority
     * -1, which addView treats as append.
     */
    fun removeSubViewByPriority(priority: Int): Int {
        if (priority == -1) {
            return -1
        }
        val childCount = binding.popupInfoConstraintLayout.childCount
        var index = -1
        // findLast on a sequence checks every element, so index ends at the last exact match, and
        // untagged children count as -1. Example: with tags [0, 3, 4] and priority 1, both 3 and 4
        // are at least 1, the last is at index 2 and nothing equals 1, so 2 is returned. The new
        // card goes before the rank-4 card, giving [0, 3, 1, 4]. With priority 3, index 1 is
        // removed and 1 is returned.
        var insertIndex = if (childCount > 0) {
            binding.popupInfoConstraintLayout.children.map {
                it.priority
            }.withIndex().findLast {
                if (it.value >= priority) {
                    if (it.value == priority) {
                        index = it.index
                    }
                    return@findLast true
                }
                return@findLast false
            }?.index ?: childCount
        } else {
            childCount
        }
        // Removal happens after the scan ends, so the scanned indices are still valid.
        if (index != -1) {
            binding.popupInfoConstraintLayout.removeViewAt(index)
            insertIndex = index
        }
        return insertIndex
    }

    override fun checkVisibility() {
        // Posting moves updateVisibility to the main thread after the current work. Each call
        // therefore runs later and reads the state at that time.
        Handler(Looper.getMainLooper()).post {
            updateVisibility(this)
        }
    }

    /**
     * The rank-4 card may be any of five classes, so the type check returns null when a different
     * class holds the rank.
     */
    internal fun getAccidentView(): CitsAccidentPopupView? {
        val view = getSubViewByPriority(4)
        if (view != null && view is CitsAccidentPopupView) {
            return view as CitsAccidentPopupView
        }
        return null
    }

    /**
     * Returns the rank-3 card when it is an EmergencyPopupView, or null otherwise.
     */
    fun getEmergencyView(): EmergencyPopupView? {
        val view = getSubViewByPriority(3)
        if (view != null && view is EmergencyPopupView) {
            return view as EmergencyPopupView
        }
        return null
    }

    /**
     * Collects, in child order, the close-button ids of the image-direction, road event and
     * recommend cards. Other cards add nothing, and with no children the list is empty.
     */
    fun getInfoLastBtnId(): ArrayList<Int> {
        val list = arrayListOf<Int>()
        val infoLayout = binding.popupInfoConstraintLayout
        for (i in 0 until infoLayout.childCount) {
            val subView = infoLayout.getChildAt(i)
            when (subView) {
                is PopupInfoSubView -> {
                    list.add(subView.binding.closeButton.id)
                }

                is RoadEventPopupView -> {
                    list.add(subView.binding.yugoInfoBtnClose.id)
                }

                is RecommendInfoView -> {
                    list.add(subView.binding.popupInfoRecommendCloseButton.id)
                }
            }
        }
        return list
    }

    override fun initialize() {
        val paddingLeftRight = resources.getDimensionPixelSize(R.dimen.size_136)
        // Takes the smallest screen width in pixels minus the side padding, capped by size_270.
        // Example: with 720 px, 272 px of padding and a 540 px cap, the result is 448 px.
        val parentWidth = minOf(
            (resources.configuration.smallestScreenWidthDp * resources.displayMetrics.density - paddingLeftRight).toInt(),
            resources.getDimensionPixelSize(R.dimen.size_270)
        )

        // initialize never lowers viewWidth, because it keeps the larger of the current value and
        // parentWidth.
        viewWidth = maxOf(viewWidth, parentWidth)
        binding.popupInfoConstraintLayout.apply {
            // Each initialize call adds another listener to the view tree observer of the layout.
            viewTreeObserver.addOnGlobalLayoutListener(PopupInfoSizeSyncListener(this, this@KNComponentPopupInfoView))
        }

        checkVisibility()
    }

    override fun layoutSubViews() {
        setStatusBarHeight() // padding check
        checkVisibility() // hidden check
    }

    // popupInfoSubViewListener
    override fun popupInfoSubViewDidChangedVisibility(view: View, visible: Boolean) {
        // A hide clears the matching property, whose setter calls setSubViewVisible with false and
        // removes the card. The property changes only if it was non-null before.
        if (!visible) {
            when (view) {
                is RoadEventPopupView -> {
                    roadEvent = null
                }

                is ViaPopupInfoView -> {
                    via = null
                }

                is RecommendInfoView -> {
                    aroundInfoList = null
                }

                is GasStationPopupView -> {
                    poiAroundData = null
                }
                is ElectricChargerPopupView ->{
                    poiAroundData = null
                }
                is PoiAroundPopupView2 ->{
                    poiAroundData = null
                }
                is PoiAroundPopupView -> {
                    poiAroundData = null
                }

                is ParkingPopupView -> {
                    poiAroundData = null
                }

                is EmergencyPopupView -> {
                    // The emergency card is not removed here. The delegate is told to close only
                    // when the user closed the card and it holds no data.
                    if (view.userClose && view.eData == null) {
                        delegate?.popupInfoViewClose(view)
                    }
                }

                else -> {
                    // Cards with no property handled above, such as the image-direction and
                    // accident cards, are removed by their stored rank tag, and imgDirection and
                    // accidentData keep their values.
                    setSubViewVisible(view.getTag(R.id.popup_info_priority) as Int, false)
                }
            }
        }
        // Also runs when a card becomes visible.
        checkVisibility()
    }

    /**
     * This callback and the next two only forward sub-view requests to the delegate of this view,
     * and they do nothing if the delegate is null.
     */
    override fun popupInfoSubViewWillAddVia(via: Any, priority: Int) {
        delegate?.popupInfoViewWillAddVia(via, priority)
    }

    override fun popupInfoSubViewWillGoToGoal(goal: KNPOI) {
        delegate?.popupInfoViewWillGoToGoal(goal)
    }

    override fun popupInfoSubViewWillRemoveVia(via: KNPOI) {
        delegate?.popupInfoViewWillRemoveVia(via)
    }

    override fun setComponentValue() {
        // Throws if curLocation is null. forEachComponentView stops at the first KNComponentView
        // on each branch, so component views nested inside another component view are not reached.
        forEachComponentView(this) { child ->
            child.curLocation = curLocation!!
        }
    }

    override fun setDarkMode() {
    }

    /**
     * Does nothing when there are no cards. The four rank-4 properties are cleared after removal,
     * so their setters find no card to remove but still run their hide paths, such as resetting
     * currentCategoryCode. imgDirection, multiRouteInfo, emergencyData and accidentData keep their
     * values.
     */
    fun removeAllSubViews() {
        if (binding.popupInfoConstraintLayout.childCount > 0) {
            binding.popupInfoConstraintLayout.removeAllViews()
            NaviState.cautionVisible.update(false)
            roadEvent = null
            via = null
            aroundInfoList = null
            poiAroundData = null
            checkVisibility()
        }
    }

    override fun setStatusBarHeight() {
        // While tracking outside the safety states, the top padding is dropped. Otherwise the root
        // is pushed down by NaviState.statusBarHeight.
        if (NaviState.tracking && (!(NaviState.viewState == KNNaviViewState.SafetyNormal || NaviState.viewState == KNNaviViewState.SafetyTouch))) {
            getChildAt(0).setPadding(0, 0, 0, 0)
        } else {
            getChildAt(0).setPadding(0, NaviState.statusBarHeight, 0, 0)
        }
    }

    /**
     * Reapplies the top padding and schedules a visibility check.
     */
    override fun setViewState() {
        forEachComponentView(this) { }
        setStatusBarHeight()
        checkVisibility()
    }

    companion object {
        /**
         * forEachComponentView
         * recursive call
         */
        fun forEachComponentView(group: ViewGroup, function: (KNComponentView) -> Unit) {
            // Walks depth-first in child order. Recursion stops at each KNComponentView, so its
            // own children are not visited.
            for (index in 0 until group.childCount) {
                val child = group.getChildAt(index)
                if (child is KNComponentView) {
                    function(child)
                } else {
                    if (child is ViewGroup) {
                        forEachComponentView(child, function)
                    }
                }
            }
        }

        fun updateVisibility(view: KNComponentPopupInfoView) {
            var isHidden = true
            when (NaviState.viewState) {
                // In drive and safety states, the container shows if any card is VISIBLE. Example:
                // with one card GONE and one VISIBLE, the container becomes VISIBLE.
                KNNaviViewState.DriveNormal, KNNaviViewState.DriveTouch, KNNaviViewState.DriveHighwayMode, KNNaviViewState.SafetyNormal, KNNaviViewState.SafetyTouch -> {
                    if (view.binding.popupInfoConstraintLayout.childCount > 0) {
                        val infoLayout = view.binding.popupInfoConstraintLayout
                        for (i in 0 until infoLayout.childCount) {
                            val subView = infoLayout.getChildAt(i)
                            if (subView.visibility == VISIBLE) {
                                isHidden = false
                            }
                        }
                    }
                }

                // In full-route and section states, only via and road event cards count, and they
                // count even when they are not VISIBLE.
                KNNaviViewState.DriveFullRoute, KNNaviViewState.DriveSection -> {
                    if (view.binding.popupInfoConstraintLayout.childCount > 0) {
                        val childCount = view.binding.popupInfoConstraintLayout.childCount
                        for (i in 0 until childCount) {
                            val infoLayoutChild = view.binding.popupInfoConstraintLayout.getChildAt(i)
                            if (infoLayoutChild is ViaPopupInfoView || infoLayoutChild is RoadEventPopupView) {
                                isHidden = false
                                break
                            }
                        }
                    }
                }

                else -> {

                }
            }
            // Any other view state leaves isHidden true, so the container is GONE.
            view.visibility = if (isHidden) GONE else VISIBLE
            // The delegate and NaviState.routeVisible are updated on every check, even when
            // visibility did not change.
            view.delegate?.popupInfoViewOpen(view.visibility == VISIBLE)

            NaviState.routeVisible.update(view.visibility == VISIBLE)
        }
    }
}
// priority
val View.priority: Int
    get() = tag<Int>(R.id.popup_info_priority) ?: -1

/**
 * Returns null when the tag is missing or is not a T, and View.priority turns that null into -1
 * for untagged views.
 */
inline fun <reified T> View.tag(id: Int): T? {
    return getTag(id) as? T
}
