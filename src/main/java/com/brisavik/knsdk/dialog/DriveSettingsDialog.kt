/*
 * Shows a see-through, undimmed settings panel for dark mode, guidance-voice volume and device
 * media volume, and closes itself when the hide timer fires. onCreateView inflates the layout,
 * checks each required child view and builds binding, hiding the volume rows when showDeviceVolume
 * is false. onViewCreated then wires the listener classes and starts observing device volume.
 * Those listeners read and write binding, volume, darkMode and setDeviceVolumeUseCase directly, so
 * they only work between onViewCreated and onDestroyView, which stops the observer and nulls
 * binding. onResume and onPause start and stop the hide timer.
 */
package com.brisavik.knsdk.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBindings
import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.SettingsBinding
import com.brisavik.knsdk.ui.events.DebouncedClickListener
import com.brisavik.knsdk.helper.ShadowLayoutListener
import com.brisavik.knsdk.ui.view.KNHideTimerView
import com.brisavik.knsdk.ui.view.KNTextView
import com.brisavik.knsdk.volume.ContextHolder
import com.brisavik.knsdk.volume.GetDeviceVolumeUseCase
import com.brisavik.knsdk.volume.VolumeChangeObserver
import java.util.Timer
import java.util.TimerTask

/**
 * DriveSettingsDialog
 *
 * 주행 관련 환경 설정값(다크모드, 안내 음성, 기기 음량)을 변경할 수 있는 다이얼로그입니다.
 *
 * 다크모드 및 볼륨 관련 콜백을 통해 상위(Activity, Fragment)와 연동합니다.
 * 화면이 보이는 동안 숨김 타이머(KNHideTimerView)가 동작하며, 시간이 지나면 다이얼로그가 닫힙니다.
 *
 * @param showDeviceVolume 음량 관련(기기 음량, 안내 음성) UI 노출 여부
 * @param darkMode 초기 다크모드 상태
 * @param volume 초기 안내 음성 볼륨(0f ~ 1f)
 * @param onDarkModeChanged 다크모드 상태 변경 시 외부로 콜백
 * @param onVolumeChanged 안내 음성 볼륨 설정 변경 시 외부로 콜백
 * @param onDismiss 다이얼로그 닫힘 시 콜백
 */
