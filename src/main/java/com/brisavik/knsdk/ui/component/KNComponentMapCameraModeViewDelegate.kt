/*
 * One callback telling the owner that the map camera mode has changed.
 */
package com.brisavik.knsdk.ui.component

/** UI/Component - 지도 카메라 모드 Delegate: NaviState.cameraMode holds the new mode. */
interface KNComponentMapCameraModeViewDelegate {
    fun mapCameraModeViewDidUpdateMapMode()
}
