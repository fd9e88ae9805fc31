/*
 * Marks the fuel control as a button and sets its spoken label from the current fuel type in
 * NaviState on each accessibility event.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import com.brisavik.knsdk.KNCarFuel
import com.brisavik.knsdk.state.NaviState

class FuelDescriptionDelegate(): AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info?.roleDescription = "버튼"
        info ?: return
        info.isClickable = true
    }

    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)

        // This is read on every event, so a fuel change shows up the next time the view is
        // announced. Only the pair's first element is used.
        val carFuel = NaviState.fuelType.first

        // Premium gasoline and regular gasoline get the same station/fuel phrase. Diesel gets its
        // own phrase, and LPG gets the charging-station phrase. Any other fuel value gives an
        // empty description.
        val description = when (carFuel) {
            KNCarFuel.KNCarFuel_Gasoline -> "주유소 휘발유"
            KNCarFuel.KNCarFuel_Diesel -> "주유소 경유"
            KNCarFuel.KNCarFuel_Premium_Gasoline -> "주유소 휘발유"
            KNCarFuel.KNCarFuel_LPG -> "충전소 LPG"
            else -> ""
        }

        host ?: return
        host.contentDescription = description
    }
}
