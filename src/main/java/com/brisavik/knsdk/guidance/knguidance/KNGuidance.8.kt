package com.brisavik.knsdk.guidance.knguidance

import android.app.Application
import com.brisavik.knsdk.common.gps.KNGPSData
import com.brisavik.knsdk.guidance.kncitsmanager.KNCitsDataListener
import com.brisavik.knsdk.guidance.knguidance.locationguide.KNGuide_Location
import com.brisavik.knsdk.guidance.knguidance.routeguide.KNGuide_Route
import com.brisavik.knsdk.guidance.knguidance.safetyguide.objects.KNSafetyCode
import com.brisavik.knsdk.mapmatching.MatchingResult
import com.brisavik.knsdk.mapmatching.RouteTracker
import com.brisavik.knsdk.mapmatching.SingleRouteMatcher
import com.brisavik.knsdk.route.GuideEntry
import com.brisavik.knsdk.route.RouteLink
import com.brisavik.knsdk.task.IntListUtil
import com.brisavik.knsdk.trip.kntrip.knroute.KNRoute
import java.util.TimerTask
import kotlin.math.abs

open class KNGuidance(private val application: Application): KNCitsDataListener {
    var curGuidePoint: GuideEntry? = null
    var curLink: RouteLink? = null
    var driveProgress: MatchingResult? = null
    var gpsData: KNGPSData? = null
    var guideOptions: SingleRouteMatcher? = null
    /**
     * This must be assigned before its first read, because reading a lateinit property early
     * throws UninitializedPropertyAccessException.
     */
    lateinit var guideState: KNGuideState
    var guidanceDataSource: RouteTracker? = null
    private var routeGuideDelegate: KNGuidance_RouteGuideDelegate? = null
    private var locationGuideDelegate: KNGuidance_LocationGuideDelegate? = null
    var locationTimerTask: TimerTask? = null
    var route: KNRoute? = null
    var routeGuide: KNGuide_Route? = null
    /**
     * By default highways use the widest window of 1100 and other roads use 550.
     */
    private var safetyFreqModeHighWay = KNGuideFrequencyMode.KNGuideFrequencyMode_Always
    private var safetyFreqModeNormalWay = KNGuideFrequencyMode.KNGuideFrequencyMode_Often

