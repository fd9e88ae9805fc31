/*
 * Builds a spoken description for the top highway guide panel of a KNComponentHighwayInfoView on
 * every populated accessibility event of the attached view. It takes the panel's current texts
 * from the component's binding, picks the short or long builder from NaviState's view state, and
 * writes the result to the view's content description. When topRouteGuide is null or the top panel
 * is not visible, the description is left unchanged.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat

import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.component.KNComponentHighwayInfoView
import com.brisavik.knsdk.ui.view.KNNaviViewState

/**
 * topRouteGuide and binding are read from this component, and binding is dereferenced with !!, so
 * it must be set whenever topRouteGuide is.
 */
class HighwayInfoTopAccessibilityDelegate(
    private val highwayInfoView: KNComponentHighwayInfoView
) : AccessibilityDelegateCompat() {

    override fun onPopulateAccessibilityEvent(view: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(view, event)
        if (highwayInfoView.topRouteGuide == null) return

        if (highwayInfoView.binding!!.highwayInfoTop.root.visibility == View.VISIBLE && view != null) {
            val session = NaviState.session
            val viewState = NaviState.viewState
            // DriveNormal builds the short text from distance, unit and toll fare, and
            // DriveHighwayMode builds the long text with remaining time and the option flag as
            // well. Every other view state gives an empty string.
            val description = when (viewState) {
                KNNaviViewState.DriveNormal -> {
                    KNComponentHighwayInfoView.buildShortDesc(
                        highwayInfoView, highwayInfoView.topRouteGuide!!,
                        highwayInfoView.binding!!.highwayInfoTop.highwayInfoTopDistance.text.toString(), highwayInfoView.binding!!.highwayInfoTop.highwayInfoTopUnit.text.toString(), highwayInfoView.binding!!.highwayInfoTop.highwayInfoTopTollFare.text.toString()
                    )
                }
                KNNaviViewState.DriveHighwayMode -> {
                    KNComponentHighwayInfoView.buildLongDesc(
                        highwayInfoView, highwayInfoView.topRouteGuide!!, highwayInfoView.binding!!.highwayInfoTop.highwayInfoTopRemainTime.text.toString(),
                        highwayInfoView.binding!!.highwayInfoTop.highwayInfoTopDistance.text.toString(), highwayInfoView.binding!!.highwayInfoTop.highwayInfoTopUnit.text.toString(), highwayInfoView.binding!!.highwayInfoTop.highwayInfoTopTollFare.text.toString(),
                        highwayInfoView.binding!!.highwayInfoTop.highwayInfoTopOption.visibility == View.VISIBLE
                    )
                }
                else -> ""
            }
            view.contentDescription = description
        }
    }

}
