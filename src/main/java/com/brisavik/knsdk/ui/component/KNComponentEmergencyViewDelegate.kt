/*
 * One callback fired when the emergency button is touched.
 */
package com.brisavik.knsdk.ui.component

/** UI/Component - 긴급 버튼 Delegate */
interface KNComponentEmergencyViewDelegate {
    fun emergencyButtonViewClick()
}
