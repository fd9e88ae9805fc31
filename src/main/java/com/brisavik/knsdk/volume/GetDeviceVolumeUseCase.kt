package com.brisavik.knsdk.volume

import android.content.Context
import android.media.AudioManager
import kotlin.math.roundToInt

class GetDeviceVolumeUseCase internal constructor(
    private val context: Context,
) {
    fun execute(): Int {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val currentMusicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxMusicVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Rescales the music stream to 0..15; for example, 7 of max 25 gives 4.2, which rounds to
        // 4.
        return ((15f * currentMusicVolume) / maxMusicVolume).roundToInt()
    }
}
