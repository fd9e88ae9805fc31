package com.brisavik.knsdk.ui.component

import com.brisavik.knsdk.state.NaviState
import com.brisavik.knsdk.ui.view.KNNaviViewState

/**
 * Brings the freshly loaded route markers in line with NaviState: the multi-route pin shows only
 * while a route is driven, not in safe driving. Runs on the main thread.
 */
internal fun KNComponentMapView.NaviStateVisibilityUpdater() {
    setPinVisible(NaviState.viewState != KNNaviViewState.SafetyNormal && NaviState.viewState != KNNaviViewState.SafetyTouch)
}
