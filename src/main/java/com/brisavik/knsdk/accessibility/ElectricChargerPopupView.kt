/*
 * Shows a popup for one nearby electric charging place and lets the user route to it or dismiss
 * it. Assigning poiAroundData fills the bound views (icon, name, distance, address, up to three
 * connector rows) and then recomputes visibility, which is reported to the delegate. initialize()
 * must run before use to set the action button label and wire both buttons. Either button clears
 * poiAroundData, and that assignment hides the popup through the same setter.
 */
package com.brisavik.knsdk.accessibility

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.brisavik.knsdk.R
import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.binding.PopupInfoElectricBinding
import com.brisavik.knsdk.helper.PoiUtils
import com.brisavik.knsdk.helper.setTextNoBreak
import com.brisavik.knsdk.helper.setRemainDistance
import com.brisavik.knsdk.helper.setElectricChargerIcon
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoSubViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentView
import com.brisavik.knsdk.ui.data.KNElectricChargerStatus
import com.brisavik.knsdk.ui.view.KNNaviViewState

class ElectricChargerPopupView : KNComponentView {
    var delegate: KNComponentPopupInfoSubViewDelegate? = null
    var poiAroundData: KNPoiAroundData? = null
        set(value) {
            // An equal value does nothing: the views are not refilled and visibility is not
            // rechecked.
            if (field != value) {
                field = value

                // With null, the views keep their old content; checkVisibility below hides them
                // instead.
                value?.let {
                    // icon
                    binding.icon.setImageResource(it.oilPrice?.let { oilPrice -> PoiUtils.getOilIconResId(oilPrice) } ?: R.drawable.ic_popup_electric)

                    // title
                    binding.title.setTextNoBreak(it.name)

                    // distance
                    binding.dist.setRemainDistance(it.distance)

                    // address
                    binding.electricAddress.text = if (!TextUtils.isEmpty(it.rnaddr)) it.rnaddr else it.addr

                    // chargerConnector
                    binding.charge1Layout.visibility = GONE
                    binding.charge2Layout.visibility = GONE
                    binding.charge3Layout.visibility = GONE

                    // All three rows were hidden just above, so a place with fewer connectors
                    // shows no rows left over from the previous place. A null or unrecognised
                    // status string becomes UNKNOWN.
                    it.placeType?.chargerConnector?.forEachIndexed { index, chargerConnector ->


                        val statusValue = chargerConnector.status?.let { value ->
                            when (value) {
                                "used" -> KNElectricChargerStatus.USED
                                "unused" -> KNElectricChargerStatus.UNUSED
                                "canNot" -> KNElectricChargerStatus.CAN_NOT
                                else -> KNElectricChargerStatus.UNKNOWN
                            }
                        } ?: KNElectricChargerStatus.UNKNOWN

                        // Only indices 0 to 2 have rows; a place with five connectors shows the
                        // first three, and the rest are skipped.
                        when (index) {
                            0 -> {
                                binding.charge1Layout.visibility = VISIBLE
                                binding.charge1Icon.setElectricChargerIcon(statusValue)
                                binding.charge1List.text = chargerConnector.type
                            }
                            1 -> {
                                binding.charge2Layout.visibility = VISIBLE
                                binding.charge2Icon.setElectricChargerIcon(statusValue)
                                binding.charge2List.text = chargerConnector.type
                            }
                            2 -> {
                                binding.charge3Layout.visibility = VISIBLE
                                binding.charge3Icon.setElectricChargerIcon(statusValue)
                                binding.charge3List.text = chargerConnector.type
                            }
                        }
                    }


                }

                // Runs for null values too, which is how clearing the data hides the popup.
                checkVisibility()
            }
        }

    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Inflates with this view as the parent, and both constructors pass through here, so
        // binding is always set.
        binding = PopupInfoElectricBinding.inflate(LayoutInflater.from(context), this)
    }
    val binding: PopupInfoElectricBinding

    private fun onActionClick(popup: ElectricChargerPopupView, view: View) {

        // The same safety states that make initialize label the button for the goal choose the
        // goal action here; any other state adds a via point. Both branches expect poiAroundData
        // to be set, which is the case whenever checkVisibility has shown the popup.
        val viewState = NaviState.viewState
        when (viewState) {
            KNNaviViewState.SafetyNormal, KNNaviViewState.SafetyTouch -> {
                popup.delegate?.popupInfoSubViewWillGoToGoal(poiAroundData!!.toKNPOI())
            }
            else -> {
                popup.delegate?.popupInfoSubViewWillAddVia(poiAroundData!!, 6)
            }
        }
        // The setter then calls checkVisibility, which hides the popup and notifies the delegate.
        poiAroundData = null
    }

    private fun onCloseClick(popup: ElectricChargerPopupView, view: View) {
        // Same effect as after the action: the popup hides and the delegate is told.
        poiAroundData = null

    }

    /**
     * This popup does nothing in these component hooks.
     */
    override fun setDarkMode() {
    }

    override fun setStatusBarHeight() {
    }

    override fun setViewState() {
    }

    override fun setComponentValue() {
    }

    override fun layoutSubViews() {
    }

    override fun checkVisibility() {
        // Visible only in a safety or drive state and only while data is set.
        visibility = when (NaviState.viewState) {
            KNNaviViewState.SafetyNormal, KNNaviViewState.SafetyTouch,
            KNNaviViewState.DriveNormal, KNNaviViewState.DriveTouch, KNNaviViewState.DriveHighwayMode -> {
                if (poiAroundData != null) VISIBLE else GONE
            }
            else -> GONE
        }
        // Sent on every call, even when visibility did not change.
        delegate?.popupInfoSubViewDidChangedVisibility(this, visibility == VISIBLE)
    }

    override fun initialize() {
        // The label is chosen once, from the view state at the time of this call, and is not
        // updated if that state changes later.
        binding.btnAddVia.text =
            when (NaviState.viewState) {
                KNNaviViewState.SafetyNormal, KNNaviViewState.SafetyTouch -> context.getString(R.string.aroundinfo_navigate_goal)
                else -> context.getString(R.string.aroundinfo_navigate_via)
            }
        binding.btnAddVia.setOnClickListener { v -> onActionClick(this, v) }
        binding.btnClose.setOnClickListener { v -> onCloseClick(this, v) }
    }


}
