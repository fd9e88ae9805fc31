/*
 * A popup subview that shows the name and address of a chosen via point while driving, with a
 * delete button and a close button. Setting via updates the text and hides the delete button if
 * the active trip has already passed that point, then rechecks visibility. The popup shows only
 * when via is set, guidance is not paused and a drive view state is active, and each check is
 * reported to the delegate. Delete asks the delegate to remove the via before clearing it, while
 * close only clears it; the buttons respond only after initialize has run.
 */
package com.brisavik.knsdk.accessibility

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.binding.ViaPopupInfoBinding
import com.brisavik.knsdk.common.objects.KNPOI
import com.brisavik.knsdk.helper.setTextNoBreak
import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentPopupInfoSubViewDelegate
import com.brisavik.knsdk.ui.component.KNComponentView
import com.brisavik.knsdk.ui.view.KNNaviViewState

internal class ViaPopupInfoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : KNComponentView(context, attrs, defStyleAttr) {

    /**
     * The binding is inflated and attached at construction, so the via setter can write into its
     * text views at once.
     */
    val binding = ViaPopupInfoBinding.inflate(LayoutInflater.from(context), this, true)

    var delegate: KNComponentPopupInfoSubViewDelegate? = null

    var via: KNPOI? = null
        set(newValue) {
            // Assigning an equal point does nothing. Setting null skips the text update but still
            // runs checkVisibility, which hides the popup.
            if (field != newValue) {
                field = newValue
                if (newValue != null) {
                    binding.popupInfoViaName.setTextNoBreak(newValue.name)
                    binding.popupInfoViaAddress.setText(newValue.address)

                    // With no shared guidance or no trip, the point counts as not passed, so the
                    // delete button stays visible.
                    val sharedGuidance = KNSDK.sharedGuidance()
                    var passedVia = false
                    if (sharedGuidance != null) {
                        val trip = sharedGuidance.trip
                        if (trip?.passedVias()?.any { newValue == it } == true) {
                            passedVia = true
                        }
                    }

                    // A via point already passed can no longer be removed
                    if (passedVia) {
                        binding.popupInfoViaDelete.visibility = GONE
                    } else {
                        binding.popupInfoViaDelete.visibility = VISIBLE
                    }
                }
                this.checkVisibility()
            }
        }

    override fun setViewState() {}
    override fun setStatusBarHeight() {}

    override fun checkVisibility() {
        val naviState = NaviState.session
        val viewState = NaviState.viewState
        this.visibility = when (viewState) {
            KNNaviViewState.DriveNormal,
            KNNaviViewState.DriveTouch,
            KNNaviViewState.DriveHighwayMode,
            KNNaviViewState.DriveFullRoute,
            KNNaviViewState.DriveSection -> {
                // The popup shows only in these five drive states, and only when a via is set and
                // navigation is not paused.
                if (this.via != null && !NaviState.paused) VISIBLE else GONE
            }
            else -> GONE
        }
        // The delegate is told on every check, even when the visibility did not change.
        delegate?.popupInfoSubViewDidChangedVisibility(this, this.visibility == VISIBLE)
    }

    override fun setDarkMode() {}

    override fun layoutSubViews() {}
    override fun setComponentValue() {}

    private fun onRemoveViaClicked(view: View) {
        // via is read before it is cleared, because clearing it hides the popup and the delegate
        // needs the point to remove it.
        this.delegate?.popupInfoSubViewWillRemoveVia(via!!)
        this.via = null
    }

    private fun onClearViaClicked(view: View) {
        this.via = null
    }

    override fun initialize() {
        binding.popupInfoViaDelete.setOnClickListener { onRemoveViaClicked(it) }
        binding.popupInfoViaClose.setOnClickListener { onClearViaClicked(it) }
    }
}
