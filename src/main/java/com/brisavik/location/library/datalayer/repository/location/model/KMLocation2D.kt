package com.brisavik.location.library.datalayer.repository.location.model

import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.datalayer.repository.location.utils.extension.KNKATEC

//////////////////////////////////////////////////////////////////////////////////////
// 2D 좌표 관련 함수 class
//
//////////////////////////////////////////////////////////////////////////////
class KMLocation2D(loc: KMLocation) : KMLocation(loc) {

    var x = 0.0
    var y = 0.0

    // latidude, longitude를 이용해 2D 좌표 설정
    init {
        // The converter takes longitude first, so x follows longitude and y follows latitude.
        val katecpoint = KNKATEC.WGS84ToKATEC(loc.longitude, loc.latitude)
        x = katecpoint.x
        y = katecpoint.y
    }

    // 2D 좌표에서의 거리 계산
    fun distance2DTo(targetX: Double, targetY: Double): Double {
        return Math.sqrt(Math.pow(x - targetX, 2.0) + Math.pow(y - targetY, 2.0))
    }

    /**
     * Bearing turns clockwise from north, so sin gives the x part of speed. For example, bearing
     * 90 and speed 10 give vx 10 and vy about 0.
     */
    fun getVx(): Double {
        return Math.sin(Math.toRadians(bearing.toDouble())) * speed
    }

    fun getVy(): Double {
        return Math.cos(Math.toRadians(bearing.toDouble())) * speed
    }

    // KATEC 포인트를 업데이트하며, 위도와 경도는 KATEC 값을 변환하여 설정
    fun updatePositionFrom2D(tx: Double, ty: Double) {
        val res = KNKATEC.KATECToWGS84(tx, ty)

        // The plane point and latitude/longitude are set together so they stay in step. Here res.x
        // is longitude.
        x = tx
        y = ty
        latitude = res.y
        longitude = res.x
    }
}
