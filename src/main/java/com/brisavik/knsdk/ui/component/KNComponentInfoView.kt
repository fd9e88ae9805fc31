/*
 * Shows a timed toast-style message (an image plus text) on the navigation screen, and watches GPS
 * validity so it can raise a GPSFail message that stays up. Setting infoType calls updateInfoView,
 * which picks the text, the image and the hide delay, queues message 2000 on a main-thread handler
 * and then calls checkVisibility. checkVisibility shows the view only in three view states and
 * only for a type other than None, adjusts accessibility focus and reports the result to the
 * delegate. setComponentValue queues message 1000 after 20 seconds of invalid GPS outside a
 * tunnel, and when that message fires the type becomes GPSFail, which stays until a tap or a
 * normal fix. Both messages are removed when the view is detached.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.brisavik.knsdk.KNFacilityType
import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.InfoViewDelegate
import com.brisavik.knsdk.accessibility.ZoomButtonDelegate
import com.brisavik.knsdk.binding.InfoBinding
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNNaviViewState

class KNComponentInfoView : KNComponentView {

    // region Flow
    var infoType: KNComponentInfoType = KNComponentInfoType.None
        set(value) {
            // Assigning the current type again does nothing, so the hide timer is not restarted.
            // Only GPSFail shows the close layout, and updateInfoView sets that same visibility
            // again.
            if (field != value) {
                field = value

                if (infoType == KNComponentInfoType.GPSFail) {
                    binding.infoFinishLayout.visibility = VISIBLE
                } else {
                    binding.infoFinishLayout.visibility = GONE
                }

                updateInfoView()
            }
        }
    // endregion

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // region Variables
    internal val binding: InfoBinding = InfoBinding.inflate(LayoutInflater.from(context), this)

    /**
     * setComponentValue does nothing until both this and curLocation are non-null.
     */
    var gpsMatched: KNGPSData? = null

    var delegate: KNComponentInfoViewDelegate? = null

    override fun initialize() {
        // A tap dismisses any message, including GPSFail, which has no timer of its own.
        getChildAt(0).setOnClickListener {
            infoType = KNComponentInfoType.None
            checkVisibility()
        }

        checkVisibility()
        setDarkMode()

        binding.root.let { ViewCompat.setAccessibilityDelegate(it, InfoViewDelegate(this)) }
        binding.infoFinishLayout.let { ViewCompat.setAccessibilityDelegate(it, ZoomButtonDelegate()) }
    }

    override fun layoutSubViews() {
        updateInfoView()
        checkVisibility()
    }

    // Message 1000: GPS has stayed invalid too long; any other message: the info display time is over
    private val handler: Handler = Handler(Looper.getMainLooper()) { message ->
        when (message.what) {
            1000 -> {
                if (infoType != KNComponentInfoType.GPSFail) {
                    infoType = KNComponentInfoType.GPSFail
                }
            }

            else -> {
                // A timeout never clears GPSFail. Only a tap or setComponentValue seeing a normal
                // fix can clear it.
                if (infoType != KNComponentInfoType.GPSFail) {
                    infoType = KNComponentInfoType.None
                    checkVisibility()
                }
            }
        }
        true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Drops pending timers so they cannot change state after the view leaves the window.
        handler.removeMessages(1000)
        handler.removeMessages(2000)
    }
    // endregion

    // region Methods
    fun updateInfoView() {
        // Removing the pending 2000 message restarts the timeout for the new message. For example,
        // two messages set 1 s apart stay on screen until 3 s after the second one.
        handler.let {
            if (it.hasMessages(2000)) {
                it.removeMessages(2000)
            }
        }

        // These defaults apply to None and to any unlisted type: no image, empty text and a 0 ms
        // delay. The 2000 message then fires on the next loop pass and hides the view.
        var imageRes = 0
        var text = ""
        var delay = 0L

        when (infoType) {
            KNComponentInfoType.DynamicSameRoute -> {
                text = context.getString(R.string.info_continue)
                imageRes = R.drawable.img_toast_muzi_2
                delay = 3000L
            }

            KNComponentInfoType.BrokenAway -> {
                text = context.getString(R.string.info_research)
                imageRes = R.drawable.img_toast_muzi_1
                delay = 3000L
            }
            KNComponentInfoType.DynamicDetecting -> {
                text = context.getString(R.string.info_traffic_status)
                imageRes = R.drawable.img_toast_tube_1
                delay = 3000L
            }
            KNComponentInfoType.DynamicRouteChange -> {
                // Uses the _portrait string while NaviState.tracking is true and the view state is
                // not SafetyNormal, and the _landscape string otherwise.
                text = context.getString(if (NaviState.tracking && NaviState.viewState != KNNaviViewState.SafetyNormal) R.string.info_new_route_portrait else R.string.info_new_route_landscape)
                imageRes = R.drawable.img_toast_apeach_1
                delay = 3000L
            }

            KNComponentInfoType.ErrorReport -> {
                text = context.getString(if (NaviState.tracking && NaviState.viewState != KNNaviViewState.SafetyNormal) R.string.info_error_portrait else R.string.info_error_landscape)
                imageRes = R.drawable.img_toast_tube_2
                delay = 3000L
            }
            // No delay is set here, because GPSFail never gets a timeout message.
            KNComponentInfoType.GPSFail -> {
                text = context.getString(if (NaviState.tracking && NaviState.viewState != KNNaviViewState.SafetyNormal) R.string.info_gps_fail_portrait else R.string.info_gps_fail_landscape)
                imageRes = R.drawable.img_toast_gps_off
            }
            KNComponentInfoType.Saved -> {
                text = context.getString(R.string.info_saved)
                imageRes = R.drawable.img_toast_frodo_1
                delay = 3000L
            }
            KNComponentInfoType.VoiceSelect -> {
                text = context.getString(R.string.info_voice_selected)
                imageRes = R.drawable.img_toast_tube_2
                delay = 3000L
            }
            KNComponentInfoType.YugoChange -> {
                text = context.getString(R.string.info_yugochange)
                imageRes = R.drawable.img_toast_tube_1
                delay = 3000L
            }
            KNComponentInfoType.SchoolZone -> {
                // Unlike the other cases, this choice checks only NaviState.tracking and ignores
                // the view state.
                text = context.getString(if (NaviState.tracking) R.string.info_school_zone_portrait else R.string.info_school_zone_landscape)
                imageRes = R.drawable.img_toast_tube_1
                delay = 3000L
            }
            KNComponentInfoType.Rest -> {
                text = context.getString(R.string.info_rest)
                imageRes = R.drawable.img_toast_frodo_1
                delay = 3000L
            }

            KNComponentInfoType.VoiceDownloading -> {
                text = context.getString(R.string.info_voice_downloading)
                imageRes = R.drawable.img_toast_tube_1
                delay = 3000L
            }

            KNComponentInfoType.ReportIssue -> {
                text = context.getString(R.string.info_report_issue)
                imageRes = R.drawable.img_toast_apeach_1
                delay = 3000L
            }

            KNComponentInfoType.ReportIssueFailed -> {
                text = context.getString(R.string.info_report_issue_failed)
                imageRes = R.drawable.img_toast_apeach_1
                delay = 3000L
            }

            else -> {}
        }

        binding.infoMsgImage.setImageResource(imageRes)
        binding.infoMsgImage.visibility = VISIBLE

        // Every type except GPSFail gets a 2000 timeout. GPSFail instead keeps the close layout
        // visible.
        if (infoType != KNComponentInfoType.GPSFail) {
            handler.sendEmptyMessageDelayed(2000, delay)
            binding.infoFinishLayout.visibility = GONE

        } else {
            binding.infoFinishLayout.visibility = VISIBLE
        }

        binding.infoMsgText.text = text
        // Spacing 0 with multiplier 1 means no extra line spacing.
        binding.infoMsgText.setLineSpacing(0.0f, 1.0f)

        checkVisibility()
    }

    override fun checkVisibility() {
        // Posting to the main looper runs the check on the UI thread after the current call
        // returns.
        Handler(Looper.getMainLooper()).post {
            // For example, DriveHighwayMode with Saved gives VISIBLE, while any view state outside
            // these three gives GONE whatever the type.
            visibility = if (NaviState.viewState == KNNaviViewState.DriveNormal || NaviState.viewState == KNNaviViewState.DriveHighwayMode || NaviState.viewState == KNNaviViewState.SafetyNormal) {
                if (infoType != KNComponentInfoType.None) {
                    VISIBLE
                } else {
                    GONE
                }
            } else {
                GONE
            }

            // This reads back the visibility assigned just above.
            if (visibility == VISIBLE) {
                binding.root.isFocusable = true
                binding.root.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES

                if (infoType == KNComponentInfoType.GPSFail) {
                    binding.infoFinishLayout.isFocusable = true
                    binding.infoFinishLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                    // A focus event is sent from the root only for GPSFail, the case that also
                    // makes the close layout focusable.
                    binding.root.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                } else {
                    binding.infoFinishLayout.isFocusable = false
                    binding.infoFinishLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }
            } else {
                binding.root.isFocusable = false
                binding.root.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                binding.infoFinishLayout.isFocusable = false
                binding.infoFinishLayout.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }

            // The delegate is called on every check, even when the visibility did not change.
            delegate?.visibleInfoView(visibility == VISIBLE)
        }
    }

    override fun setStatusBarHeight() {}

    override fun setDarkMode() {
        // When NaviState.running is true, the view uses the blue-gray background, white text and
        // the _n close icon. Otherwise it uses a white background with gray text.
        if (NaviState.running) {
            getChildAt(0).setBackgroundColor(ContextCompat.getColor(context, R.color.blue_gray_800))
            binding.infoMsgText.setTextColor(ContextCompat.getColor(context, R.color.white))
            binding.infoFinishButton.setImageResource(R.drawable.ic_drive_close_n)
            binding.infoMsgLane.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_900))
        } else {
            getChildAt(0).setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            binding.infoMsgText.setTextColor(ContextCompat.getColor(context, R.color.gray_900))
            binding.infoFinishButton.setImageResource(R.drawable.ic_drive_close)
            binding.infoMsgLane.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_250))
        }
    }

    override fun setViewState() {
        updateInfoView()
        checkVisibility()
    }

    override fun setComponentValue() {
        // Without both values, the GPS timer is neither started nor cleared.
        if (curLocation != null && gpsMatched != null) {
            var gpsNormal = false

            // A tunnel location counts as normal even with an invalid fix, so losing GPS inside a
            // tunnel never raises GPSFail.
            if (curLocation!!.facilityType == KNFacilityType.KNFacilityType_Tunnel) {
                gpsNormal = true
            } else if (gpsMatched!!.valid) {
                gpsNormal = true
            }

            if (gpsNormal) {
                handler.let {
                    if (it.hasMessages(1000)) {
                        it.removeMessages(1000)
                    }
                }

                // Only GPSFail is cleared here. Other messages keep their own timeout.
                if (infoType == KNComponentInfoType.GPSFail) {
                    infoType = KNComponentInfoType.None

                    checkVisibility()
                }
            } else {
                handler.let {
                    // The 20000 ms timer is started only once, and repeated invalid fixes do not
                    // push it back. GPSFail therefore appears 20 s after the first invalid update
                    // unless a normal fix removes the message first.
                    if (!it.hasMessages(1000)) {
                        it.sendEmptyMessageDelayed(1000, 20000)
                    }
                }
            }
        }
    }
    // endregion
}
