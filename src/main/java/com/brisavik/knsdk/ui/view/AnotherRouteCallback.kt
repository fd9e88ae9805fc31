/*
 * Handles a route-option choice from the dialog. It first copies the view's current avoid option
 * and route priority into the last-value fields, then writes the chosen ones, logs the button
 * press and reroutes.
 */
package com.brisavik.knsdk.ui.view

import com.brisavik.knsdk.KNRoutePriority
import com.brisavik.knsdk.common.network.analytixlog.KNUIButtonType
import com.brisavik.knsdk.dialog.RouteOptionSelectDialog

internal class AnotherRouteCallback(
    private val view: KNNaviView
) :Function3<RouteOptionSelectDialog, Int, KNRoutePriority,Unit>{
  override fun invoke(
      dialog: RouteOptionSelectDialog,
      avoidOption: Int,
      priority: KNRoutePriority,
  ) {
    view.lastRouteAvoidValue = view.avoidOption
    view.avoidOption = avoidOption

    view.lastRoutePriority = view.routePriority
    view.routePriority = priority

    view.sendAnalytixLog(KNUIButtonType.AnotherRoute)
    // Runs after both fields are updated, so the new route uses the chosen options.
    view.reroute()
  }

}
