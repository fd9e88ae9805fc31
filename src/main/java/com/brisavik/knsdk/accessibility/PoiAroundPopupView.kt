/*
 * Shows a nearby place (name, remaining distance and address) with an action button and a close
 * button. Setting poiAroundData fills the fields and re-evaluates visibility; setting it to null
 * hides the popup. The action button reports through the delegate: in safety mode it routes to the
 * place as the goal, otherwise it adds the place as a via point. After either action the data is
 * cleared. checkVisibility reports each evaluation to the delegate.
 */
package com.brisavik.knsdk.accessibility

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.brisavik.knsdk.R
import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.binding.PopupInfoConvenienceBinding
import com.brisavik.knsdk.helper.setTextNoBreak
import com.brisavik.knsdk.helper.setRemainDistance
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoSubViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentView
import com.brisavik.knsdk.ui.view.KNNaviViewState

internal class PoiAroundPopupView : KNComponentView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        binding = PopupInfoConvenienceBinding.inflate(LayoutInflater.from(context), this)
    }
    val binding: PopupInfoConvenienceBinding
    var delegate: KNComponentPopupInfoSubViewDelegate? = null

    var poiAroundData: KNPoiAroundData? = null
        set(v) {
            // Equal data is ignored, so re-assigning the same place neither refreshes the text nor
            // notifies the delegate. A null value leaves the old texts in place but hides the view
            // through checkVisibility.
            if (field != v) {
                field = v

                v?.let {
                    binding.popupInfoConvenienceTitle.setTextNoBreak(it.name)
                    binding.popupInfoConvenienceDist.setRemainDistance(it.distance)
                    // Prefers the road-name address and falls back to addr when rnaddr is null or
                    // empty.
                    binding.popupInfoConvenienceAddr.text = if (TextUtils.isEmpty(it.rnaddr) != true) it.rnaddr else it.addr
                }
                checkVisibility()
            }
        }

    override fun initialize() {
        // The label is chosen once, from the view state at initialize time. onActionClick reads
        // the state again when tapped.
        val actionText = when (NaviState.viewState) {
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.SafetyTouch -> context.getString(R.string.aroundinfo_navigate_goal)
            else -> context.getString(R.string.aroundinfo_navigate_via)
        }
        binding.popupInfoConvenienceAction.text = actionText
        binding.popupInfoConvenienceAction.setOnClickListener { onActionClick(it) }
        binding.popupInfoConvenienceClose.setOnClickListener { onCloseClick(it) }
    }

    internal override fun layoutSubViews() {}
    internal override fun setStatusBarHeight() {}
    internal override fun setComponentValue() {}
    internal override fun setViewState() {}
    internal override fun setDarkMode() {}

    private fun onActionClick(v: View) {
        // The non-null assertions rely on the button being tappable only while the popup is
        // visible, which checkVisibility allows only when data is set.
        when (NaviState.viewState) {
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.SafetyTouch -> delegate?.popupInfoSubViewWillGoToGoal(
                poiAroundData!!.toKNPOI()
            )
            else -> delegate?.popupInfoSubViewWillAddVia(
                poiAroundData!!,
                6
            )
        }

        // Clearing after the delegate call hides the popup through the setter.
        poiAroundData = null
    }

    private fun onCloseClick(v: View) {
        poiAroundData = null
    }

    internal override fun checkVisibility() {
        val session = NaviState.session
        val newViewState = NaviState.viewState
        val viewState = when (newViewState) {
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.SafetyTouch,
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveTouch,
            KNNaviViewState.DriveHighwayMode -> (if (poiAroundData != null) View.VISIBLE else View.GONE)
            else -> View.GONE
        }

        visibility = viewState

        this.delegate?.popupInfoSubViewDidChangedVisibility(this, visibility == View.VISIBLE)
    }
}
