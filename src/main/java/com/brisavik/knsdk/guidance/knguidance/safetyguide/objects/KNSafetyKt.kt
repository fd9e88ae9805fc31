/*
 * Builds KNSafety objects from three sources: a SafetyVoiceTracker, a RouteCheckpoint on a
 * KNRoute, and a bare SafetyPoint. Each function picks a subclass from the numeric type code and
 * finds the matching KNSafetyCode by a linear scan of the enum values. A code that no branch lists
 * makes the function return null. Only the route path builds section objects; the other two yield
 * only Camera or Caution objects.
 */
@file:JvmName("KNSafetyKt")

package com.brisavik.knsdk.guidance.knguidance.safetyguide.objects

import com.brisavik.knsdk.common.util.DoublePoint
import com.brisavik.knsdk.guidance.knguidance.common.KNLocation
import com.brisavik.knsdk.link.SafetyVoiceTracker
import com.brisavik.knsdk.route.RouteCheckpoint
import com.brisavik.knsdk.route.TimedCheckpoint
import com.brisavik.knsdk.safety.SafetyPoint
import com.brisavik.knsdk.safety.SafetySectionFlagged
import com.brisavik.knsdk.safety.SafetySectionLimit
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute

/**
 * Converts a tracked network-link safety into a Caution or a Camera, with the data's distance as
 * the safety id and the tracker's startOffset as the limit, then sets passed from the section.
 */
internal fun safetyWithNetworkLinkSafety(aNetworkLinkSafety: SafetyVoiceTracker): KNSafety? {
    var aSafety: KNSafety? = null

    // section.to feeds both this location and the passed flag below.
    val location: KNLocation = KNLocation(aNetworkLinkSafety.safetyData.location.pos, aNetworkLinkSafety.section.to, aNetworkLinkSafety.roadType)

    // Codes 96 and 97 and anything above 106 match no branch, so aSafety stays null and null is
    // returned.
    when (aNetworkLinkSafety.safetyData.index) {
        in 0..7,                                        // 교통사고 다발지역              0
        in 10..15,                                      // 철길건널목~졸음쉼터            10,11,12,13,14,15
        in 20..24,                                      // 하이패스.....결빙도로          20,21,22,23,24
        26,                                             // 고령자 교통사고 다발지역       26
        28,                                             // 낮은 교량 제한 높이            28
        29,                                             // 교량 무게 제한                 29
        31,                                             // 실시간 안개 지역               31
        32,                                             // 실시간 결빙 도로               32
        40,                                             // 지하차도 침수                  40
        80 -> {                                         // 과속카메라                     80
            var longSafetyType: KNSafetyCode? = null

            for( codeType in KNSafetyCode.values()) {
                if ( codeType.value == aNetworkLinkSafety.safetyData.index ) {
                    longSafetyType = codeType
                    break
                }
            }

            // Index 7 lies in the 0..7 range but no enum entry has value 7, so it becomes
            // KNSafetyCode_TrafficAccidentPos.
            val code = longSafetyType ?: KNSafetyCode.KNSafetyCode_TrafficAccidentPos

            aSafety = KNSafety_Caution(location, code, aNetworkLinkSafety.safetyData.distance, aNetworkLinkSafety.startOffset)
        }

        in 81..95,                                      // 과속 및 단속카메라
        in 98..106 -> {                                 // 과속 및 단속카메라
            var longSafetyType: KNSafetyCode? = null

            for( codeType in KNSafetyCode.values()) {
                if ( codeType.value == aNetworkLinkSafety.safetyData.index ) {
                    longSafetyType = codeType
                    break
                }
            }

            val code = longSafetyType ?: KNSafetyCode.KNSafetyCode_TrafficAccidentPos

            aSafety = KNSafety_Camera(location, code, aNetworkLinkSafety.safetyData.distance, aNetworkLinkSafety.startOffset)
        }
    }

    // A negative section.to marks the point as already passed; any other value sets passed to
    // false. Nothing happens when aSafety is null.
    if ( aNetworkLinkSafety.section.to < 0 ) {
        aSafety?.let {
            it.passed = true
        }
    }
    else {
        aSafety?.let {
            it.passed = false
        }
    }

    return aSafety
}

/**
 * Builds a safety from a route checkpoint, locating it by route, section.to, dist and time. Only
 * this path builds section safeties, and aInDistFromS reaches only KNSafety_Section.
 */
