/*
 * Forwards a click to the delegate only when more than minIntervalMillis have passed since the
 * last forwarded click. Ignored clicks do not restart the interval.
 */
package com.brisavik.knsdk.ui.events

import android.view.View

class DebouncedClickListener(
    private val delegate: View.OnClickListener,
    private val minIntervalMillis: Long
) : View.OnClickListener {

    private var lastClickTime = 0L

    override fun onClick(v: View?) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime <= minIntervalMillis) {
            return
        }
        lastClickTime = now
        delegate.onClick(v)
    }
}
