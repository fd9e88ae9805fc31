/*
 * Connects the bottom menu's phone volume seek bar to the device volume. Each change in progress
 * is passed to the menu view. While the user drags, the menu's hide timer is paused. On release,
 * the timer is restarted, the new stream volume is applied with the system volume UI, and a sample
 * sound is played.
 */
package com.brisavik.knsdk.accessibility

import android.content.Context
import android.media.AudioManager
import android.widget.SeekBar
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.ui.component.KNComponentBottomMenuView
import com.brisavik.knsdk.ui.view.KNHideTimerView

class VolumeSeekBarListener(private val menuView: KNComponentBottomMenuView) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        menuView.scheduleVolumeUpdate(progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        KNHideTimerView.HideTimerUtil.cancelHideTimer(menuView)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        KNHideTimerView.HideTimerUtil.scheduleHide(menuView)

        // Divides by 15. For example, progress 6 gives 0.4, and with a stream maximum of 15 that
        // gives volume 6. The result is truncated by toInt.
        val volume: Float =
            menuView.binding.phoneVolumeSeekBar.progress.toFloat() / 15.0f
        val audioManager =
            menuView.volumeSettingUseCase.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.setStreamVolume(3, (audioManager.getStreamMaxVolume(3) * volume).toInt(),
        AudioManager.FLAG_SHOW_UI)
        // The raw resource "snd_0" is looked up by name and read again on each release, then
        // played at the menu's sndVolume.
        val sound = mutableListOf(
            menuView.let { observer ->
                observer.context.resources.openRawResource(
                    observer.context.resources.getIdentifier("snd_0",
                        "raw",
                        observer.context.packageName)).readBytes()
            })
        KNSoundPlayer.play(sound,
            menuView.sndVolume,
            false, null,
            null)

    }
}
