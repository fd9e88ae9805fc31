/*
 * RecyclerView smooth scroller that, when a vertical scroll ends, aligns the target item's top
 * with the top of the list.
 */
package com.brisavik.knsdk.dialog

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

internal class StartSnapScroller(context: Context) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
}
