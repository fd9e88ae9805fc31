/*
 * Property delegate for a KNGuideState that forwards the new value to the view's
 * guideStateDelegate, when one is set, after every assignment, even when the value is unchanged.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.guidance.knguidance.KNGuideState
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class GuideStateTracker(
  state: KNGuideState,
  private val view: KNNaviView
) : ObservableProperty<KNGuideState>(state){
  override fun afterChange(property: KProperty<*>, oldValue: KNGuideState, newValue: KNGuideState) {
    // delegate 가 있을 때 변경된 KNGuideState 값을 전달한다.
      view.guideStateDelegate?.naviViewGuideState(
        newValue
      )
  }
}
