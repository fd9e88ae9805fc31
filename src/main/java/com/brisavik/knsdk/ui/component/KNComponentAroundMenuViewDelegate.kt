/*
 * Callbacks from the around menu view: one for main button taps, one per item selection or
 * deselection.
 */
package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.state.AroundMenuData

/**
 * UI/Component - 주변 검색 메뉴 Delegate
 */
interface KNComponentAroundMenuViewDelegate {
    fun aroundMenuViewClickMenuBtn()
    fun aroundMenuViewSelectItem(aMenuData: AroundMenuData)
}
