/*
 * Applies a detail reply to a RecommendInfoView, filling its pager before marking it ready and
 * rechecking visibility.
 */
package com.brisavik.knsdk.accessibility

import android.view.View
import com.brisavik.knsdk.api.objects.KNPoiDetailResult
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.ui.component.RecommendInfoView

/**
 * Answers the POI detail request of a RecommendInfoView: the recommendations picked from the
 * details fill its pager and show it; an error or nothing to recommend shows its empty layout.
 */
internal class PoiDetailCallback(private val view: RecommendInfoView) : (KNError?, KNPoiDetailResult?) -> Unit {
    override fun invoke(error: KNError?, result: KNPoiDetailResult?) {
        val items = if (error == null && result?.detailList != null) view.filterRecommendInfos(result) else emptyList()
        // An error, an absent detail list or a filter that keeps nothing all land here, leaving
        // readyToShow and the pager untouched.
        if (items.isEmpty()) {
            view.setEmptyLayoutVisible(View.VISIBLE)
            return
        }
        // The adapter's own list is replaced in place before notifyDataSetChanged redraws the
        // pages.
        view.adapterOf().items.apply {
            clear()
            addAll(items)
        }
        view.adapterOf().notifyDataSetChanged()
        view.updateDotVisibility(items.size)
        view.setEmptyLayoutVisible(View.GONE)
        view.readyToShow = true
        view.checkVisibility()
    }
}
