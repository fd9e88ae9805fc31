/*
 * Map view used as a minimap. It keeps the user-location marker and its guide line hidden, and it
 * detaches its data listener from the map engine when it leaves the window. Callers can also
 * toggle asynchronous route drawing and set an image-load listener on the renderer.
 */
package com.brisavik.knsdk.minimap

import android.content.Context
import android.util.AttributeSet
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.map.knmapview.KNBaseMapView
import com.brisavik.knsdk.map.knmapview.idl.KNMiniMapImageLoadListener
import com.brisavik.knsdk.mapdata2.MapCacheService
import com.brisavik.knsdk.mapdata2.MapDataStore
import com.brisavik.knsdk.mapview.AbstractMapRenderer

/**
 * 내위치 표시를 끈 미니맵 뷰
 */
class KNMiniMapView : KNBaseMapView {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * After super has set things up, the location marker is switched off on the control manager,
     * on this view and on the active renderer, skipping any that is null.
     */
    override fun initMapView(aRenderer: AbstractMapRenderer, listener: ((KNError?) -> Unit)?) {
        super.initMapView(aRenderer, listener)
        knMapControlManager?.userLocation?.isVisible = false
        knMapControlManager?.userLocation?.isVisibleGuideLine = false
        userLocation?.isVisible = false
        userLocation?.isVisibleGuideLine = false
        knMapControlManager?.activeRenderer()?.userLocation?.let {
            // 내위치는 인위적으로 끔
            it.isVisible = false
            it.isVisibleGuideLine = false
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        KNSDK.mapManager?.mapOptions?.sendEmptyMessage(151)
        KNSDK.mapManager?.let {
            // Only the listener for the engine's concrete type is cleared. The cache service entry
            // is keyed by the renderer's logCategory, falling back to the view id.
            if (it.mapEngine is MapDataStore) {
                (it.mapEngine as? MapDataStore)?.listener = null
            } else if (it.mapEngine is MapCacheService) {
                MapCacheService.listeners?.remove(renderer?.logCategory ?: id)
            }
        }
    }

    /**
     * 경로 비동기 그리기 여부 설정
     */
    internal fun setAsyncDrawRoute(aAsyncDraw: Boolean) {
        renderer?.routeRepository?.asyncDraw = aAsyncDraw
    }

    /**
     * 미니맵 이미지 로드 리스너 등록/해제
     */
    fun setMiniMapImageLoadListener(aListener: KNMiniMapImageLoadListener?) {
        // Registering a listener sets the renderer's rendering flag to false, and clearing it sets
        // the flag to true. Nothing changes when there is no renderer.
        if (aListener == null) {
            renderer?.let {
                it.rendering?.set(true)
            }
        } else {
            renderer?.let {
                it.rendering?.set(false)
            }
        }
        renderer?.miniMapImageLoadListener = aListener
    }
}
