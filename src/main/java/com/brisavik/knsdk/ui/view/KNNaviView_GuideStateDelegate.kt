/*
 * Two callbacks from the navigation view to its host: one for each guide state assigned, one after
 * the view stopped the guidance.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.guidance.knguidance.KNGuideState

/**
 * Tells the host of a KNNaviView each guide state the view goes through, and that the user asked
 * the view to end the guidance.
 */
interface KNNaviView_GuideStateDelegate {
    fun naviViewGuideState(aGuideState: KNGuideState)
    fun naviViewGuideEnded(aNaviView: KNNaviView)
}