internal fun safetyWithRouteSafety(aRouteSafety: RouteCheckpoint, aRoute: KNRoute, aInDistFromS: Int): KNSafety? {
    var aSafety: KNSafety? = null

    val location: KNLocation = KNLocation(aRouteSafety.pos, aRoute, aRouteSafety.section.to, aRouteSafety.dist, aRouteSafety.time)

    // The ranges don't overlap; 97 and any other unlisted type return null.
    when (aRouteSafety.type.toInt()) {
        696 -> {                    // 696: 반구간단속카메라
            // Type 696 requires a TimedCheckpoint; any other RouteCheckpoint with this type throws
            // ClassCastException here.
            val timeSafety = aRouteSafety as TimedCheckpoint
            var longSafetyType: KNSafetyCode? = null

            for( codeType in KNSafetyCode.values()) {
                if ( codeType.value == aRouteSafety.type.toInt() ) {
                    longSafetyType = codeType;
                    break;
                }
            }

            val code = longSafetyType ?: KNSafetyCode.KNSafetyCode_TrafficAccidentPos

            // Besides index and limit, the half-section keeps the checkpoint's inTime and index2.
            aSafety = KNSafety_SectionHalf(location, code, aRouteSafety.index, aRouteSafety.limit.toInt(), timeSafety.inTime, timeSafety.index2)
        }
        96 -> {                     // 96: (구간)과속구간
            var longSafetyType: KNSafetyCode? = null

            for( codeType in KNSafetyCode.values()) {
                if ( codeType.value == aRouteSafety.type.toInt() ) {
                    longSafetyType = codeType
                    break
                }
            }

            val code = longSafetyType ?: KNSafetyCode.KNSafetyCode_TrafficAccidentPos

            // currentLimit is passed as is here, while the Camera and Caution branches call
            // toInt() on it.
            aSafety = KNSafety_Section(location, code, aRouteSafety.index, aRouteSafety.currentLimit, aInDistFromS)
        }
        in 81..95, in 98..106,      // 81 ~ 95, 98 ~ 106: 일반카메라,
        692,                        // 구간과속 진입만               692
        693,                        // 구간과속 진출만               693
        705,                        // 후방 구간과속 진입만          705
        706 -> {                    // 후방 구간과속 진출만          706
            var longSafetyType: KNSafetyCode? = null

            for( codeType in KNSafetyCode.values()) {
                if ( codeType.value == aRouteSafety.type.toInt() ) {
                    longSafetyType = codeType
                    break
                }
            }

            val code = longSafetyType ?: KNSafetyCode.KNSafetyCode_TrafficAccidentPos

            // A negative currentLimit marks a variable limit: KNSafety_Camera stores its absolute
            // value and sets isVariableSpeedLimit, so -80 gives speedLimit 80 with the flag true.
            aSafety = KNSafety_Camera(location, code, aRouteSafety.index, aRouteSafety.currentLimit.toInt())
        }
        in 0..7,                                        // 교통사고 다발지역              0
        in 10..15,                                      // 철길건널목~졸음쉼터            10,11,12,13,14,15
        in 20..24,                                      // 하이패스.....결빙도로          20,21,22,23,24
        26,                                             // 고령자 교통사고 다발지역       26
        28,                                             // 낮은 교량 제한 높이            28
        29,                                             // 교량 무게 제한                 29
        31,                                             // 실시간 안개 지역               31
        32,                                             // 실시간 결빙 도로               32
        40,                                             // 지하차도 침수                  40
        80 -> {                                         // 과속카메라                     80
            var longSafetyType: KNSafetyCode? = null

            for( codeType in KNSafetyCode.values()) {
                if ( codeType.value == aRouteSafety.type.toInt() ) {
                    longSafetyType = codeType
                    break;
                }
            }

            val code = longSafetyType ?: KNSafetyCode.KNSafetyCode_TrafficAccidentPos

            aSafety = KNSafety_Caution(location, code, aRouteSafety.index, aRouteSafety.currentLimit.toInt())
        }
    }

    return aSafety
}

/**
 * Builds a safety from a raw SafetyPoint with no route data. The integer position is widened to a
 * DoublePoint, and the location gets -1 as its second argument.
 */
internal fun safetyWithSafetyData(aSafetyData: SafetyPoint): KNSafety? {
    val pos = DoublePoint( aSafetyData.location.pos.x.toDouble(), aSafetyData.location.pos.y.toDouble())
    val location: KNLocation = KNLocation(pos, -1)

    var aSafety: KNSafety? = null

    when (aSafetyData.index) {
        in 81..95,                                      // 과속 및 단속카메라
        in 98..106 -> {                                 // 과속 및 단속카메라
            // For cameras only a type 3 point carries a limit, read from
            // SafetySectionFlagged.code. The cast treats type 3 as that subclass, and every other
            // type gives 0.
            val limit: Int =  if (aSafetyData.type == 3)
                                (aSafetyData as SafetySectionFlagged).code
                            else
                                0

            var longSafetyType: KNSafetyCode? = null

            for( codeType in KNSafetyCode.values()) {
                if ( codeType.value == aSafetyData.index ) {
                    longSafetyType = codeType
                    break;
                }
            }

            val code = longSafetyType ?: KNSafetyCode.KNSafetyCode_TrafficAccidentPos

            // The point's distance becomes the safety id, as in the network-link path.
            aSafety = KNSafety_Camera(location, code, aSafetyData.distance, limit)
        }
        in 0..7,                                        // 교통사고 다발지역              0
        in 10..15,                                      // 철길건널목~졸음쉼터            10,11,12,13,14,15
        in 20..24,                                      // 하이패스.....결빙도로          20,21,22,23,24
        26,                                             // 고령자 교통사고 다발지역       26
        28,                                             // 낮은 교량 제한 높이            28
        29,                                             // 교량 무게 제한                 29
        31,                                             // 실시간 안개 지역               31
        32,                                             // 실시간 결빙 도로               32
        40,                                             // 지하차도 침수                  40
        80 -> {                                         // 과속카메라                     80
            // Cautions read a limit only from type 5 points, as SafetySectionLimit.limit; every
            // other type gives 0.
            val limit: Int =  if (aSafetyData.type == 5)
                                (aSafetyData as SafetySectionLimit).limit
                            else
                                0

            var longSafetyType: KNSafetyCode? = null

            for( codeType in KNSafetyCode.values()) {
                if ( codeType.value == aSafetyData.index ) {
                    longSafetyType = codeType
                    break;
                }
            }

            val code = longSafetyType ?: KNSafetyCode.KNSafetyCode_TrafficAccidentPos

            aSafety = KNSafety_Caution(location, code, aSafetyData.distance, limit)
        }
    }

    return aSafety
}
