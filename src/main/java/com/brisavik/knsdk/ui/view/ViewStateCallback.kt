/*
 * Stateless singleton that calls setViewState on the component it receives.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.ui.component.KNComponentView

internal object ViewStateCallback : Function1<KNComponentView, Unit> {
  override fun invoke(component: KNComponentView) {
    component.setViewState()
  }
}