    companion object {
        // Adds the speed limit sound (if any) first, then the sound codes for the guide code.
        fun addGuideCodes(
            arrayList: ArrayList<Int>,
            guideCode: Int,
            speedLimit: Int,
            distance: Int,
            addExtraCode: Boolean
        ) {
            // Only these guide codes get a speed limit sound, and it is added before the guide
            // code's own sounds. abs() is used because a negative speedLimit is a flag in the
            // branches below, so -60 still selects 603. Limits not listed here add nothing.
            if (guideCode == 81 || guideCode == 82 || guideCode == 86 || guideCode == 89 || guideCode == 100 || guideCode == 92 || guideCode == 93 || guideCode == 102 || guideCode == 103
                || guideCode == 105 || guideCode == 106 || guideCode == 692 || guideCode == 693 || guideCode == 705 || guideCode == 706) {
                when (abs(speedLimit)) {
                    20 -> arrayList.add(613)
                    30 -> arrayList.add(600)
                    40 -> arrayList.add(601)
                    50 -> arrayList.add(602)
                    60 -> arrayList.add(603)
                    70 -> arrayList.add(604)
                    80 -> arrayList.add(605)
                    90 -> arrayList.add(606)
                    100 -> arrayList.add(607)
                    110 -> arrayList.add(608)
                    120 -> arrayList.add(609)
                    130 -> arrayList.add(610)
                    140 -> arrayList.add(611)
                    150 -> arrayList.add(612)
                }
            }
            // Guide codes missing from this list add nothing here, so only the speed limit entry,
            // if any, is appended.
            when (guideCode) {
                0 -> IntListUtil.addSumTo(distance, 1000, arrayList)
                1 -> IntListUtil.addSumTo(distance, 1001, arrayList)
                2 -> IntListUtil.addSumTo(distance, 1002, arrayList)
                3 -> IntListUtil.addSumTo(distance, 1003, arrayList)
                4 -> IntListUtil.addSumTo(distance, 1004, arrayList)
                5 -> IntListUtil.addSumTo(distance, 1005, arrayList)
                6 -> IntListUtil.addSumTo(distance, 1006, arrayList)
                10 -> IntListUtil.addSumTo(distance, 1010, arrayList)
                // Code 11 uses base 1025, the same base as code 25.
                11 -> IntListUtil.addSumTo(distance, 1025, arrayList)
                12 -> IntListUtil.addSumTo(distance, 1012, arrayList)
                13 -> IntListUtil.addSumTo(distance, 1013, arrayList)
                14 -> IntListUtil.addSumTo(distance, 1014, arrayList)
                15 -> IntListUtil.addSumTo(distance, 1015, arrayList)
                20 -> IntListUtil.addSumTo(distance, 1020, arrayList)
                21 -> IntListUtil.addSumTo(distance, 1021, arrayList)
                22 -> IntListUtil.addSumTo(distance, 1022, arrayList)
                23 -> IntListUtil.addSumTo(distance, 1023, arrayList)
                24 -> IntListUtil.addSumTo(distance, 1024, arrayList)
                25 -> IntListUtil.addSumTo(distance, 1025, arrayList)
                26 -> IntListUtil.addSumTo(distance, 1026, arrayList)
                28 -> IntListUtil.addSumTo(distance, 1028, arrayList)
                29 -> IntListUtil.addSumTo(distance, 1029, arrayList)
                31 -> IntListUtil.addSumTo(distance, 1031, arrayList)
                32 -> IntListUtil.addSumTo(distance, 1032, arrayList)
                40 -> IntListUtil.addSumTo(distance, 1040, arrayList)
                81 -> IntListUtil.addSumTo(distance, 1081, arrayList)
                82 -> IntListUtil.addSumTo(distance, 1082, arrayList)
                83 -> IntListUtil.addSumTo(distance, 1083, arrayList)
                84 -> IntListUtil.addSumTo(distance, 1084, arrayList)
                85 -> IntListUtil.addSumTo(distance, 1085, arrayList)
                86 -> IntListUtil.addSumTo(distance, 1086, arrayList)
                87 -> IntListUtil.addSumTo(distance, 1087, arrayList)
                88 -> IntListUtil.addSumTo(distance, 1088, arrayList)
                89 -> IntListUtil.addSumTo(distance, 1089, arrayList)
                90 -> IntListUtil.addSumTo(distance, 1090, arrayList)
                94 -> IntListUtil.addSumTo(distance, 1094, arrayList)
                95 -> IntListUtil.addSumTo(distance, 1095, arrayList)
                98 -> IntListUtil.addSumTo(distance, 1098, arrayList)
                99 -> IntListUtil.addSumTo(distance, 1099, arrayList)
                100 -> IntListUtil.addSumTo(distance, 1100, arrayList)
                101 -> IntListUtil.addSumTo(distance, 1101, arrayList)
                102 -> IntListUtil.addSumTo(distance, 1102, arrayList)
                103 -> IntListUtil.addSumTo(distance, 1103, arrayList)
                104 -> IntListUtil.addSumTo(distance, 1104, arrayList)
                // 692 and 92 share this branch. A negative speedLimit switches the base from 1092
                // to 1592, and without addExtraCode it also adds 907. For example, speedLimit -60
                // with addExtraCode false yields 603, then the 1592 and 907 entries.
                692, 92 -> if (speedLimit < 0) {
                    IntListUtil.addSumTo(distance, 1592, arrayList)
                    if (addExtraCode) {
                        IntListUtil.addSumTo(distance, 1692, arrayList)
                    } else {
                        IntListUtil.addSumTo(distance, 907, arrayList)
                    }
                } else {
                    IntListUtil.addSumTo(distance, 1092, arrayList)
                    if (addExtraCode) {
                        IntListUtil.addSumTo(distance, 1692, arrayList)
                    }
                }

                // Unlike 92 and 105, the negative case here ignores addExtraCode and appends raw
                // sums. For example, distance 2 gives 1595 and 909.
                693, 93 -> if (speedLimit < 0) {
                    arrayList.add((distance + 1593))
                    arrayList.add((distance + 907))
                } else {
                    IntListUtil.addSumTo(distance, 1093, arrayList)
                }

                // This mirrors the 692/92 branch, with 1105 and 1705 in place of 1092 and 1692.
                705, 105 -> if (speedLimit < 0) {
                    IntListUtil.addSumTo(distance, 1592, arrayList)
                    if (addExtraCode) {
                        IntListUtil.addSumTo(distance, 1705, arrayList)
                    } else {
                        IntListUtil.addSumTo(distance, 907, arrayList)
                    }
                } else {
                    IntListUtil.addSumTo(distance, 1105, arrayList)
                    if (addExtraCode) {
                        IntListUtil.addSumTo(distance, 1705, arrayList)
                    }
                }

                // This mirrors the 693/93 branch, and addExtraCode has no effect here either.
                706, 106 -> if (speedLimit < 0) {
                    arrayList.add((distance + 1593))
                    arrayList.add((distance + 907))
                } else {
                    IntListUtil.addSumTo(distance, 1106, arrayList)
                }
            }
        }

        /**
         * If no route guide delegate is set, the update is dropped without error.
         */
        private fun notifyRouteGuideUpdated(knguidance: KNGuidance, knguide_route: KNGuide_Route) {
            knguidance.routeGuideDelegate?.guidanceDidUpdateRouteGuide(knguidance, knguide_route)
        }

        private fun notifyLocationGuideUpdated(
            knguidance: KNGuidance,
            knguide_location: KNGuide_Location
        ) {
            // If no location guide delegate is set, the update is dropped without error.
            knguidance.locationGuideDelegate?.guidanceDidUpdateLocation(knguidance, knguide_location)
        }
    }

