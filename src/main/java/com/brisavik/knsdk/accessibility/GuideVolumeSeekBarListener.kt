/*
 * Handles the bottom menu's guide volume bar. Starting a drag pauses the menu's hide timer.
 * Releasing restarts the timer, passes the new volume to the view, tells the delegate and plays a
 * sample. Only the release changes the volume; moves in between are ignored.
 */
package com.brisavik.knsdk.accessibility

import android.widget.SeekBar
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer
import com.brisavik.knsdk.ui.component.KNComponentBottomMenuView
import com.brisavik.knsdk.ui.view.KNHideTimerView

class GuideVolumeSeekBarListener (private val view: KNComponentBottomMenuView) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    }

    /**
     * Keeps the menu from auto-hiding while the thumb is dragged.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        KNHideTimerView.HideTimerUtil.cancelHideTimer(view)
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // Restarted before the volume work, so the timer runs again even if loading or playing the
        // sample throws.
        KNHideTimerView.HideTimerUtil.scheduleHide(view)

        // Read from the binding's bar rather than the nullable seekBar argument.
        val progress = view.binding.guideVolumeSeekBar.progress
        // Progress is in tenths, so 7 becomes 0.7f.
        val newVolume = (progress / 10.0f)

        view.setSndVolume(newVolume)

        // Reports view.sndVolume as set by applySndVolume, not newVolume itself.
        view.delegate?.bottomMenuViewChangeVolume(view.sndVolume)

        view.context.also{
            // Plays the snd_0 sample at the new volume so the level can be heard.
            it.resources.getIdentifier("snd_0", "raw", it.packageName).also { resID ->
                val fileStream = it.resources.openRawResource(resID)
                val soundItem = fileStream.readBytes()

                var sounds = mutableListOf<ByteArray>(
                    soundItem
                )

                KNSoundPlayer.play(sounds, view.sndVolume, false, null, null)
            }
        }

    }
}
