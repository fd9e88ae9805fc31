/*
 * Two callbacks, one for the zoom-in button and one for the zoom-out button.
 */
package com.brisavik.knsdk.ui.component

/** UI/Component - 확대/축소 버튼 Delegate */
interface KNComponentZoomViewDelegate {
    fun zoomViewWillZoomIn()
    fun zoomViewWillZoomOut()
}