    // Speed sections and rest areas always play; other safety guides play only
    // within the distance allowed by the frequency mode of the road type.
    fun shouldPlayGuide(code: Short, distance: Int, isHighWay: Boolean): Boolean {
        var frequency = KNGuideFrequencyMode.KNGuideFrequencyMode_Always
        // Both speed violation section codes skip the frequency check and fall through to return
        // true.
        if (!(code == KNSafetyCode.KNSafetyCode_SpeedViolationSection.value.toShort()
                    || code == KNSafetyCode.KNSafetyCode_SpeedViolationSectionHalf.value.toShort())
        ) {
            return if (code == KNSafetyCode.KNSafetyCode_RestArea.value.toShort()) {
                true
            } else {
                // The frequency mode comes from the road type, so changing either mode field only
                // affects guides on that road type.
                if (isHighWay) {
                    frequency = this.safetyFreqModeHighWay
                } else {
                    if (!isHighWay) {
                        frequency = this.safetyFreqModeNormalWay
                    }
                }
                when (frequency) {
                    KNGuideFrequencyMode.KNGuideFrequencyMode_Always -> {
                        // The comparison is strict, so a distance of exactly 1100 is not played.
                        if (distance < 1100) {
                            return true
                        }
                        return false
                    }
                    KNGuideFrequencyMode.KNGuideFrequencyMode_Often -> {
                        // In this mode a guide is played at 549 but not at 550.
                        if (distance < 550) {
                            return true
                        }
                        return false
                    }
                    KNGuideFrequencyMode.KNGuideFrequencyMode_Rare -> {
                        // This is the narrowest window, so a guide at 400 plays in Often mode but
                        // not in Rare mode.
                        if (distance < 350) {
                            return true
                        }
                        return false
                    }
                    else -> {
                        true
                    }
                }
            }
        }
        return true
    }
}
