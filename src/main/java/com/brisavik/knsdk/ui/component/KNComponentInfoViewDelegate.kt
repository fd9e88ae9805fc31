/*
 * Callback told whether the info view is shown, after each visibility check.
 */
package com.brisavik.knsdk.ui.component

interface KNComponentInfoViewDelegate {
    fun visibleInfoView(visible: Boolean)
}
