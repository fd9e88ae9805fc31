/*
 * Holds the outcome of matching one GPS fix: the status, the raw and matched fixes, the elected
 * candidate and an optional doubtful one. The getters read the elected candidate's values and fall
 * back to 0 when none was elected.
 */
package com.brisavik.knsdk.mapmatching

import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.download2.GeometryUtil
import com.brisavik.knsdk.guidance.knroutecontainer.KNMapMatchingSt

class MatchingResult(val matchingSt: KNMapMatchingSt, val gpsOrigin: KNGPSData, val gpsMatched: KNGPSData, val elect: MatchingCandidate?, val doubtfulElect: MatchingCandidate?) {
    val electDistFromS: Int get() = elect?.distFromS ?: 0
    val electRouteDist: Int get() = elect?.routeDist ?: 0
    val electIdx: Int get() = elect?.idx ?: 0
    val electSectionIndex: Int get() = elect?.sectionIndex ?: 0

    /**
     * Compares the elected candidate's start distance and the matched fix's position, angle, speed
     * and validity, ignoring status and the raw fix. Without an elected candidate the left side is
     * null and never equals the other's Int, so the result is false.
     */
    fun isSameAs(aMatchingResult: MatchingResult): Boolean = elect?.distFromS == aMatchingResult.electDistFromS
            && GeometryUtil.isSameDoublePoint(gpsMatched.pos, aMatchingResult.gpsMatched.pos)
            && gpsMatched.angle == aMatchingResult.gpsMatched.angle
            && gpsMatched.speed == aMatchingResult.gpsMatched.speed
            && gpsMatched.valid == aMatchingResult.gpsMatched.valid

    /**
     * Unlike isSameAs, this compares all five properties, including full candidate equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MatchingResult) return false

        if (matchingSt != other.matchingSt) return false
        if (gpsOrigin != other.gpsOrigin) return false
        if (gpsMatched != other.gpsMatched) return false
        if (elect != other.elect) return false
        if (doubtfulElect != other.doubtfulElect) return false

        return true
    }

    override fun hashCode(): Int {
        var result = matchingSt.hashCode()
        result = 31 * result + gpsOrigin.hashCode()
        result = 31 * result + gpsMatched.hashCode()
        result = 31 * result + (elect?.hashCode() ?: 0)
        result = 31 * result + (doubtfulElect?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "KNMapMatchingResult(matchingSt=" + matchingSt + ", gpsOrigin=" + gpsOrigin + ", gpsMatched=" + gpsMatched +
                ", elect=" + elect + ", doubtfulElect=" + doubtfulElect + ")"
    }
}