internal class DriveSettingsDialog(
    private val showDeviceVolume: Boolean,
    internal var darkMode: Boolean,
    internal var volume: Float,
    internal val onDarkModeChanged: ((DriveSettingsDialog, Boolean) -> Unit)?,
    internal val onVolumeChanged: ((DriveSettingsDialog, Float) -> Unit)?,
    private val onDismiss: (() -> Unit)?
) : DialogFragment(), KNHideTimerView {

    override val hideDelaySeconds = 5000L
    override var timer: Timer? = null
    override var timerTask: TimerTask? = null
    /**
     * Runs when the hide timer expires; dismissAllowingStateLoss avoids the exception a plain
     * dismiss throws once the host has saved its state, which a timer firing after the screen is
     * left can hit.
     */
    override fun hideAction() = dismissAllowingStateLoss()

    /**
     * Null before onCreateView finishes and after onDestroyView; the listener classes dereference
     * it with !!, so they must only fire while the view exists.
     */
    internal var binding: SettingsBinding? = null
    private lateinit var getDeviceVolumeUseCase: GetDeviceVolumeUseCase
    /**
     * Internal because DeviceVolumeSeekListener takes its context to reach AudioManager.
     */
    internal lateinit var setDeviceVolumeUseCase: ContextHolder
    private lateinit var trackingDeviceVolumeUseCase: VolumeChangeObserver

    /**
     * The DialogInterface argument is ignored; only the outer onDismiss callback is forwarded.
     */
    private fun handleDismiss(di: DialogInterface) {
        onDismiss?.invoke()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // 다이얼로그 기본 세팅
        dialog?.window?.apply {
            // Window features must be requested before content is added to the window, so this
            // runs before the view is returned.
            requestFeature(Window.FEATURE_NO_TITLE)
            setBackgroundDrawableResource(android.R.color.transparent)
            // Together with the transparent background, this keeps the screen behind the panel
            // visible and undimmed.
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        // Outside touches do not close it; it closes through the close button or the hide timer.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setOnDismissListener(::handleDismiss)

        // View Inflate & Bind
        val view = inflater.inflate(
            R.layout.dialog_drive_settings,
            container,
            false
        )
        // 필수 뷰를 차례로 찾고, 하나라도 없으면 해당 ID로 예외를 던집니다.
        var missingId = R.id.drive_setting_btn_close
        // missingId is advanced before each lookup, so a null result jumps out via return@bind
        // with missingId naming the failed view for the throw below; on success, return root
        // leaves onCreateView directly.
        run bind@{
            val titleText = ViewBindings.findChildViewById<KNTextView>(view, missingId) ?: return@bind
            missingId = R.id.drive_setting_constraint_layout
            val optionLayout = ViewBindings.findChildViewById<ConstraintLayout>(view, missingId) ?: return@bind
            missingId = R.id.drive_setting_darkmode_click_layer
            val separator = ViewBindings.findChildViewById<View>(view, missingId) ?: return@bind
            missingId = R.id.drive_setting_darkmode_onoff
            val toggle = ViewBindings.findChildViewById<SwitchCompat>(view, missingId) ?: return@bind
            missingId = R.id.drive_setting_darkmode_title
            // These two views are only checked for presence and are not passed into the binding.
            ViewBindings.findChildViewById<KNTextView>(view, missingId) ?: return@bind
            missingId = R.id.drive_setting_darkmode_zone_divider
            ViewBindings.findChildViewById<View>(view, missingId) ?: return@bind
            missingId = R.id.drive_setting_device_volume_seek_bar
            val speedSeekBar = ViewBindings.findChildViewById<AppCompatSeekBar>(view, missingId) ?: return@bind
            missingId = R.id.drive_setting_device_volume_title
            val valueText = ViewBindings.findChildViewById<KNTextView>(view, missingId) ?: return@bind
            missingId = R.id.drive_setting_device_volume_zone_divider
            val separator2 = ViewBindings.findChildViewById<View>(view, missingId) ?: return@bind
            missingId = R.id.drive_setting_volume_seek_bar
            val volumeSeekBar = ViewBindings.findChildViewById<AppCompatSeekBar>(view, missingId) ?: return@bind
            missingId = R.id.drive_setting_volume_title
            val hintText = ViewBindings.findChildViewById<KNTextView>(view, missingId) ?: return@bind
            missingId = R.id.drive_setting_volume_zone_divider
            val footer = ViewBindings.findChildViewById<View>(view, missingId) ?: return@bind

            val root = view as FrameLayout
            // Binding names differ from the ids: titleText holds the close button, separator the
            // dark-mode click layer, speedSeekBar the device-volume bar and volumeSeekBar the
            // guidance-volume bar.
            binding = SettingsBinding(
                root,
                titleText,
                optionLayout,
                separator,
                toggle,
                speedSeekBar,
                valueText,
                separator2,
                volumeSeekBar,
                hintText,
                footer
            )
            // Without device volume, the option panel is shrunk to size_112 and the six volume-row
            // views are hidden, leaving only the dark-mode row.
            if (!showDeviceVolume) {
                // 음량 관련 요소 모두 Gone
                binding!!.optionLayout.apply {
                    layoutParams = layoutParams.apply {
                        height = this@DriveSettingsDialog.resources.getDimensionPixelSize(R.dimen.size_112)
                    }
                }
                binding!!.valueText.visibility = View.GONE
                binding!!.speedSeekBar.visibility = View.GONE
                binding!!.separator2.visibility = View.GONE
                binding!!.hintText.visibility = View.GONE
                binding!!.volumeSeekBar.visibility = View.GONE
                binding!!.footer.visibility = View.GONE
            }

            return root
        }
        // Reached only when one of the lookups above returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observer is switched off before binding is cleared so its callback cannot touch a
        // null binding; this relies on onViewCreated having set the lateinit field.
        trackingDeviceVolumeUseCase.setEnabled(false, null)
        binding = null
    }

    override fun onPause() {
        super.onPause()
        // The hide timer runs only while the dialog is resumed.
        stopHideTimer()
    }

    override fun onResume() {
        super.onResume()
        // Coming back to the foreground starts the countdown again.
        startHideTimer()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // 뷰 렌더링 이후의 필요한 초기화 작업
        // 1. 그림자 처리
        binding!!.optionLayout.apply {
            // ShadowLayoutListener receives the option panel once layout passes run, so sizes are
            // known when the shadow is applied.
            viewTreeObserver.addOnGlobalLayoutListener(
                ShadowLayoutListener(this)
            )
        }
        // 2. DI
        getDeviceVolumeUseCase = GetDeviceVolumeUseCase(requireActivity())
        setDeviceVolumeUseCase = ContextHolder(requireActivity())
        // The observer shares the same GetDeviceVolumeUseCase, so values it reports use the same
        // scale as the initial read below.
        trackingDeviceVolumeUseCase = VolumeChangeObserver(requireActivity(), getDeviceVolumeUseCase)
        // 3. Volume Observing 시작
        trackingDeviceVolumeUseCase.setEnabled(true) { deviceVolume ->
            binding!!.speedSeekBar.progress = deviceVolume
            // Guidance voice cannot be adjusted while device volume is 0: a reading of 0 disables
            // the bar, 1 or more enables it.
            binding!!.volumeSeekBar.isEnabled = (deviceVolume > 0)
            stopHideTimer()
            // Stopping then starting restarts the countdown, so an external volume change keeps
            // the dialog open.
            startHideTimer()
        }
        // 4. 기기 음량 시크바
        val deviceVolume = getDeviceVolumeUseCase.execute()
        binding!!.speedSeekBar.progress = deviceVolume
        // DeviceVolumeSeekListener turns progress 0..15 into a fraction of the stream maximum on
        // release.
        binding!!.speedSeekBar.setOnSeekBarChangeListener(DeviceVolumeSeekListener(dialog = this))
        // 5. 안내 음성 시크바
        binding!!.volumeSeekBar.isEnabled = (deviceVolume > 0)
        // Maps 0f..1f onto 0..10 by truncation: volume 0.5 gives 5, and VolumeSeekListener divides
        // by 10 on release to get 0.5 back.
        binding!!.volumeSeekBar.progress = (volume * 10).toInt()
        binding!!.volumeSeekBar.setOnSeekBarChangeListener(VolumeSeekListener(dialog = this))
        // 6. 다크모드 설정
        binding!!.toggle.isChecked = darkMode
        // The dark-mode click layer is wrapped in DebouncedClickListener with 1000L, and the same
        // dialog is passed as both arguments.
        binding!!.separator.setOnClickListener(
            DebouncedClickListener(DarkModeClickListener(dialog = this, outer = this), 1000L)
        )
        // 7. 닫기 버튼 설정
        binding!!.titleText.setOnClickListener(
            DebouncedClickListener(CloseDialogClickListener(dialog = this), 1000L)
        )
    }
}
