/*
 * Hosts an emergency button that passes clicks to the delegate and picks its background drawable
 * from NaviState.running. The visibility, layout, status-bar, view-state and value hooks are
 * empty, so the background changes only when setDarkMode is called and visibility is left to the
 * parent.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.EmergencyBinding
import com.brisavik.knsdk.state.NaviState

class KNComponentEmergencyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KNComponentView(context, attrs, defStyleAttr) {

    private val binding: EmergencyBinding = EmergencyBinding.inflate(LayoutInflater.from(context), this)

    override fun checkVisibility() {
    }

    override fun initialize() {
        setDarkMode()

        binding.emergencyBtn.setOnClickListener {
            // Nothing happens on click until a delegate is assigned, and unlike the
            // current-position button there is no debounce here.
            delegate?.emergencyButtonViewClick()
        }
    }

    override fun layoutSubViews() {
    }

    override fun setStatusBarHeight() {
    }

    override fun setViewState() {
    }

    override fun setComponentValue() {
    }

    override fun setDarkMode() {
        // The background follows NaviState.running. It is called from initialize so the first
        // draw already matches the current mode.
        binding.emergencyBtn.setBackgroundResource(if (NaviState.running)
            R.drawable.drawable_button_with_shadow_n
        else
            R.drawable.drawable_button_with_shadow)
    }

    var delegate: KNComponentEmergencyViewDelegate? = null
}
