/*
 * Shows a popup about an approaching emergency vehicle, driven by assignments to eData. The first
 * non-null value plays a voice clip once. While the data is in the on-sight state, the popup shows
 * distance and start time. Any other state, or null data, sends one message to the main-thread
 * handler, which relabels the popup as passed and starts a countdown thread on the shared
 * timerCnt. When the countdown ends, or the close button is pressed, userClose is set, which
 * freezes eData and keeps the view hidden.
 */
package com.brisavik.knsdk.accessibility

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isGone
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.binding.PopupInfoEmergencyBinding
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCitsState
import com.brisavik.knsdk.guidance.knguidance.citsguide.objects.KNCits_Emergency
import com.brisavik.knsdk.guidance.knsoundcontainer.KNVoiceGenderType
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoSubViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentView
import com.brisavik.knsdk.ui.view.KNNaviViewState
import java.util.Locale
import kotlin.concurrent.thread

class EmergencyPopupView: KNComponentView {

    var delegate: KNComponentPopupInfoSubViewDelegate? = null

    private val binding: PopupInfoEmergencyBinding
    private val handler: Handler
    /**
     * Set by the close button or when the countdown ends; once true, the eData setter drops every
     * assignment and checkVisibility hides the view in all states.
     */
    var userClose = false
    /**
     * Countdown ticks of 100 ms each, starting at 59; the countdown thread decrements it and
     * main-thread posts draw it.
     */
    var timerCnt: Int = 0
    /**
     * Becomes true when the voice clip is started and is never cleared here, so the clip is
     * attempted at most once per view instance.
     */
    var voiceChk = false
    /**
     * True once the countdown has begun, so refreshEmergencyInfo does not start a second countdown
     * thread.
     */
    var closeRun = false

    var eData: KNCits_Emergency? = null
        set(value) {
            if (!userClose) {
                // The voice is tried only on a null to non-null change, not when an existing alert
                // is updated.
                if (field == null && value != null) {
                    if (!voiceChk) {
                        userClose = false
                        timerCnt = 59
                        voiceChk = true
                        val guide = KNSDK.sharedGuidance()
                        val gender = guide?.sndContainer?.genderType
                        var url: String? = null

                        // Any gender other than the man type, including a null guidance or sound
                        // container, uses the woman clip.
                        if (gender == KNVoiceGenderType.KNVoiceGenderType_Man) {
                            url = value.voiceMan
                        } else {
                            url = value.voiceWoman
                        }
                        val mp = MediaPlayer()
                        // Loading runs on a worker thread and playback is handed back to the main
                        // looper; any exception releases the player so nothing plays.
                        thread(name = "comp_popupInfo_emergency_voice") {
                            try {
                                mp.setDataSource(context, Uri.parse(url))
                                // prepare() blocks this worker thread until the source is ready.
                                mp.prepare()

                                Handler(Looper.getMainLooper()).post(Runnable {
                                    KNSoundPlayer.play(arrayListOf(mp), true, { arrayListOf<MediaPlayer>(MediaPlayer()) }, null)
                                })
                            } catch (e: Exception) {
                                mp.release()
                            }
                        }
                    }
                }

                field = value
                refreshEmergencyInfo()
            }
        }

    constructor(context: Context):
            this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        val inflater = LayoutInflater.from(context)
        binding = PopupInfoEmergencyBinding.inflate(inflater, this)
        timerCnt = 59
        // Any message starts the closing countdown, since msg.what is not read. The progress
        // maximum is the current timerCnt, normally 59.
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                closeRun = true
                binding.btnProgressLayout.isGone = false
                binding.btnProgress.max = timerCnt

                binding.remainDist.text = "차량 통과 완료"

                thread(name = "comp_popupInfo_emergency") {
                    while(true){

                        Thread.sleep(100)

                        Handler(Looper.getMainLooper()).post(Runnable {
                            binding.btnProgress.progress = timerCnt
                            // Reads timerCnt when the post runs, not when it was queued, so 59
                            // shows 5 and any value below 10 shows 0.
                            binding.btnCountText.text = (timerCnt / 10).toString()
                        })

                        // Counting down from 59, zero is reached after 59 ticks, about 5.9
                        // seconds, which closes the popup and ends the loop.
                        timerCnt--

                        if (timerCnt == 0) {

                            // 팝업 종료
                            Handler(Looper.getMainLooper()).post(Runnable {
                                // Setting userClose first makes checkVisibility hide the view
                                // whatever eData holds.
                                userClose = true
                                eData = null
                                checkVisibility()
                            })

                            break

                        }
                    }
                }
            }
        }
    }

    private fun onCloseClick(view: View) {
        userClose = true
        checkVisibility()
    }

    /**
     * Called after every accepted eData assignment. Only the on-sight state fills the text fields
     * and hides the progress bar; other states and null data start the countdown unless it is
     * already running.
     */
    fun refreshEmergencyInfo() {
        eData?.let {
            if (it.state == KNCitsState.KNCitsState_OnSight) {
                val curLoc = curLocation!!

                // 0보다 작으면 0, 현재위치로 도착했읋때
                val value = curLoc.distFromS - it.location.distFromS
                // The current position's distFromS minus the alert's, clamped at zero: 1200 and
                // 900 give 300m, 800 and 900 give 0m.
                val remainDistance = if (value > 0) value else 0

                binding.remainDist.text = String.format(Locale.getDefault(), "%dm 뒤에서 접근 중", remainDistance)

                // updateTime is split at spaces and its second token at colons, so a second token
                // of 14:05:30 yields 14:05 in the start-time label.
                val splitData = it.updateTime?.split(" ")
                val timeParts = splitData?.get(1)?.split(":")

                val absData : String? = timeParts?.get(0)+":"+timeParts?.get(1)

                binding.time.text = String.format(Locale.getDefault(), "발생시간 %s 경", absData)

                binding.btnProgressLayout.visibility = GONE
            } else {
                if (!closeRun)
                    handler.sendEmptyMessage(6432184)
            }
        } ?: kotlin.run {
            if (!closeRun)
                handler.sendEmptyMessage(6432184)
        }

        checkVisibility()
    }

    /**
     * Visible only in the five listed safety and drive states, and only while userClose is false;
     * the delegate is told the result on every call.
     */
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

                hidden = userClose
            }
            else -> {
                hidden = true
            }
        }
        this.isGone = hidden

        this.delegate?.popupInfoSubViewDidChangedVisibility(this, !this.isGone)
    }

    override fun initialize() {
        // The close button responds only after initialize has run, since the listener is attached
        // here and not in the constructor.
        binding.closeBtn.setOnClickListener(::onCloseClick)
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
