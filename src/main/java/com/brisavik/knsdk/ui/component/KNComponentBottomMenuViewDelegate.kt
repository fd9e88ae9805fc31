/*
 * Callbacks the bottom menu sends to its owner, one per menu action; dark mode passes the running
 * flag and volume passes the new level.
 */
package com.brisavik.knsdk.ui.component

/**
 * UI/Component - 하단 메뉴 Delegate. A custom button gives its caller id and, for a toggle, its new
 * state (null for a plain button).
 */
interface KNComponentBottomMenuViewDelegate {
    fun bottomMenuViewGuideEnded()
    fun bottomMenuViewChangeDarkMode(aRunning: Boolean)
    fun bottomMenuViewFullRoute()
    fun bottomMenuViewAnotherRoute()
    fun bottomMenuViewCancelRoute()
    fun bottomMenuViewRemoveVia()
    fun bottomMenuViewCustomButtonClick(aMenuId: Int, aActivated: Boolean?)
    fun bottomMenuViewChangeVolume(aVolume: Float)
}
