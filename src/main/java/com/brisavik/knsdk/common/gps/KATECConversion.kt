/*
 * Thin wrappers over the location library's KATEC routines that copy each result into the SDK's
 * DoublePoint. KATECToWGS84 takes integer KATEC coordinates and widens them to Double before
 * converting.
 */
package com.brisavik.knsdk.common.gps

import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.location.library.datalayer.repository.location.utils.extension.KNKATEC
import com.brisavik.location.library.datalayer.repository.location.utils.extension.PointD

/**
 * WGS84 degrees (longitude, latitude) to KATEC, through the location library's conversion.
 */
fun WGS84ToKATEC(aLon: Double, aLat: Double): DoublePoint =
    KNKATEC.WGS84ToKATEC(aLon, aLat).let { DoublePoint(it.x, it.y) }

/**
 * KATEC to WGS84 degrees: x is longitude, y is latitude.
 */
fun KATECToWGS84(aKatecX: Int, aKatecY: Int): DoublePoint =
    KNKATEC.KATECToWGS84(aKatecX.toDouble(), aKatecY.toDouble()).let { DoublePoint(it.x, it.y) }

/**
 * Copies the DoublePoint into the library's PointD so that the library can check it.
 */
fun IsValidKATEC(aPos: DoublePoint): Boolean = KNKATEC.isValid(PointD(aPos.x, aPos.y))
