/*
 * Declares five callbacks for an owner to implement; only bottomViewIsArrival takes an argument, a
 * Boolean.
 */
package com.brisavik.knsdk.ui.component

/**
 * UI/Component - 하단 바 Delegate
 */
interface KNComponentBottomViewDelegate {
    fun bottomViewOnMenu()
    fun bottomViewIsArrival(aIsArrival: Boolean)
    fun bottomViewGuideEnded()
    fun bottomViewSimulGuideClose()
    fun bottomViewGuideReroute()

}
