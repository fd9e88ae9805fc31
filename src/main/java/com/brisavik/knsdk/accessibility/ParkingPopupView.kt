/*
 * Shows a popup for one parking lot near the route. Assigning poiAroundData fills the icon, name,
 * distance and address. It also fills up to two charge lines, each made of a name followed by a
 * bold price, and then rechecks visibility. The goal button sends the lot to the delegate as the
 * destination. The close button only clears the data. Clearing the data hides the popup in both
 * cases and reports the visibility to the delegate.
 */
package com.brisavik.knsdk.accessibility

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.brisavik.knsdk.R
import com.brisavik.knsdk.api.objects.KNPoiAroundData
import com.brisavik.knsdk.binding.PopupInfoParkingBinding
import com.brisavik.knsdk.helper.setTextNoBreak
import com.brisavik.knsdk.helper.setRemainDistance
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoSubViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentView
import com.brisavik.knsdk.ui.view.KNNaviViewState
import com.brisavik.knsdk.ui.view.KNTextView

class ParkingPopupView : KNComponentView {

    /**
     * Inflates the layout with this view as parent during construction, so the setter below can
     * reach its child views.
     */
    private val binding = PopupInfoParkingBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Receives go-to-goal requests and visibility changes. While it is null, these calls are
     * skipped.
     */
    var delegate: KNComponentPopupInfoSubViewDelegate? = null
    /**
     * The setter acts only when the value differs by equality. Assigning null leaves the old text
     * in place and only hides the popup.
     */
    var poiAroundData: KNPoiAroundData? = null
        set(value) {
            if (field != value) {
                field = value

                value?.let { poiAroundData ->
                    binding.popupInfoParkingIcon.apply {
                        poiAroundData.parkingLot?.let {
                            val schemeString = it.launchScheme
                            val res = if (schemeString == null || schemeString == "" || schemeString == "null") {
                                R.drawable.ic_popup_parking
                            } else {
                                R.drawable.ic_popup_parking
                            }
                            setImageResource(res)
                        } ?: setImageResource(R.drawable.ic_popup_parking)
                    }
                    binding.popupInfoParkingTitle.setTextNoBreak(poiAroundData.name)
                    binding.popupInfoParkingDist.setRemainDistance(poiAroundData.distance)
                    // The road-name address is preferred, with addr used when rnaddr is null or
                    // empty.
                    binding.addressText.text = if (!TextUtils.isEmpty(poiAroundData.rnaddr)) poiAroundData.rnaddr else poiAroundData.addr

                    // The first charge line needs at least one entry in chargeList. With a null or
                    // empty list, both its name and its price are null, so the line is hidden.
                    val firstParkingName = poiAroundData.parkingLot?.chargeList?.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        it[0].name
                    }

                    val firstParkingPrice = poiAroundData.parkingLot?.chargeList?.takeIf {
                        it.isNotEmpty()
                    }?.let {
                        // The price text is the kn_around_price string used as a format pattern,
                        // filled with the entry's value.
                        context.getString(R.string.kn_around_price).format(
                            it[0].value
                        )
                    }

                    setHighlightedText(
                        original = firstParkingName,
                        highlight = firstParkingPrice,
                        textView = binding.popupInfoParkingTypeFirst
                    )

                    // The second line needs at least two entries, so a list with a single charge
                    // shows only the first line.
                    val secondParkingName = poiAroundData.parkingLot?.chargeList?.takeIf {
                        it.size >= 2
                    }?.let {
                        it[1].name
                    }

                    val secondParkingPrice = poiAroundData.parkingLot?.chargeList?.takeIf {
                        it.size >= 2
                    }?.let {
                        context.getString(R.string.kn_around_price).format(
                            it[1].value
                        )
                    }

                    setHighlightedText(
                        original = secondParkingName,
                        highlight = secondParkingPrice,
                        textView = binding.popupInfoParkingTypeSecond
                    )
                }
                // Runs for null values as well, so clearing the data hides the popup.
                checkVisibility()
            }
        }

    // Shows the name followed by the price in bold; hides the view when nothing is left to show.
    private fun setHighlightedText(original: String?, highlight: String?, textView: KNTextView) {
        // Example: original "A" with highlight "B" gives "A B" with "B" bold at index 2 to 3. A
        // null original gives "B" with no leading space. If both are null, the result is empty and
        // the view is hidden.
        var strings = original ?: ""
        highlight?.let {
            val fullText = strings + (if (!TextUtils.isEmpty(strings)) " " else "") + highlight
            strings = fullText
            val spannable = SpannableString(fullText).apply {
                val startIndex = fullText.indexOf(highlight)
                val endIndex = startIndex + highlight.length
                setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            textView.text = spannable
        } ?: run {
            textView.text = strings
        }
        // The combined text decides visibility, so a price with no name still shows the line.
        textView.visibility = if (!TextUtils.isEmpty(strings)) View.VISIBLE else View.GONE
    }

    /**
     * Delegates to the three-argument constructor with no attributes and a default style of 0.
     */
    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun setStatusBarHeight() = Unit

    override fun initialize() {
        // Unlike the gas-station popup, this button always requests the goal and never a via
        // point. The !! throws if it is clicked while no data is set.
        binding.goalButton.setOnClickListener {
            delegate?.popupInfoSubViewWillGoToGoal(poiAroundData!!.toKNPOI())
            poiAroundData = null
        }

        binding.closeButton.setOnClickListener {
            // Close clears the data without sending a request, and the setter then hides the
            // popup.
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
        // The popup is visible only in the three drive states and the two safety states, and only
        // while data is set. Every other state hides it.
        visibility = when(viewState) {
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveTouch,
            KNNaviViewState.DriveHighwayMode,
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.SafetyTouch -> {
                if (poiAroundData != null) View.VISIBLE else View.GONE
            }
            else -> View.GONE
        }

        // The delegate is notified on every check, whether or not the visibility changed.
        delegate?.popupInfoSubViewDidChangedVisibility(this, visibility == View.VISIBLE)
    }
}
