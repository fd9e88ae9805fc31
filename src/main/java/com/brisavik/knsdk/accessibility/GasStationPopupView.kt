/*
 * Shows a popup for one gas station near the route. Assigning poiAroundData fills the popup's
 * views: the icon, name, distance, the self-service and car-wash badges, the fuel label, the price
 * and the address. It then rechecks visibility. Parts that depend on fuel type read
 * NaviState.fuelType at the moment the data is assigned. The initialize method wires the goal/via
 * button and the close button. Both buttons clear poiAroundData, and clearing it hides the popup
 * and reports the change to the delegate.
 */
package com.brisavik.knsdk.accessibility

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.brisavik.knsdk.KNCarFuel
import com.brisavik.knsdk.R
import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.binding.PopupInfoGasStationBinding
import com.brisavik.knsdk.helper.PoiUtils
import com.brisavik.knsdk.helper.setTextNoBreak
import com.brisavik.knsdk.helper.setRemainDistance
import com.brisavik.knsdk.helper.setAroundOilPrice
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoSubViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentView
import com.brisavik.knsdk.ui.view.KNNaviViewState

class GasStationPopupView : KNComponentView {

    /**
     * Receives go-to-goal and add-via requests and each visibility result. While it is null, these
     * calls are skipped by the safe calls.
     */
    var delegate: KNComponentPopupInfoSubViewDelegate? = null

    /**
     * The setter does work only when the new value is not equal to the current one, so assigning
     * the same data again does not refresh the views.
     */
    var poiAroundData: KNPoiAroundData? = null
        set(value) {
            if (field != value) {
                field = value

                // Views are filled only for non-null data. Assigning null leaves the old contents
                // in place and only hides the popup through checkVisibility.
                value?.let { poiAroundData ->
                    val res = poiAroundData.oilPrice?.let { oilPrice ->
                        PoiUtils.getOilIconResId(oilPrice)
                    } ?: getDefaultOilPlaceRes()
                    // When oilPrice exists, res comes from PoiUtils. Otherwise
                    // getDefaultOilPlaceRes picks the icon from the current fuel type.
                    binding.iconImage.setImageResource(res)

                    binding.popupInfoGasStationTitle.setTextNoBreak(poiAroundData.name)
                    binding.popupInfoGasStationDist.setRemainDistance(poiAroundData.distance)

                    binding.popupInfoGasStationSelfIcon.run {
                        // The self-service badge shows only when oilPrice exists and self is true.
                        // A null oilPrice or a null self hides it.
                        visibility = poiAroundData.oilPrice?.let {
                            if (it.self?: false) View.VISIBLE else View.GONE
                        } ?: View.GONE
                    }

                    binding.popupInfoGasStationWashIcon.run {
                        visibility = poiAroundData.oilPrice?.let {
                            // Uses the same rule as the self-service badge, applied to carWash.
                            if (it.carWash?: false) View.VISIBLE else View.GONE
                        } ?: View.GONE
                    }

                    // The fuel label stays hidden unless there is an oilPrice and the selected
                    // fuel has a positive price. For example, Diesel with priceD 0 hides the
                    // label.
                    binding.popupInfoGasStationOilType.run {
                        val oilPrice = poiAroundData.oilPrice
                        val carFuel = NaviState.fuelType.value
                        if (oilPrice == null) {
                            visibility = View.GONE
                        } else {
                            val price = when(carFuel) {
                                KNCarFuel.KNCarFuel_Gasoline -> oilPrice.priceG
                                KNCarFuel.KNCarFuel_Diesel -> oilPrice.priceD
                                KNCarFuel.KNCarFuel_LPG -> oilPrice.priceL
                                KNCarFuel.KNCarFuel_Premium_Gasoline -> oilPrice.priceP
                                else -> 0
                            }
                            // A fuel type outside the four listed ones gets a price of 0, so it is
                            // hidden here as well.
                            if (price <= 0) {
                                visibility = View.GONE
                            } else {
                                val fuel = when(carFuel) {
                                    KNCarFuel.KNCarFuel_Gasoline -> context.getString(R.string.kn_around_fuel_gasolin)
                                    KNCarFuel.KNCarFuel_Diesel -> context.getString(R.string.kn_around_fuel_disel)
                                    KNCarFuel.KNCarFuel_LPG -> context.getString(R.string.kn_around_fuel_lpg)
                                    KNCarFuel.KNCarFuel_Premium_Gasoline -> context.getString(R.string.kn_around_fuel_premium)
                                    else -> ""
                                }
                                if (fuel.isEmpty()) {
                                    visibility = View.GONE
                                } else {
                                    visibility = View.VISIBLE
                                    setText(fuel)
                                }
                            }
                        }
                    }

                    // Receives the same possibly null oilPrice and the current fuel type that were
                    // used for the label above.
                    binding.popupInfoGasStationOilPrice.setAroundOilPrice(poiAroundData.oilPrice,
                        NaviState.fuelType.value
                    )

                    // The road-name address is preferred. The code falls back to addr when rnaddr
                    // is null or empty.
                    binding.addressText.text = if (!TextUtils.isEmpty(poiAroundData.rnaddr)) poiAroundData.rnaddr else poiAroundData.addr

                }

                // Runs for null values too, which is how clearing the data hides the popup.
                checkVisibility()
            }
        }

