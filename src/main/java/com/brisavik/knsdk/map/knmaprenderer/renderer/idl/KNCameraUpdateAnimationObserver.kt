package com.brisavik.knsdk.map.knmaprenderer.renderer.idl

import com.brisavik.knsdk.map.state.MapCamera
import com.brisavik.knsdk.map.knmaprenderer.objects.KNMapCameraUpdate

/**
 * Receives progress, cancellation and completion of one camera update; every argument is nullable,
 * so implementations must handle null.
 */
interface KNCameraUpdateAnimationObserver {
    /**
     * 카메라 변경으로 인한 애니메이션 업데이트가 있을 때
     *
     * @param cameraUpdateTarget 업데이트되고 있는 cameraUpdate
     * @param syncCamera 업데이트되고 있는 카메라 위치
     * @param finishMove 애니메이션 진행도
     */
    fun onMoveUpdate(cameraUpdateTarget: KNMapCameraUpdate?, syncCamera: MapCamera?, finishMove: Int)

    /**
     * 카메라 변경이 취소되었을 때
     *
     * @param cameraUpdate cameraUpdate
     */
    fun onCancel(cameraUpdate: KNMapCameraUpdate?)

    /**
     * 카메라 변경이 완료되었을 때
     *
     * @param cameraUpdate cameraUpdate
     */
    fun onMoveFinish(cameraUpdate: KNMapCameraUpdate?)
}
