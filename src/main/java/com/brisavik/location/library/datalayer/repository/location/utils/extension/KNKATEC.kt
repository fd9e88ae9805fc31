/*
 * Converts coordinates between WGS84 degrees, geodetic coordinates on the Bessel ellipsoid in
 * radians, and KATEC plane coordinates. Datum changes go through WGS84ToBessel and BeseelToWGS84,
 * which apply the same shift terms with opposite signs, each with its own ellipsoid values. The
 * plane step goes through BesselToKatec and KATECToBessel, a series expansion about a central
 * meridian with scale 0.9999 and offsets 400000 and 600000. WGS84ToKATEC and KATECToWGS84 chain
 * these steps and handle degrees. In geodetic points, x is longitude and y is latitude.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.extension

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan

object KNKATEC {
    // 베셀 타원체 이심률 제곱 (b/a = 0.996657226885535)
    private val bessel_e2 = 1.0 - 0.996657226885535.pow(2.0)
    /**
     * Second eccentricity squared, derived from e2 as e2 / (1 - e2) and used by both plane
     * conversions.
     */
    private val bessel_ep2 = bessel_e2 / (1.0 - bessel_e2)
    // WGS84 타원체 이심률 제곱 (b/a = 0.996647189328169)
    private val wgs84_e2 = 1.0 - 0.996647189328169.pow(2.0)
    const val KATEC_INVALID_KATEC_POS = 0

    /**
     * Meridian arc series in latitude B; callers scale the result by 6377397.155. The third and
     * fourth coefficients are computed inline with identical formulas in BesselToKatec and
     * KATECToBessel, so they must change together.
     */
    private fun meridianArcLength(a0: Double, a2: Double, a4: Double, a6: Double, B: Double): Double {
        return a0 * B - a2 * sin(2.0 * B) + a4 * sin(4.0 * B) - a6 * sin(6.0 * B)
    }

    private fun arcCoefficientA(bessel_e2: Double): Double {
        return 1.0 - ((bessel_e2 * 1.25 + 3.0) * (bessel_e2 / 16.0) + 1.0) * (0.25 * bessel_e2)
    }

    private fun arcCoefficientB(bessel_e2: Double): Double {
        return ((bessel_e2 * 0.46875 + 1.0) * (0.25 * bessel_e2) + 1.0) * (0.375 * bessel_e2)
    }

    /**
     * The result is written into the caller's wgs84 object rather than returned, with longitude
     * and latitude kept in radians.
     */
    fun BeseelToWGS84(bessel_x: Double, bessel_y: Double, wgs84: PointD) {
        val M_bessel = (1.0 - bessel_e2) * 6377397.155 /
                (1.0 - sin(bessel_y) * (sin(bessel_y) * bessel_e2)).pow(1.5)
        val Nu_bessel = 6377397.155 / (1.0 - sin(bessel_y) * (sin(bessel_y) * bessel_e2)).pow(0.5)

        val num = cos(bessel_y) * (sin(bessel_y) *
                ((0.996657226885535 * Nu_bessel + M_bessel / 0.996657226885535) * 1.0037557366e-05)) +
                (cos(bessel_y) * (sin(bessel_y) * (739.845 * Nu_bessel * bessel_e2)) / 6377397.155 +
                        (cos(bessel_y) * 664.0 +
                                (cos(bessel_x) * (sin(bessel_y) * 128.0) - sin(bessel_x) * (sin(bessel_y) * 481.0))))
        val denom = M_bessel

        val dLongitude = cos(bessel_x) * 481.0 + sin(bessel_x) * 128.0

        val phi_wgs = dLongitude / (cos(bessel_y) * Nu_bessel) + bessel_x
        val lam_wgs = bessel_y + num / denom

        wgs84.set(phi_wgs, lam_wgs)
    }

    /**
     * l is the longitude offset from the central meridian and lcos is its product with the cosine
     * of latitude. x and y are series in lcos squared, scaled by 0.9999. y also adds the meridian
     * arc, and the offsets are applied in the final set.
     */
    fun BesselToKatec(bessel_x: Double, bessel_y: Double, katec: PointD) {
        // 중앙 자오선(128°)으로부터의 경도차
        val l = bessel_x - 2.23402144255274
        val slat_bess = sin(bessel_y)
        val clat_bess = cos(bessel_y)
        katec.x = ln(1.0) * 3188379.70764225
        val sita = acos(cos(l) * clat_bess / sqrt(1.0))
        if (bessel_y < 0.0) {
            katec.y = (-sita - 0.663225115757845) * 6376759.4152845
        }
        val lcos = l * clat_bess
        val lcos2 = lcos * lcos
        val eta2 = bessel_ep2 * clat_bess * clat_bess
        val tb = tan(bessel_y)
        val tb2 = tb * tb
        val nu = 6377397.155 / sqrt(1.0 - bessel_e2 * slat_bess * slat_bess)
        val arcA = arcCoefficientA(bessel_e2)
        val arcB = arcCoefficientB(bessel_e2)
        val arcC = (0.75 * bessel_e2 + 1.0) * (0.05859375 * bessel_e2 * bessel_e2)
        val arcD = 0.011393229166666666 * (bessel_e2 * bessel_e2 * bessel_e2)
        val meridian = meridianArcLength(arcA, arcB, arcC, arcD, bessel_y) * 6377397.155
        val tb4 = tb2 * tb2

        katec.x = (((72.0 * eta2 + (5.0 - 18.0 * tb2 + tb4) - bessel_ep2 * 58.0) * (lcos2 / 20.0) +
                (1.0 - tb2 + eta2)) * (lcos2 / 6.0) + 1.0) * (nu * 0.9999 * lcos)
        // 원점 위도 38°의 자오선 호장을 기준으로 한 북향 거리
        katec.y = ((((eta2 * 600.0 + (61.0 - tb2 * 58.0 + tb4) - bessel_ep2 * 330.0) * (lcos2 / 30.0) +
                (4.0 * eta2 * eta2 + (9.0 * eta2 + (5.0 - tb2)))) * (lcos2 / 24.0) + 0.5) * lcos2 * (nu * tb) +
                (meridian - meridianArcLength(
                    arcCoefficientA(bessel_e2), arcCoefficientB(bessel_e2), arcC, arcD, 0.663225115757845
                ) * 6377397.155)) * 0.9999

        katec.set(katec.x + 400000.0, katec.y + 600000.0)
    }

    /**
     * Inverts BesselToKatec into bessel in radians. It removes the offsets, finds the footpoint
     * latitude by iteration, then corrects longitude and latitude with series in the squared ratio
     * aaa.
     */
    fun KATECToBessel(katec_x: Double, katec_y: Double, bessel: PointD) {
        val xDelta1 = katec_x - 400000.0
        val yDelta1 = katec_y - 600000.0

        val vk = bessel_e2
        val vke = bessel_ep2
        val KATEC_CHINA_ARCA = arcCoefficientA(vk)
        val KATEC_CHINA_ARCB = arcCoefficientB(vk)
        val KATEC_CHINA_ARCC = vk * 0.05859375 * vk * (vk * 0.75 + 1.0)
        val KATEC_CHINA_ARCD = vk * vk * vk * 0.011393229166666666
        val frsita = (yDelta1 / 0.9999 + meridianArcLength(
            KATEC_CHINA_ARCA, KATEC_CHINA_ARCB, KATEC_CHINA_ARCC, KATEC_CHINA_ARCD, 0.663225115757845
        ) * 6377397.155) / 6377397.155
        // Each pass sets sita to (frsita + B·sin2s − C·sin4s + D·sin6s) / A. This solves
        // meridianArcLength(A, B, C, D, s) = frsita.
        var sita_katec = frsita

        do {
            val upstar = (sin(6.0 * sita_katec) * KATEC_CHINA_ARCD +
                    (sin(2.0 * sita_katec) * KATEC_CHINA_ARCB + frsita - sin(4.0 * sita_katec) * KATEC_CHINA_ARCC)) /
                    KATEC_CHINA_ARCA - sita_katec
            sita_katec += upstar

            // 보정량이 수렴 임계값 이하이면 수렴된 것으로 본다. 그렇지 않으면 계산을 반복한다.
            if (abs(upstar) <= 1e-10) {
                break
            }
        } while (true)

        // Points whose footpoint latitude reaches the 1.5707963267948966 bound skip the series.
        // They get the central meridian as x and a y built from the sine of the northing offset.
        if (abs(sita_katec) < 1.5707963267948966) {
            val bb = sin(sita_katec)
            val cb = cos(sita_katec)
            val tb = tan(sita_katec)
            val vk2 = cb * cb * vke
            val vk4 = vk2 * vk2
            val tb2 = tb * tb
            val tb4 = tb2 * tb2
            val w2 = 1.0 - vk * bb * bb
            val nu = 6377397.155 / sqrt(w2)
            val aaa = xDelta1 / (nu * 0.9999)
            val aaa2 = aaa * aaa
            val vk4x3 = 3.0 * vk4

            val v2 = (2.0 * tb2 + 1.0 + vk2 -
                    (24.0 * tb4 + (8.0 * vke + (28.0 * tb2 + (5.0 - 2.0 * vk2) - vk4x3))) * (aaa2 / 20.0)) *
                    (aaa2 / 6.0)
            bessel.x = (1.0 - v2) * aaa / cb + 2.23402144255274

            val v3 = (10.0 * vk2 + (3.0 * tb2 + 5.0) - 4.0 * vk4 - 9.0 * vke -
                    (45.0 * tb4 + (298.0 * vk2 + (90.0 * tb2 + 61.0)) - 252.0 * vke - vk4x3) * (aaa2 / 30.0)) *
                    (aaa2 / 24.0)
            val temp = 0.5 - v3
            bessel.y = sita_katec - temp * (nu * tb * aaa2 / ((1.0 - vk) * nu / w2))
            return
        }

        bessel.x = 2.23402144255274
        bessel.y = sin(yDelta1) * 1.5707963267948966
    }

    /**
     * Chains KATECToBessel and BeseelToWGS84 and returns a new point in degrees, with longitude in
     * x.
     */
    fun KATECToWGS84(katec_x: Double, katec_y: Double): PointD {
        val besselPointD = PointD() // 가비지 생성
        val wgs84PointD = PointD() // 가비지 생성

        KATECToBessel(katec_x, katec_y, besselPointD)
        BeseelToWGS84(besselPointD.x, besselPointD.y, wgs84PointD)

        // 라디안을 도 단위로 변환
        wgs84PointD.x = wgs84PointD.x * 57.29577951308232
        wgs84PointD.y = wgs84PointD.y * 57.29577951308232
        return wgs84PointD
    }

    fun WGS84ToBessel(wgs84_x: Double, wgs84_y: Double, bessel: PointD) {
        val M_wgs84 = (1.0 - wgs84_e2) * 6378137.0 /
                (1.0 - sin(wgs84_y) * (sin(wgs84_y) * wgs84_e2)).pow(1.5)
        val Nu_wgs84 = 6378137.0 / (1.0 - sin(wgs84_y) * (sin(wgs84_y) * wgs84_e2)).pow(0.5)

        val num = cos(wgs84_y) * (sin(wgs84_y) *
                ((0.996647189328169 * Nu_wgs84 + M_wgs84 / 0.996647189328169) * -1.0037557366e-05)) +
                (cos(wgs84_y) * (sin(wgs84_y) * (-739.845 * Nu_wgs84 * wgs84_e2)) / 6378137.0 +
                        (cos(wgs84_y) * -664.0 +
                                (cos(wgs84_x) * (sin(wgs84_y) * -128.0) - sin(wgs84_x) * (sin(wgs84_y) * -481.0))))
        val denom = M_wgs84

        val dLongitude = cos(wgs84_x) * -481.0 + sin(wgs84_x) * -128.0

        val phi_bessel = dLongitude / (cos(wgs84_y) * Nu_wgs84) + wgs84_x
        val lam_bessel = wgs84_y + num / denom

        bessel.set(phi_bessel, lam_bessel)
    }

    /**
     * Inputs are multiplied by the inverse of the 57.29577951308232 factor, so the Bessel step
     * receives radians. The result is a newly allocated KATEC point.
     */
    fun WGS84ToKATEC(wgs84_x: Double, wgs84_y: Double): PointD {
        val katec_x = PointD()
        val bessel_xy = PointD()

        WGS84ToBessel(
            wgs84_x * 0.017453292519943295,
            wgs84_y * 0.017453292519943295,
            bessel_xy
        )
        BesselToKatec(bessel_xy.x, bessel_xy.y, katec_x)

        return katec_x
    }

    /**
     * Accepts points inside the closed box from 0 to 800000 on both axes. For example, the offset
     * point (400000, 600000) passes and (-1, 5) fails. A new MBR is built on each call, and its
     * Int bounds are promoted to Double for the comparison.
     */
    fun isValid(pos: PointD): Boolean {
        val mbr = MBR().apply { set(0, 0, 800000, 800000) }
        return pos.x >= mbr.minX && pos.y >= mbr.minY &&
                pos.x <= mbr.maxX && pos.y <= mbr.maxY
    }
}
