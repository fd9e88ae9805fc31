/*
 * Builds a spoken description for the bottom highway guide panel of a KNComponentHighwayInfoView
 * each time an accessibility event is populated for the attached view. It reads the texts the
 * panel currently shows, chooses a short or a long form by the global NaviState view state, and
 * stores the result as the view's content description. Nothing is changed while the bottom guide
 * is null or the panel is not visible.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat

import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentHighwayInfoView
import com.brisavik.knsdk.ui.view.KNNaviViewState

/**
 * The component supplies bottomRouteGuide and binding, and binding must be non-null whenever
 * bottomRouteGuide is set because it is dereferenced with !!.
 */
class HighwayInfoBottomAccessibilityDelegate(
    private val highwayInfoView: KNComponentHighwayInfoView
) : AccessibilityDelegateCompat() {

    override fun onPopulateAccessibilityEvent(view: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(view, event)
        if (highwayInfoView.bottomRouteGuide == null) return

        if (highwayInfoView.binding!!.highwayInfoBottom.root.visibility == View.VISIBLE && view != null) {
            val session = NaviState.session
            val viewState = NaviState.viewState
            // DriveNormal uses the short form built from the distance, unit and toll texts.
            // DriveHighwayMode also passes the remaining time and whether the option element is
            // shown. Any other state yields an empty string, which clears the earlier description.
            val description = when (viewState) {
                KNNaviViewState.DriveNormal -> {
                    KNComponentHighwayInfoView.buildShortDesc(
                        highwayInfoView, highwayInfoView.bottomRouteGuide!!,
                        highwayInfoView.binding!!.highwayInfoBottom.highwayInfoBottomDistance.text.toString(), highwayInfoView.binding!!.highwayInfoBottom.highwayInfoBottomUnit.text.toString(), highwayInfoView.binding!!.highwayInfoBottom.highwayInfoBottomTollFare.text.toString()
                    )
                }
                KNNaviViewState.DriveHighwayMode -> {
                    KNComponentHighwayInfoView.buildLongDesc(
                        highwayInfoView, highwayInfoView.bottomRouteGuide!!, highwayInfoView.binding!!.highwayInfoBottom.highwayInfoBottomRemainTime.text.toString(),
                        highwayInfoView.binding!!.highwayInfoBottom.highwayInfoBottomDistance.text.toString(), highwayInfoView.binding!!.highwayInfoBottom.highwayInfoBottomUnit.text.toString(), highwayInfoView.binding!!.highwayInfoBottom.highwayInfoBottomTollFare.text.toString(),
                        highwayInfoView.binding!!.highwayInfoBottom.highwayInfoBottomOption.visibility == View.VISIBLE
                    )
                }
                else -> ""
            }
            view.contentDescription = description
        }
    }

}
