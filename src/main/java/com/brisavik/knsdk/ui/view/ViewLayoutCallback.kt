/*
 * Stateless singleton that calls setDarkMode on the component it receives.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.ui.component.KNComponentView

internal object ViewLayoutCallback :Function1<KNComponentView, Unit>{
  override fun invoke(component: KNComponentView) {
    component.setDarkMode()
  }

}
