/*
 * Shows a traffic-accident notice while driving or in safety mode, with a close button. Assigning
 * eData drives everything: the setter may play a voice clip, stores the data and calls refresh.
 * refresh fills the title, road name and time range, then calls checkVisibility. checkVisibility
 * derives visibility from the navigation view state, the data and the userClose flag, and reports
 * the result to the delegate. Once the user closes the popup, userClose stays true and later eData
 * assignments are ignored.
 */
package com.brisavik.knsdk.accessibility

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.binding.PopupInfoAccidentBinding
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_Accident
import com.brisavik.knsdk.guidance.knsoundcontainer.KNVoiceGenderType
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoSubViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentView
import com.brisavik.knsdk.ui.view.KNNaviViewState
import java.io.IOException
import java.util.Locale

internal class CitsAccidentPopupView : KNComponentView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        binding = PopupInfoAccidentBinding.inflate(LayoutInflater.from(context), this)
    }
    var delegate: KNComponentPopupInfoSubViewDelegate? = null
    /**
     * Set only by the close button. While it is true, the eData setter returns early and the popup
     * stays hidden.
     */
    var userClose: Boolean = false
    /**
     * Set to true before the first clip plays and never reset in this class, so the voice plays at
     * most once per view instance.
     */
    var voiceChk: Boolean = false
    val binding: PopupInfoAccidentBinding

    var eData: KNCits_Accident? = null
        set(v) {
            // After the user closes the popup, new data is dropped without being stored, so the
            // previous eData remains.
            if (userClose == true) {
                return
            }
            // Voice plays only on a null-to-data transition, and only the first time.
            if (field == null && v != null && voiceChk != true) {
                userClose = false
                voiceChk = true
                val genderType = KNSDK.sharedGuidance()?.sndContainer?.genderType
                val sndItem = MediaPlayer()

                try {
                    // Uses the man's voice URI when the shared guidance sound container reports
                    // the man gender type. Any other value, including a missing guidance or
                    // container, falls back to the woman's voice.
                    if (genderType == KNVoiceGenderType.KNVoiceGenderType_Man) {
                        sndItem.setDataSource(context, Uri.parse(v.voiceMan))
                    } else {
                        sndItem.setDataSource(context, Uri.parse(v.voiceWoman))
                    }
                    sndItem.prepare()

                    KNSoundPlayer.play(arrayListOf(sndItem), true, { arrayListOf(MediaPlayer()) }, null)
                } catch (e: IOException) {
                    sndItem.release()
                }
            }
            field = v
            refresh()
        }

    override fun initialize() {
        binding.closeBtn.setOnClickListener { onCloseClick(it) }
    }

    internal override fun layoutSubViews() {}
    internal override fun setStatusBarHeight() {}
    internal override fun setComponentValue() {}
    internal override fun setViewState() {}
    internal override fun setDarkMode() {}

    fun onCloseClick(v: View) {
        userClose = true
        checkVisibility()
    }

    fun refresh() {
        eData?.let { accident ->
            binding.title.text = String.format(Locale.getDefault(), "[%s] %s", accident.title, accident.text)

            binding.addr.text = accident.roadName

            run {
                var timeStr: String? = null

                // Builds the label from whichever ends are present. For example, start "10:00"
                // with an empty end gives "10:00 ~". Both present give the start, a line break,
                // then "~ 12:00". Neither present clears the text.
                if (TextUtils.isEmpty(accident.startTime) == true &&
                    TextUtils.isEmpty(accident.endTime) == true
                ) {
                    timeStr = null
                } else if (TextUtils.isEmpty(accident.startTime) == true) {
                    timeStr = "~ " + accident.endTime
                } else if (TextUtils.isEmpty(accident.endTime) == true) {
                    timeStr = accident.startTime + " ~"
                } else {
                    timeStr = accident.startTime + "\n~ " + accident.endTime
                }

                binding.time.text = timeStr
            }
        }

        checkVisibility()
    }

    internal override fun checkVisibility() {
        val session = NaviState.session
        val newViewState = NaviState.viewState
        // Visible only in the five drive and safety states listed, and only when data is set and
        // the user has not closed the popup. Every other state hides it.
        val viewState = when (newViewState) {
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveTouch,
            KNNaviViewState.DriveHighwayMode,
            KNNaviViewState.SafetyNormal,
            KNNaviViewState.SafetyTouch -> (if (eData == null || userClose == true) View.GONE else View.VISIBLE)
            else -> View.GONE
        }

        visibility = viewState

        this.delegate?.popupInfoSubViewDidChangedVisibility(this, visibility == View.VISIBLE)
    }
}
