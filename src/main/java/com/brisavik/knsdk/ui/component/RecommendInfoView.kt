/*
 * Shows a popup of recommended nearby fuel or charging stations while driving, and decides which
 * stations it shows. Assigning a non-null aroundInfoList starts a POI detail request whose
 * PoiDetailCallback gets this view. filterRecommendInfos then ranks the returned details by price
 * and distance into at most three labelled picks, which the adapter pages while the dots follow
 * the page. The view is visible only in drive view states, with a non-null list and readyToShow
 * set, and each visibility change is reported to delegate once readyToShow is true. Setting the
 * list back to null hides the popup; the buttons, item clicks and hideAction all do this.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.ViewCompat
import androidx.viewpager2.widget.ViewPager2
import com.brisavik.knsdk.KNCarFuel
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.PoiAccessibilityDelegate
import com.brisavik.knsdk.accessibility.PoiDetailCallback
import com.brisavik.knsdk.accessibility.RouteRecommendCloseAccessibilityDelegate
import com.brisavik.knsdk.accessibility.ViaSettingAccessibilityDelegate
import com.brisavik.knsdk.api.objects.KNPoiDetailInfo
import com.brisavik.knsdk.api.objects.KNPoiDetailResult
import com.brisavik.knsdk.binding.RecommendInfoBinding
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNAroundInfo
import com.brisavik.knsdk.popup.NearbyRecommendAdapter
import com.brisavik.knsdk.popup.OnItemClickListener
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNHideTimerView
import com.brisavik.knsdk.ui.view.KNNaviViewState
import java.util.Timer
import java.util.TimerTask

class RecommendInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : KNComponentView(context, attrs, defStyle), KNHideTimerView, OnItemClickListener {

    // bindings
    internal val binding = RecommendInfoBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Pages the recommended stations; this view is set as its item listener in initialize, so
     * picking an item clears the list.
     */
    private val adapter = NearbyRecommendAdapter()
    /**
     * Keeps the dot indicator in step with the pager; it is unregistered in detachViewFromParent.
     */
    private val pagerChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            onDotSelected(position)
        }
    }

    /**
     * -1 means no dot is chosen yet, so the first setSelectDot(0) always goes through.
     */
    private var selectedDot = -1
    internal var readyToShow: Boolean = false

    override val hideDelaySeconds: Long = 5000

    override var timer: Timer? = null
    override var timerTask: TimerTask? = null
    /**
     * Clearing the list runs the setter's null branch, which re-runs checkVisibility and so hides
     * the view.
     */
    override fun hideAction() {
        aroundInfoList = null
    }

    var delegate: KNComponentPopupInfoSubViewDelegate? = null

    var aroundInfoList: List<KNAroundInfo>? = null
        set(value) {
            // An equal value is ignored, so assigning the same list again neither repeats the
            // detail request nor rechecks visibility.
            if (field != value) {
                field = value
                if (value != null) {
                    // LPG and electric both get the charging empty text; every other fuel type
                    // gets the oil text.
                    binding.popupInfoRecommendEmptyText.text = when(NaviState.fuelType.value) {
                        KNCarFuel.KNCarFuel_LPG,
                        KNCarFuel.KNCarFuel_Electric -> {
                            context.resources.getString(R.string.recommendinfo_empty_charging_text)
                        }
                        else -> context.resources.getString(R.string.recommendinfo_empty_oil_text)
                    }
                    // An empty list shows the empty layout at once and makes no request.
                    if (value.isEmpty()) {
                        setEmptyLayoutVisible(VISIBLE)
                    } else {
                        val idList = ArrayList<String>()
                        value.forEach {
                            idList.add(it.infoId)
                        }
                        if (idList.isEmpty()) {
                            setEmptyLayoutVisible(VISIBLE)
                        } else {
                            // The details come back through PoiDetailCallback; the popup stays
                            // hidden until that path or setEmptyLayoutVisible sets readyToShow.
                            KNSDK.reqPoiDetail(idList, PoiDetailCallback(this))
                        }
                    }
                } else {
                    // The list is now null, so checkVisibility resolves to GONE.
                    checkVisibility()
                }
            }
        }

    internal override fun initialize() {
        binding.popupInfoRecommendViewPager.apply {
            adapter = this@RecommendInfoView.adapter
            this@RecommendInfoView.adapter.listener = this@RecommendInfoView
            registerOnPageChangeCallback(pagerChangeCallback)
        }

        // A tap on the first child, the inflated content, dismisses the popup just as the close
        // button does.
        getChildAt(0).setOnClickListener { onChildClick(it) }

        binding.popupInfoRecommendAddViaButton.setOnClickListener { onAddViaClick(it) }
        binding.popupInfoRecommendCloseButton.setOnClickListener { onCloseClick(it) }
        binding.popupInfoRecommendEmptyLayout.setOnClickListener { onEmptyLayoutClick(it) }

        binding.popupInfoRecommendPoiLayout.accessibilityDelegate = PoiAccessibilityDelegate(this)
        ViewCompat.setAccessibilityDelegate(binding.popupInfoRecommendCloseButton, RouteRecommendCloseAccessibilityDelegate())
        ViewCompat.setAccessibilityDelegate(binding.popupInfoRecommendAddViaButton, ViaSettingAccessibilityDelegate())

    }

    internal override fun setDarkMode() {
    }

    internal override fun setStatusBarHeight() {
    }

    internal override fun setViewState() {
        checkVisibility()
    }

    internal override fun checkVisibility() {
        visibility = when (NaviState.viewState) {
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveTouch,
            KNNaviViewState.DriveHighwayMode,
            KNNaviViewState.DriveFullRoute,
            KNNaviViewState.DriveSection -> {
                // All three are needed: a drive state, a list and readyToShow. Outside these five
                // drive states the view is always GONE.
                if (aroundInfoList == null || !readyToShow) GONE else VISIBLE
            }
            else -> GONE
        }

        // The delegate hears nothing before the first readyToShow, so early visibility passes stay
        // silent.
        if (readyToShow) {
            delegate?.popupInfoSubViewDidChangedVisibility(this@RecommendInfoView, visibility == VISIBLE)
        }
    }

    internal override fun layoutSubViews() {
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        KNHideTimerView.HideTimerUtil.cancelHideTimer(this)
    }

    override fun detachViewFromParent(view: View) {
        super.detachViewFromParent(view)
        KNHideTimerView.HideTimerUtil.cancelHideTimer(this)
        // After this the pager no longer updates the dots unless the callback is registered again.
        binding.popupInfoRecommendViewPager.unregisterOnPageChangeCallback(pagerChangeCallback)
    }

    internal override fun setComponentValue() {

    }

    override fun startHideTimer() {
        KNHideTimerView.HideTimerUtil.scheduleHide(this)
    }

    override fun stopHideTimer() {
        KNHideTimerView.HideTimerUtil.cancelHideTimer(this)
    }

    override fun onItemClick() {
        aroundInfoList  = null
    }

    private fun onDotSelected(idx: Int) {
        setSelectDot(idx)
    }

    private fun onEmptyLayoutClick(sender: View) {
        aroundInfoList = null
    }

    private fun onCloseClick(sender: View) {
        aroundInfoList = null
    }

    private fun onAddViaClick(sender: View) {
        // Sends the item under the selected dot to the delegate, then clears the list, which hides
        // the popup.
        delegate?.popupInfoSubViewWillAddVia(adapter.getItem(selectedDot), 7)
        aroundInfoList = null
    }

    private fun onChildClick(sender: View) {
        aroundInfoList = null
    }

    internal fun setEmptyLayoutVisible(visible: Int) {
        binding.popupInfoRecommendEmptyLayout.visibility = visible

        // The visibility is read back from the view, so only an actual VISIBLE result starts the
        // hide timer and marks the view ready to show.
        if (binding.popupInfoRecommendEmptyLayout.visibility == VISIBLE) {
            KNHideTimerView.HideTimerUtil.scheduleHide(this)
            readyToShow = true
            checkVisibility()
        }
    }

    private fun setSelectDot(idx: Int) {
        if (selectedDot != idx) {
            selectedDot = idx

            // Only the first three pages have dots; an index of 3 or more leaves every dot
            // unselected.
            binding.popupInfoRecommendDot1.isSelected = (idx == 0)
            binding.popupInfoRecommendDot2.isSelected = (idx == 1)
            binding.popupInfoRecommendDot3.isSelected = (idx == 2)
        }
    }

    internal fun adapterOf(): NearbyRecommendAdapter {
        return adapter
    }

    internal fun selectedDotOf(): Int {
        return selectedDot
    }

    /**
     * Shows the dot row for a given page count. Size 1 hides the whole row, 2 hides the third dot
     * and 3 shows it. Other sizes leave the third dot as it was.
     */
    internal fun updateDotVisibility(size: Int) {
        binding.popupInfoRecommendDotLayout.visibility = VISIBLE
        binding.popupInfoRecommendDot1.visibility = VISIBLE
        binding.popupInfoRecommendDot2.visibility = VISIBLE

        // visibility
        when (size) {
            1 -> binding.popupInfoRecommendDotLayout.visibility = GONE
            2 -> { binding.popupInfoRecommendDot3.visibility = GONE }
            3 -> { binding.popupInfoRecommendDot3.visibility = VISIBLE  }
            else -> {}
        }

        // setSelectDot skips work when selectedDot is already 0, so the dots' selected states are
        // not refreshed in that case.
        setSelectDot(0)
    }

    /**
     * Returns at most three (station, code) pairs in code-value order. Infos are kept only if
     * recommendable, and each gets its distance from curLocation to the matching around-info
     * location. A missing match or location gives -1, and any distance of 0 or less drops the
     * station. The distance is written into the info objects themselves. detailList must be
     * non-null.
     */
    fun filterRecommendInfos(poiDetail: KNPoiDetailResult): List<Pair<KNPoiDetailInfo, KNRecommendDataCode>> {
        // One slot per code, indexed by the code's value; each slot holds at most one station.
        val items = arrayOfNulls<KNPoiDetailInfo>(KNRecommendDataCode.values().size)
        // recolect
        val list = poiDetail.detailList!!.map { it.info }.filterNotNull().filter { isRecommendable(it) }
            .map {
                it.apply {
                    distance = run {
                        val curPoi = aroundInfoList?.firstOrNull { poi -> poi.infoId == it.poiId }
                        if (curPoi != null) {
                            curLocation?.distToLocation(curPoi.location) ?: -1
                        } else {
                            -1
                        }
                    }
                }
            }.filter { it.distance > 0 }.toMutableList()

        if (list.isEmpty()) {
            return listOf()
        }

        // set recommend
        if (NaviState.fuelType.value == KNCarFuel.KNCarFuel_Electric) {
            // For electric, only the nearest station with a connector whose status is "used" or
            // "unused" is chosen, so at most one pair is returned.
            if (list.size > 1) {
                list.sortWith(compareBy<KNPoiDetailInfo> { it.distance })
            }
            items[KNRecommendDataCode.DataCodeDist.value] = list.firstOrNull { info ->
                info.placeType?.chargerConnector?.any {
                    it.status == "used"
                                        || it.status == "unused"
                } == true
            }
        } else {
            // Sorted cheapest first; unpriced stations go last and equal prices are ordered by
            // distance.
            list.sortWith(Comparator { o1, o2 -> compareByFuelPrice(o1, o2) })

            // A missing guidance, trip or route counts as distance 0, so rpNeeded is then true.
            val rpNeeded = (KNSDK.sharedGuidance()?.trip?.curRoute?.totalDist ?: 0) < 20000

            // 20km
            if (list[0].distance > 20000) {
                // When even the cheapest station lies beyond 20000, the cheapest one within 20000,
                // if any, fills a second slot.
                items[KNRecommendDataCode.DataCodeCost.value] = list[0]   // 가장 싼 주유소
                list.firstOrNull { it.distance <= 20000 }?.let {  items[KNRecommendDataCode.DataCode20Cost.value] = it }   // 20 km 내 가장 쌈
            } else if(rpNeeded) {  // 20 km 이내
                items[KNRecommendDataCode.DataCodeCost.value] =  list[0]
            } else {
                items[KNRecommendDataCode.DataCode20Cost.value] = list[0]
            }

            // sorting
            if (list.size > 1) {
                list.sortWith(compareBy<KNPoiDetailInfo> { it.distance })
            }

            // The nearest station replaces whichever price slot it equals with a combined cost and
            // distance slot. Example with route length 30000 (rpNeeded false): A costs 1500 at
            // 25000, B 1600 at 8000 and C 1700 at 3000. Cost gets A and 20Cost gets B. The nearest
            // is C, which matches neither, so Dist gets C.
            if (list[0] == items[KNRecommendDataCode.DataCode20Cost.value]) { // 20 km 내 가장 쌈
                items[KNRecommendDataCode.DataCode20Cost.value] = null
                if (rpNeeded) {
                    items[KNRecommendDataCode.DataCodeCostDist.value] = list[0]
                } else {
                    items[KNRecommendDataCode.DataCode20CostDist.value] = list[0]
                }
            } else if (list[0] == items[KNRecommendDataCode.DataCodeCost.value]) {
                items[KNRecommendDataCode.DataCodeCost.value] = null
                items[KNRecommendDataCode.DataCodeCostDist.value] = list[0]
            } else {
                items[KNRecommendDataCode.DataCodeDist.value] = list[0]
            }
        }

        // make list
        var code = 0
        // code counts every slot, null ones too, so code - 1 is the slot index and maps back to
        // the code with that value; DataCodeNone is the fallback.
        return items.mapNotNull {
            code ++
            if (it != null) {
                Pair(it, KNRecommendDataCode.values().firstOrNull { each -> each.value ==  code - 1 } ?: KNRecommendDataCode.DataCodeNone)
            } else {
                null
            }
        }.take(3)
    }

    /**
     * Reads the price field for the current fuel type from both stations; fuel types without a
     * case give null for both.
     */
    private fun compareByFuelPrice(o1: KNPoiDetailInfo, o2: KNPoiDetailInfo): Int {
        val price1 = when (NaviState.fuelType.value) {
            KNCarFuel.KNCarFuel_LPG -> o1.oilPrice?.priceL
            KNCarFuel.KNCarFuel_Diesel -> o1.oilPrice?.priceD
            KNCarFuel.KNCarFuel_Gasoline -> o1.oilPrice?.priceG
            KNCarFuel.KNCarFuel_Premium_Gasoline -> o1.oilPrice?.priceP
            else -> null
        }
        val price2 = when (NaviState.fuelType.value) {
            KNCarFuel.KNCarFuel_LPG -> o2.oilPrice?.priceL
            KNCarFuel.KNCarFuel_Diesel -> o2.oilPrice?.priceD
            KNCarFuel.KNCarFuel_Gasoline -> o2.oilPrice?.priceG
            KNCarFuel.KNCarFuel_Premium_Gasoline -> o2.oilPrice?.priceP
            else -> null
        }

        return when {
            // Covers two nulls as well: prices that are both missing, or the same, are ordered by
            // distance.
            price1 == price2 -> {
                 return o1.distance compareTo o2.distance
            }
            // A null or zero price sorts after any real price, so unpriced stations end up last.
            price1 == null || price1 == 0 -> 1
            price2 == null || price2 == 0 -> -1
            else -> price1 compareTo price2
        }
    }

    /**
     * A non-electric fuel needs a non-null, non-zero price for its own type. Electric needs a
     * non-empty connector list. Any other fuel type is never recommended.
     */
    private fun isRecommendable(poiDetail: KNPoiDetailInfo) : Boolean {
        return when (NaviState.fuelType.value) {
            KNCarFuel.KNCarFuel_LPG -> { poiDetail.oilPrice?.priceL != null && poiDetail.oilPrice?.priceL != 0 }
            KNCarFuel.KNCarFuel_Electric -> { poiDetail.placeType?.chargerConnector != null && poiDetail.placeType?.chargerConnector?.isNotEmpty() == true }
            KNCarFuel.KNCarFuel_Diesel -> { poiDetail.oilPrice?.priceD != null && poiDetail.oilPrice?.priceD != 0 }
            KNCarFuel.KNCarFuel_Gasoline -> { poiDetail.oilPrice?.priceG != null && poiDetail.oilPrice?.priceG != 0 }
            KNCarFuel.KNCarFuel_Premium_Gasoline -> { poiDetail.oilPrice?.priceP != null && poiDetail.oilPrice?.priceP != 0 }
            else -> false
        }
    }
}
