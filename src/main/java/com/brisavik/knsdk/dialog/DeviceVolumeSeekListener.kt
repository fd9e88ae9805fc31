package com.brisavik.knsdk.dialog

import android.content.Context
import android.media.AudioManager
import android.widget.SeekBar
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer

/**
 * DeviceVolumeSeekListener
 *
 * 기기 볼륨 시크바(SeekBar) 변경 이벤트를 처리하는 리스너입니다.
 *
 * - 사용자가 시크바를 터치하면 숨김 타이머를 멈추고, 손을 떼면 다시 시작합니다.
 * - 시크바가 해제(onStopTrackingTouch)되면 볼륨 값을 실제 기기 볼륨에 반영합니다.
 * - 시크바의 값(progress 0~15)을 최대 음량 대비 비율로 변환하여 미디어 볼륨으로 설정합니다.
 * - 기기 볼륨이 0이면 안내 음성 시크바를 비활성화합니다.
 * - 변경 후 안내음을 현재 안내 음성 볼륨으로 재생합니다.
 *
 * @param dialog DriveSettingsDialog 인스턴스 (UI 및 타이머 연동)
 */
internal class DeviceVolumeSeekListener(
    private val dialog: DriveSettingsDialog
) : SeekBar.OnSeekBarChangeListener {

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        dialog.stopHideTimer()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        dialog.startHideTimer()
        // Progress is divided by 15 to give a 0..1 ratio. For example, progress 6 gives 0.4, and a
        // stream maximum of 25 then sets (25 * 0.4).toInt() = 10.
        val deviceVolume = dialog.binding!!.speedSeekBar.progress / 15f
        with(dialog.setDeviceVolumeUseCase.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager) {
            val newVolume = (getStreamMaxVolume(AudioManager.STREAM_MUSIC) * deviceVolume).toInt()
            setStreamVolume(
                AudioManager.STREAM_MUSIC,
                newVolume,
                AudioManager.FLAG_SHOW_UI
            )
        }
        // The guidance seek bar is disabled whenever the computed media ratio is zero.
        dialog.binding!!.volumeSeekBar.isEnabled = (deviceVolume > 0)

        // raw 리소스의 안내음을 읽어 재생
        val context = dialog.requireActivity()
        val resourceId = context.resources.getIdentifier("snd_0", "raw", context.packageName)
        val soundData = context.resources.openRawResource(resourceId).readBytes()

        // The preview plays at the stored guidance volume, on top of the media volume just
        // applied.
        KNSoundPlayer.play(mutableListOf(soundData), dialog.volume, false, null, null)
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = Unit
}
