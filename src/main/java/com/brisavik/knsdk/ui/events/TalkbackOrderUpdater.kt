/*
 * A one-shot layout listener that rebuilds the accessibility traversal order of the caller's
 * views. On the first layout it removes itself and splits talkbackOrderList into visible,
 * focusable ids and the rest. When the kept set differs from preTalkbackOrderList, it clears the
 * links on the other views and chains the kept ones in a ring.
 */
package com.brisavik.knsdk.ui.events

import android.view.View
import android.view.ViewTreeObserver
import com.brisavik.knsdk.ui.view.KNNaviView

internal class TalkbackOrderUpdater(private val caller: KNNaviView) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed first, so each registration runs once and a later update needs a new
        // registration.
        caller.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val finder = caller
        // Visible and focusable views take part in the traversal order, the rest are unlinked
        val talkbackOrderList =  caller.talkbackOrderList.partition {
            // Ids of 0 or below are skipped before any lookup, and a positive id with no matching
            // view under caller throws from !!.
            it > 0 && finder.findViewById<View>(it)!!.visibility == View.VISIBLE && finder.findViewById<View>(it)!!.focusable == View.FOCUSABLE
        }
        caller.apply {
            // Compares by membership and size, so the same ids in a new order count as unchanged
            // and keep their old links.
            if (!preTalkbackOrderList.containsAll(talkbackOrderList.first) || preTalkbackOrderList.size != talkbackOrderList.first.size) {
                preTalkbackOrderList.clear()
                preTalkbackOrderList.addAll(talkbackOrderList.first)

                talkbackOrderList.second.forEach {
                    findViewById<View>(it)!!.apply {
                        accessibilityTraversalAfter = View.NO_ID
                        accessibilityTraversalBefore = View.NO_ID
                    }
                }
                // Each view is linked after its predecessor and before its successor, wrapping
                // around: for [a, b, c], a comes after c and c comes before a. A single view links
                // to itself.
                talkbackOrderList.first.forEachIndexed { i, it ->
                    findViewById<View>(it)!!.apply {
                        accessibilityTraversalAfter =
                            (if (i == 0) talkbackOrderList.first.last() else talkbackOrderList.first[i - 1])
                        accessibilityTraversalBefore =
                            (if (i == talkbackOrderList.first.size - 1) talkbackOrderList.first.first() else talkbackOrderList.first[i + 1])
                    }
                }
            }
        }
    }

}
