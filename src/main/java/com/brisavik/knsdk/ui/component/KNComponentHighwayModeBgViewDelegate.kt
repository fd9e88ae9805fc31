/*
 * One callback through which the highway-mode background asks its owner to switch view state.
 */
package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.ui.view.KNNaviViewState

/** UI/Component - 고속도로 모드 배경 Delegate: the view state asked for. */
interface KNComponentHighwayModeBgViewDelegate {
    fun highwayModeBgViewReqChangeViewMode(aViewState: KNNaviViewState)
}
