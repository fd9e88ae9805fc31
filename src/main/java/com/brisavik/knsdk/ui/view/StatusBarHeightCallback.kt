/*
 * Stateless singleton that tells the component it receives to apply its status bar height.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.ui.component.KNComponentView

internal object StatusBarHeightCallback :Function1<KNComponentView, Unit>{
  override fun invoke(component: KNComponentView) {
    component.setStatusBarHeight()
  }

}
