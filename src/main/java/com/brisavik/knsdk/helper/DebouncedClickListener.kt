/*
 * Ignores any click that arrives within 500 ms of the previous one and passes later clicks to
 * onDebouncedClick.
 */
package com.brisavik.knsdk.helper

import android.os.SystemClock
import android.view.View

/**
 * 연속 클릭 방지를 위한 클릭 리스너
 */
internal abstract class DebouncedClickListener : View.OnClickListener {
    private var lastClickTime: Long = 0
    final override fun onClick(v: View?) {
        val currClickTime = SystemClock.uptimeMillis()
        val elapsedTime = currClickTime - lastClickTime
        // The time is recorded even for ignored clicks, so steady tapping keeps suppressing. With
        // clicks at t, t+300 and t+900, the second is dropped and the third fires.
        lastClickTime = currClickTime
        if (elapsedTime > 500) {
            onDebouncedClick()
        }
    }

    abstract fun onDebouncedClick()
}
