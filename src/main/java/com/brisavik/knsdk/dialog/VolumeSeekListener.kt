package com.brisavik.knsdk.dialog

import android.widget.SeekBar
import com.brisavik.knsdk.common.soundplayer.KNSoundPlayer

/**
 * VolumeSeekListener
 *
 * 안내 음성(볼륨) 시크바(SeekBar) 변경 이벤트를 처리하는 리스너입니다.
 *
 * - 사용자가 시크바를 터치하면 숨김 타이머를 멈추고, 손을 떼면 다시 시작합니다.
 * - onStopTrackingTouch에서 0~10 단위의 볼륨 세팅값을 0~1 float 값으로 변환해 저장합니다.
 * - 변경된 볼륨값을 콜백(onVolumeChanged)으로 상위에 알립니다.
 * - 변경된 볼륨값으로 안내음(snd_0)을 재생해 미리 들려줍니다.
 *
 * @param dialog DriveSettingsDialog 인스턴스 (UI 및 타이머/볼륨 상태 제어에 사용)
 */
internal class VolumeSeekListener(
    private val dialog: DriveSettingsDialog
): SeekBar.OnSeekBarChangeListener {

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        dialog.stopHideTimer()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        dialog.startHideTimer()
        // Progress 0..10 maps to 0..1 in steps of 0.1, so progress 7 stores 0.7.
        dialog.volume = dialog.binding!!.volumeSeekBar.progress / 10f
        // The value is stored before the callback and the preview, so both see the new volume.
        dialog.onVolumeChanged?.invoke(dialog, dialog.volume)// 콜백과 볼륨 세팅값 반영

        val context = dialog.requireActivity()
        // getIdentifier returns 0 when no such raw resource exists, and openRawResource then
        // throws.
        val resourceId = context.resources.getIdentifier("snd_0", "raw", context.packageName)
        val soundData = context.resources.openRawResource(resourceId).readBytes()

        KNSoundPlayer.play(mutableListOf(soundData), dialog.volume, false, null, null)// 선택된 볼륨으로 안내 음성 재생
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = Unit
}
