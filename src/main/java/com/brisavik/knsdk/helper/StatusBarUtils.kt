/*
 * Reads the status bar height in pixels from the platform's "status_bar_height" dimension
 * resource, offered as a ViewGroup extension and through two object wrappers.
 */
package com.brisavik.knsdk.helper

import android.view.ViewGroup

/**
 * 상태표시줄 높이(px)
 */
fun ViewGroup.getStatusBarHeight(): Int {
    return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
}

object StatusBarUtils {
    /**
     * Both wrappers call the same extension, so they always return the same value.
     */
    fun getStatusBarHeight(aView: ViewGroup) = aView.getStatusBarHeight()
    fun statusBarHeight(aView: ViewGroup) = aView.getStatusBarHeight()
}
