/*
 * A button view that reports touches through onAccidentClick and picks its background from
 * NaviState.running.
 */
package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.brisavik.knsdk.R
import com.brisavik.knsdk.binding.AccidentBinding
import com.brisavik.knsdk.state.NaviState

/**
 * UI/Component - 사고 정보 버튼: a touch asks the navigation view (onAccidentClick) to show the
 * accident ahead in the popup view.
 */
internal class KNComponentAccidentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : KNComponentView(context, attrs, defStyleAttr) {

    private val binding: AccidentBinding = AccidentBinding.inflate(LayoutInflater.from(context), this)

    internal var onAccidentClick: (() -> Unit)? = null

    /**
     * onAccidentClick is read at touch time, so it can be set after initialize; while it is null a
     * touch does nothing.
     */
    override fun initialize() {
        setDarkMode()
        binding.accidentButton.setOnClickListener { onAccidentClick?.invoke() }
    }

    /**
     * Uses the drawable whose name ends in _n while NaviState.running is true, and the plain one
     * otherwise; call it again after that flag changes.
     */
    override fun setDarkMode() {
        binding.accidentButton.setBackgroundResource(
            if (NaviState.running) R.drawable.drawable_button_with_shadow_n else R.drawable.drawable_button_with_shadow
        )
    }
}
