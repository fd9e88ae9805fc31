/*
 * Shows a road event in the drive view states, with a close control. Assigning a different
 * roadEvent calls refresh. refresh fills the icon, texts, times and provider logo, and rebuilds
 * the period string that the accessibility delegate reads. It then calls checkVisibility, which
 * reports visibility to the delegate. Closing sets roadEvent to null, which runs the same path and
 * hides the popup.
 */
package com.brisavik.knsdk.accessibility

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.ViewCompat
import com.brisavik.knsdk.binding.YugoInfoBinding
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNRoadEvent
import com.brisavik.knsdk.helper.setTextNoBreak
import com.brisavik.knsdk.helper.setDateText
import com.brisavik.knsdk.helper.setYugoTime
import com.brisavik.knsdk.helper.setHighwayLpgIcon
import com.brisavik.knsdk.helper.setYugoIcon
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoSubViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentView
import com.brisavik.knsdk.ui.view.KNNaviViewState
import java.text.SimpleDateFormat
import java.util.Locale

internal class RoadEventPopupView : KNComponentView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        binding = YugoInfoBinding.inflate(LayoutInflater.from(context), this)
    }
    val binding: YugoInfoBinding
    var roadEvent: KNRoadEvent? = null
        set(v) {
            if (field != v) {            
                field = v
                refresh()
            }
        }
    var delegate: KNComponentPopupInfoSubViewDelegate? = null
    /**
     * Holds the start-to-end period read by RoadEventAccessibilityDelegate. It is null whenever no
     * event is set.
     */
    var period: String? = null

    override fun initialize() {
        binding.yugoInfoBtnClose.setOnClickListener { onDismissClick(it) }
        // Each accessibility event on the talkback layout rebuilds its description from this
        // view's bindings and period.
        binding.popupInfoYugoTalkbackLayout.accessibilityDelegate = RoadEventAccessibilityDelegate(this)
        ViewCompat.setAccessibilityDelegate(binding.yugoInfoBtnConstraintLayout, ButtonAccessibilityDelegate2())
    }

    internal override fun layoutSubViews() {}
    internal override fun setStatusBarHeight() {}
    internal override fun setComponentValue() {}
    internal override fun setViewState() {}
    internal override fun setDarkMode() {}

    fun onDismissClick(v: View) {
        roadEvent = null
    }

    fun refresh() {
        // Reset first so that a cleared event does not leave the previous period in the
        // accessibility description.
        period = null
        roadEvent?.let { en ->
            binding.yugoInfoIcon.setYugoIcon(en.code)

            binding.yugoInfoTitle.setTextNoBreak(en.title)
            binding.yugoInfoDescription.setTextNoBreak(en.desc)
            binding.yugoInfoStartTime.setDateText(en.startTime)
            binding.yugoInfoEndTime.setYugoTime(en.endTime)
            binding.yugoInfoPoweredByLogo.setImageBitmap(en.icon)

            // Start and end use the same year, month, day, hour and minute fields. The second
            // pattern begins with a line break and a space, so the result is the start, a line
            // break, a space, then the end.
            period =
                SimpleDateFormat("yy년 MM월 dd일 HH시 mm분", Locale.getDefault()).format(en.startTime.time) +
                SimpleDateFormat("\n yy년 MM월 dd일 HH시 mm분", Locale.getDefault()).format(en.endTime.time)
        }

        checkVisibility()
    }

    internal override fun checkVisibility() {
        val session = NaviState.session
        val newViewState = NaviState.viewState
        // Visible only in the five drive states listed, and only while an event is set.
        val viewState = when (newViewState) {
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveTouch,
            KNNaviViewState.DriveHighwayMode,
            KNNaviViewState.DriveFullRoute,
            KNNaviViewState.DriveSection -> (if (roadEvent == null) View.GONE else View.VISIBLE)
            else -> View.GONE
        }

        visibility = viewState

        this.delegate?.popupInfoSubViewDidChangedVisibility(this, visibility == View.VISIBLE)
    }
}
