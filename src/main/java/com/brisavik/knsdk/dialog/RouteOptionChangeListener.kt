/*
 * Adapter callback that writes each newly picked priority into the sheet's selectedPriority, where
 * the confirm listener later compares it with initialPriority.
 */
package com.brisavik.knsdk.dialog

import com.brisavik.knsdk.KNRoutePriority

internal class RouteOptionChangeListener(
    private val sheet: RouteOptionSelectDialog
) : RouteOptionSelectDialog.RouteOptionAdapter.PrioritySelectListener {
    override fun onRouteOptionChanged(routeOption: KNRoutePriority) {
        sheet.selectedPriority = routeOption
    }
}
