/*
 * Collects camera targets for a map view as a chainable builder over a single MapViewState. Each
 * setter writes one field and returns the same instance, and each companion factory starts a fresh
 * instance with one field set so further calls can chain from it. clone gives an independent copy,
 * while setDeliver swaps in a given state without copying it.
 */
package com.brisavik.knsdk.map.knmaprenderer.objects

import android.graphics.RectF

import com.brisavik.knsdk.common.util.FloatPoint
import com.brisavik.knsdk.map.state.MapViewState

class KNMapCameraUpdate {

    companion object Creator {
        fun targetTo(position: FloatPoint) : KNMapCameraUpdate {
            return KNMapCameraUpdate().targetTo(position)
        }
        fun tiltTo(degree: Float) : KNMapCameraUpdate {
            return KNMapCameraUpdate().tiltTo(degree)
        }
        fun bearingTo(bearing: Float) : KNMapCameraUpdate {
            return KNMapCameraUpdate().bearingTo(bearing)
        }
        fun zoomTo(zoom: Float) : KNMapCameraUpdate {
            return KNMapCameraUpdate().zoomTo(zoom)
        }

        fun anchorTo(anchor: FloatPoint) : KNMapCameraUpdate {
            return KNMapCameraUpdate().anchorTo(anchor)
        }

        /**
         * 화면 내에 지점들을 모두 포함하도록 조정
         * @param regionMap 포함시킬 지점 좌표들
         * @param fittingRect 화면 기준 배율
         */
        fun fitTo(regionMap: KNMapCoordinateRegion, fittingRect: RectF? = null) : KNMapCameraUpdate {
            return KNMapCameraUpdate().fitTo(regionMap, fittingRect)
        }
    }

    internal var withVehicle: Boolean = false

    /**
     * Shared by every setter and replaced as a whole by setDeliver.
     */
    internal var camera = MapViewState()

    fun targetTo(position: FloatPoint) : KNMapCameraUpdate {
        camera.position = position
        return this
    }

    fun tiltTo(degree: Float) : KNMapCameraUpdate {
        camera.tilt = degree
        return this
    }
    fun bearingTo(degree: Float) : KNMapCameraUpdate {
        camera.bearing = degree
        return this
    }
    fun zoomTo(zoom: Float) : KNMapCameraUpdate {
        camera.zoom = zoom
        return this
    }

    /** 0 ~ 1.0f 까지 적용되도록 조정 */
    fun anchorTo(anchor: FloatPoint) : KNMapCameraUpdate {
        // The stored y is flipped, so an anchor of (0.5, 0.2) is kept as (0.5, 0.8).
        camera.anchor = FloatPoint(anchor.x, 1 - anchor.y)      // Y 축 기준 반전
        return this
    }

    /**
     * 화면 내에 지점들을 모두 포함하도록 조정
     * @param regionMap 포함시킬 지점 좌표들
     * @param fittingRect 화면 기준 배율
     */
    fun fitTo(regionMap: KNMapCoordinateRegion, fittingRect: RectF? = null) : KNMapCameraUpdate {
        // A null fittingRect clears any earlier bounds rather than keeping them.
        camera.bounds = fittingRect
        camera.region = regionMap
        return this
    }

    /**
     * Keeps the passed state by reference, so later setters on this update also change the
     * caller's object.
     */
    internal fun setDeliver(deliver: MapViewState): KNMapCameraUpdate {
        this.camera = deliver
        return this
    }

    override fun toString(): String {
        return camera.toString()
    }

    /**
     * Copies position, anchor and bounds into new objects and clones the region, so changes made
     * through the copy do not reach this camera's points, rect or region.
     */
    internal fun clone(): KNMapCameraUpdate {
        val clone = KNMapCameraUpdate()
        // 객체 복사
        val cameraClone = MapViewState(
            FloatPoint(camera.position.x, camera.position.y),
            camera.tilt,
            camera.bearing,
            camera.zoom,
            FloatPoint(camera.anchor.x, camera.anchor.y),
            camera.bounds?.let {bound -> RectF(bound.left, bound.top, bound.right, bound.bottom)},
            camera.region?.clone()
        )
        return clone.setDeliver(cameraClone)
    }

}