    /**
     * Inflates the layout with this view as parent during construction, so that the setter and
     * initialize can reach its child views.
     */
    private val binding = PopupInfoGasStationBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Delegates to the three-argument constructor with no attributes and a default style of 0.
     */
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * LPG gets the LPG icon. Every other fuel type, including an unlisted one, gets the oil icon.
     */
    private fun getDefaultOilPlaceRes(): Int {
        val session = NaviState.session
        val carFuel = NaviState.fuelType.value
        return when(carFuel) {
            KNCarFuel.KNCarFuel_Gasoline,
            KNCarFuel.KNCarFuel_Diesel,
            KNCarFuel.KNCarFuel_Premium_Gasoline -> R.drawable.ic_popup_oil

            KNCarFuel.KNCarFuel_LPG -> R.drawable.ic_popup_lpg

            else -> R.drawable.ic_popup_oil
        }
    }
    /**
     * This popup leaves the status-bar, view-state, layout, component-value and dark-mode hooks
     * empty.
     */
    override fun setStatusBarHeight() = Unit

    override fun initialize() {
        val session = NaviState.session
        val viewState = NaviState.viewState

        val goalViaText = binding.goalButton
        // The button label is chosen once, from the view state at initialize time. Safety states
        // get the goal text, and every other state gets the via text.
        when (viewState) {
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.SafetyTouch -> goalViaText.text = context.getString(R.string.aroundinfo_navigate_goal)
            else -> goalViaText.text = context.getString(R.string.aroundinfo_navigate_via)
        }

        goalViaText.setOnClickListener {
            val session = NaviState.session
            val viewState = NaviState.viewState

            // The view state is read again at click time. In safety states the station becomes the
            // goal; otherwise it is added as a via point with the argument 6. The !! throws if the
            // button is clicked while poiAroundData is null.
            when (viewState) {
                KNNaviViewState.SafetyNormal,
                KNNaviViewState.SafetyTouch -> delegate?.popupInfoSubViewWillGoToGoal(poiAroundData!!.toKNPOI())
                else -> delegate?.popupInfoSubViewWillAddVia(poiAroundData!!, 6)
            }
            // Clearing the data after the request goes through the setter, which hides the popup
            // and notifies the delegate.
            poiAroundData = null
        }

        binding.closeButton.setOnClickListener {
            // Close takes the same clearing path without sending any request.
            poiAroundData = null
        }
    }

    override fun setViewState() = Unit

    override fun layoutSubViews() = Unit

    override fun setComponentValue() = Unit

    internal override fun setDarkMode() = Unit

    override fun checkVisibility() {
        val session = NaviState.session
        val viewState = NaviState.viewState
        // The popup is visible only in the two safety states and the three drive states, and only
        // while data is set. Every other state hides it.
        visibility = when (viewState) {
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.SafetyTouch,
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveTouch,
            KNNaviViewState.DriveHighwayMode -> {
                if (poiAroundData != null) View.VISIBLE else View.GONE
            }
            else -> View.GONE
        }

        // The delegate is told on every check, even when the visibility did not change.
        delegate?.popupInfoSubViewDidChangedVisibility(this, visibility == View.VISIBLE)
    }
}
