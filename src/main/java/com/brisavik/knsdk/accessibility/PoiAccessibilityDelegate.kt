/*
 * Speaks the recommendation on the RecommendInfoView's current page, reading the adapter items and
 * the selected dot index afresh at each event.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import android.view.accessibility.AccessibilityEvent
import com.brisavik.knsdk.ui.component.RecommendInfoView
import com.brisavik.knsdk.ui.utils.getKNDistStr

/**
 * Reads the recommendation on the current pager page: its name and its distance. Each populated
 * event replaces the host's contentDescription.
 */
internal class PoiAccessibilityDelegate(private val view: RecommendInfoView) : View.AccessibilityDelegate() {
    override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
        super.onPopulateAccessibilityEvent(host, event)
        val items = view.adapterOf().items
        // An index beyond the list returns early and keeps whatever description the host already
        // had.
        val info = items.getOrNull(view.selectedDotOf())?.first ?: return
        host.contentDescription = "${info.name}, ${getKNDistStr(info.distance)}"
    }
}
