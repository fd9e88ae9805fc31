/*
 * One callback asking the owner to move the map to the current location.
 */
package com.brisavik.knsdk.ui.component

/** UI/Component - 현위치 버튼 Delegate */
interface KNComponentCurPositionViewDelegate {
    fun curPositionViewToCurLocation()
}
