/*
 * Stateless singleton that asks the component it receives to lay out its sub-views.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.ui.component.KNComponentView

internal object LayoutSubViewsCallback : Function1<KNComponentView, Unit>{
  override fun invoke(component: KNComponentView) {
    component.layoutSubViews()
  }
}
