package com.brisavik.knsdk.ui.component

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.core.view.ViewCompat

import com.brisavik.knsdk.R
import com.brisavik.knsdk.accessibility.PopupButtonAccessibilityDelegate
import com.brisavik.knsdk.binding.YugoBinding
import com.brisavik.knsdk.guidance.knguidance.routeguide.objects.KNRoadEvent
import com.brisavik.knsdk.helper.setYugoIcon
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNNaviViewState

/**
 * A component view that shows a button for the current road event (yugo) on the navigation screen.
 * The button is only shown while a road event is set.
 */
class KNComponentYugoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : KNComponentView(context, attrs, defStyleAttr) {

    /**
     * The binding instance for the view.
     */
    private val binding = YugoBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Delegate that receives events such as clicking the yugo view.
     */
    var delegate: KNComponentYugoViewDelegate? = null

    /**
     * The road event shown by the button.
     * Setting a new value re-checks visibility and updates the button icon.
     */
    var roadEvent : KNRoadEvent? = null
        set(value) {
            // Only a changed value does any work, so assigning an equal event again leaves the
            // visibility and the icon untouched.
            if(field != value) {
                field = value
                // Visibility is rechecked first because a null value must hide the button even
                // though no icon update follows.
                checkVisibility()

                // On null the icon is left as it was; the view is already GONE, so the stale icon
                // is never shown.
                roadEvent?.let {
                    binding.yugoButton.setYugoIcon(it.code)
                }
            }
        }

    /**
     * Click event handler for the yugo button.
     */
    private fun handleYugoClick(it: View) {
        // A click that arrives while no road event is set is dropped and the delegate is not
        // called.
        roadEvent?.let { roadEvent->
            delegate?.yugoViewClickBtn(roadEvent)
        }
    }

    /**
     * Checks the current navigation state and toggles visibility of this view accordingly.
     */
    override fun checkVisibility() {
        val visibility = when (NaviState.viewState) {
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveHighwayMode -> {
                // The button appears only during normal or highway driving with an event set;
                // every other state hides it.
                if (roadEvent == null) View.GONE else View.VISIBLE
            }
            else -> {
                View.GONE
            }
        }
        setVisibility(visibility)
    }

    /**
     * Initializes the view.
     */
    override fun initialize() {
        binding.yugoButton.setOnClickListener { handleYugoClick(it) }
        checkVisibility()
        setDarkMode()

        ViewCompat.setAccessibilityDelegate(binding.root, PopupButtonAccessibilityDelegate())
    }

    /**
     * Sets the layout for child views.
     */
    override fun layoutSubViews() {
        checkVisibility()
    }

    /**
     * Sets the dark mode display for the view.
     */
    override fun setDarkMode() {
        with(binding.yugoButton){
            setBackgroundResource(if (NaviState.running) {
                R.drawable.drawable_button_with_shadow_n
            } else {
                R.drawable.drawable_button_with_shadow
            })
        }
    }

    /**
     * Updates the view state and adjusts visibility according to the current navigation state.
     */
    override fun setViewState() {
        checkVisibility()
    }

    /**
     * Updates component values. Currently no implementation is provided.
     */
    override fun setComponentValue() {

    }

    /**
     * Sets the status bar height. Currently no implementation is provided.
     */
    override fun setStatusBarHeight() {

    }
}
