/*
 * Pushes the guide's current position into a component. Next-direction views are left untouched,
 * sign views also get the matched GPS speed, and every other component gets the location, which
 * must be non-null because the !! throws otherwise.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.ui.component.KNComponentNextDirectionView
import com.brisavik.knsdk.ui.component.KNComponentSignView
import com.brisavik.knsdk.ui.component.KNComponentView

internal class LocationUpdateCallback(
    private val guide: KNGuide_Location
) :Function1<KNComponentView, Unit>{
  override fun invoke(component: KNComponentView) {
    if(component is KNComponentNextDirectionView){
      // 다음 방향 뷰에는 현재 위치를 전달하지 않는다.
    } else {
      if (component is KNComponentSignView) {
        component.curSpeed = guide.gpsMatched.speed
      }
      component.curLocation = guide.location!!
    }
  }

}
