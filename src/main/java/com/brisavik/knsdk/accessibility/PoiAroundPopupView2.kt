/*
 * Shows a popup for a nearby place with its name, distance, address and phone number taken from
 * poiAroundData. Assigning a different value rewrites the text and rechecks visibility, and
 * assigning null hides the popup. The action button goes through the delegate: in the safety view
 * states it sets the place as the goal, and in all other states it adds the place as a via point.
 * Both buttons then clear the data, which closes the popup.
 */
package com.brisavik.knsdk.accessibility

import android.content.Context
import androidx.core.view.isGone
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.brisavik.knsdk.R
import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.binding.PopupInfoFoodBinding
import com.brisavik.knsdk.helper.setTextNoBreak
import com.brisavik.knsdk.helper.setRemainDistance
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoSubViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentView
import com.brisavik.knsdk.ui.view.KNNaviViewState

class PoiAroundPopupView2 : KNComponentView {

    var delegate: KNComponentPopupInfoSubViewDelegate? = null
    private val binding: PopupInfoFoodBinding
    /**
     * 근처 목적지 정보.
     */
    var poiAroundData: KNPoiAroundData? = null
        set(value) {
            // Assigning an equal value again does nothing, so the text is not redrawn and the
            // delegate is not notified.
            if (field != value) {
                field = value

                // A null value leaves the old text in place; only visibility changes.
                value?.also {
                    binding.title.setTextNoBreak(it.name)
                    binding.dist.setRemainDistance(it.distance)
                    // The road-name address rnaddr is preferred; addr is used only when rnaddr is
                    // null or empty.
                    binding.address.text = if (!TextUtils.isEmpty(value.rnaddr)) value.rnaddr else value.addr
                    binding.tel.text = it.tel
                }

                checkVisibility()
            }
        }

    constructor(context: Context): this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        binding = PopupInfoFoodBinding.inflate(inflater, this)
    }

    private fun onActionClick(view: View) {
        val guideState = NaviState.session
        val viewState = NaviState.viewState

        // The branch uses the view state at click time, while the button label was picked in
        // initialize; 6 is passed to the delegate unchanged.
        when (viewState) {
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.SafetyTouch -> {
                delegate?.popupInfoSubViewWillGoToGoal(poiAroundData!!.toKNPOI())
            }

            else -> {
                delegate?.popupInfoSubViewWillAddVia(poiAroundData!!, 6)
            }
        }

        // Clearing the data after the delegate call hides the popup through the setter.
        this.poiAroundData = null
    }

    private fun onDismissClick(view: View) {
        this.poiAroundData = null
    }

    override fun checkVisibility() {
        val guideState = NaviState.session
        val viewState = NaviState.viewState
        var hidden = false
        when (viewState) {
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.SafetyTouch,
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveTouch,
            KNNaviViewState.DriveHighwayMode -> {
                // Hidden whenever there is no data, and always hidden outside the five listed
                // states.
                hidden = (this.poiAroundData == null)
            }
            else -> {
                hidden = true
            }
        }
        this.isGone = hidden

        this.delegate?.popupInfoSubViewDidChangedVisibility(this, !this.isGone)
    }

    override fun initialize() {
        // The label follows the same split as onActionClick: goal text in the two safety states,
        // via text otherwise.
        val textResId = when (NaviState.viewState) {
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.SafetyTouch -> R.string.aroundinfo_navigate_goal
            else -> R.string.aroundinfo_navigate_via
        }

        binding.btnAddVia.text = context.getString(textResId)
        binding.btnAddVia.setOnClickListener(::onActionClick)
        binding.btnClose.setOnClickListener(::onDismissClick)
    }

    override fun layoutSubViews() {
    }

    override fun setComponentValue() {
    }

    override fun setViewState() {
    }

    override fun setDarkMode() {
    }

    override fun setStatusBarHeight() {
    }
}
