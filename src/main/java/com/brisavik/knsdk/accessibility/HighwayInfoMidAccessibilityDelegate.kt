/*
 * Builds a spoken description for the middle highway guide panel of a KNComponentHighwayInfoView
 * whenever an accessibility event is populated for the attached view. The panel's displayed texts
 * are read at that moment, and NaviState's view state picks a short or a long description. The
 * result becomes the view's content description. Nothing is set while midRouteGuide is null or the
 * middle panel is hidden.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat

import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentHighwayInfoView
import com.brisavik.knsdk.ui.view.KNNaviViewState

/**
 * Holds the component whose midRouteGuide and binding are read; binding is force-unwrapped, so it
 * has to exist once midRouteGuide is non-null.
 */
class HighwayInfoMidAccessibilityDelegate(
    private val highwayInfoView: KNComponentHighwayInfoView
) : AccessibilityDelegateCompat() {

    override fun onPopulateAccessibilityEvent(view: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(view, event)
        if (highwayInfoView.midRouteGuide == null) return

        if (highwayInfoView.binding!!.highwayInfoMid.root.visibility == View.VISIBLE && view != null) {
            val session = NaviState.session
            val viewState = NaviState.viewState
            // The short form in DriveNormal takes distance, unit and toll fare. The long form in
            // DriveHighwayMode adds remaining time and the option view's visibility. All other
            // states set an empty description.
            val description = when (viewState) {
                KNNaviViewState.DriveNormal -> {
                    KNComponentHighwayInfoView.buildShortDesc(
                        highwayInfoView, highwayInfoView.midRouteGuide!!,
                        highwayInfoView.binding!!.highwayInfoMid.highwayInfoMidDistance.text.toString(), highwayInfoView.binding!!.highwayInfoMid.highwayInfoMidUnit.text.toString(), highwayInfoView.binding!!.highwayInfoMid.highwayInfoMidTollFare.text.toString()
                    )
                }
                KNNaviViewState.DriveHighwayMode -> {
                    KNComponentHighwayInfoView.buildLongDesc(
                        highwayInfoView, highwayInfoView.midRouteGuide!!, highwayInfoView.binding!!.highwayInfoMid.highwayInfoMidRemainTime.text.toString(),
                        highwayInfoView.binding!!.highwayInfoMid.highwayInfoMidDistance.text.toString(), highwayInfoView.binding!!.highwayInfoMid.highwayInfoMidUnit.text.toString(), highwayInfoView.binding!!.highwayInfoMid.highwayInfoMidTollFare.text.toString(),
                        highwayInfoView.binding!!.highwayInfoMid.highwayInfoMidOption.visibility == View.VISIBLE
                    )
                }
                else -> ""
            }
            view.contentDescription = description
        }
    }

}
