/*
 * Screens incoming GPS and fused location fixes and returns a validation level for each one.
 * checkValidity buffers the fix and runs a provider-priority source check. Only if that passes
 * does it run a per-fix sanity check, followed by a comparison against the last accepted fix. The
 * accepted fix is kept as a projected 2D point, while the latest GPS and fused fixes are kept
 * apart for timing comparisons; initialize clears all three. Thresholds come from the shared SDK
 * config, and each decision is reported through LocationSDK.sendLog.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.kalmanfilters

import android.location.LocationManager.FUSED_PROVIDER
import android.location.LocationManager.GPS_PROVIDER
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.brisavik.location.library.datalayer.repository.location.model.KMLocation2D
import com.brisavik.location.library.datalayer.repository.location.model.ValidityModel
import com.brisavik.location.library.datalayer.repository.location.utils.buffers.LocationsBuffer
import com.brisavik.location.library.datalayer.repository.location.utils.extension.KNKATEC
import kotlin.math.abs
import kotlin.math.sqrt

class ValidChecker {
    /**
     * Previous GPS fix that reached the pairwise check, whether or not it was accepted; used for
     * the duplicate-position and timing checks.
     */
    private var lastGpsLocation: KMLocation? = null
    /**
     * Last fully accepted fix of any provider, with projected x/y. While it is null, the pairwise
     * checks are skipped and the source check always passes. It is null after initialize, before
     * the first accepted fix, and after a reverse-time rejection.
     */
    private var lastLocation: KMLocation2D? = null
    /**
     * Previous fused fix that reached the pairwise check, accepted or not; used only for the fused
     * timing check.
     */
    private var lastFusedLocation: KMLocation? = null
    private val locationsBuffer: LocationsBuffer = LocationsBuffer(4000)

    /**
     * A lower number means a higher priority. Providers missing from this map get Int.MAX_VALUE in
     * isValidSource, so they rank below both.
     */
    private val providerPriorities = hashMapOf(GPS_PROVIDER to 0, FUSED_PROVIDER to 1)

    /**
     * checkValidity returns exactly one of these levels, never a combination: 0 means rejected at
     * source, 1 means it passed the source check only, 2 means it passed every check.
     */
    val VALIDATION_NONE = 0
    val VALIDATION_SOURCE = 0x01
    val VALIDATION_DATA = 0x02

    /**
     * Set when a GPS fix reports zero or negative speed while the buffer holds at least four
     * accurate, faster fixes. It does not reject the fix. It is reset only when
     * isValidSingleLocation runs, so after a source rejection it keeps its previous value.
     */
    var zeroSpeedChecker = false

    init {
        initialize()
    }

    /**
     * Runs the single-fix checks and then compares the fix with lastLocation using rules chosen by
     * the pair of providers. Every rule can only turn isValid false and overwrite reason, so the
     * logged reason names the last failing rule.
     */
    private fun isValidTwoLocations(loc: KMLocation): Boolean {
        var isValid = true

        if (isValidSingleLocation(loc)) {
            if (lastLocation != null) {
                val lastLoc = lastLocation!!
                // Copies the previous bearing into the caller's object when the bearing accuracy
                // is negative. This happens before the checks, so a fix that is later rejected
                // still keeps the copied bearing.
                if (loc.bearingAccuracyDegrees < 0) {
                    loc.bearing = lastLoc.bearing
                }
                //데이터도 시간 순서가 맞는지? 현재 들어온데이터가 이전데이터보다 왔다갔다하면, 거른다.(=false)
                val validityModel = when (loc.provider) {
                    FUSED_PROVIDER -> {
                        // Time step between the two fixes. Results divided by it are scaled by
                        // 1000 below; e.g. 20 units moved with delTGps = 1000 gives 20 / 1000 *
                        // 1000 = 20.
                        val delTGps = loc.measurementUpdateSystemTime - lastLoc.measurementUpdateSystemTime
                        val katecPoint2 = KNKATEC.WGS84ToKATEC(loc.longitude, loc.latitude)
                        val x2 = katecPoint2.x
                        val y2 = katecPoint2.y
                        val x1 = lastLoc.x
                        val y1 = lastLoc.y
                        // Huge sentinel kept when delTGps is 0, so a zero time step is treated as
                        // moving too fast whenever the velocity check runs.
                        var speedByDist = 9999999.9
                        var gpsMaxError = 0.0
                        var reason = "none"

                        if (delTGps != 0L) {
                            speedByDist = sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) / delTGps * 1000
                        }
                        if (delTGps != 0L) {
                            // Spreads the allowed position error over the interval as extra speed
                            // tolerance; e.g. gpsMaxError 10 over delTGps 500 adds 10 / 500 * 1000
                            // = 20 to velocityDiffTh. Shorter steps are therefore judged more
                            // leniently.
                            gpsMaxError = SharedRepository.config.sdkConfig.validCheckConfig.gpsMaxError / delTGps * 1000
                        }
                        if (lastLoc.provider == FUSED_PROVIDER) {
                            if (delTGps < SharedRepository.config.sdkConfig.validCheckConfig.reverseTimeThMin) {
                                isValid = false
                                reason = "reverse data time $delTGps, lastLocTime=${lastLoc.time}"
                            } else if (delTGps < SharedRepository.config.sdkConfig.validCheckConfig.reverseTimeThMax) {
                                isValid = false
                                reason = "reverse time $delTGps, abnormal. lastLocTime=${lastLoc.time}"
                                // Dropping lastLocation here is permanent for this fix, because a
                                // rejected fix never replaces it. The next fix then skips the
                                // pairwise checks and passes the priority check.
                                lastLocation = null
                            }
                            // The reported speed is compared with the distance-derived speed only
                            // for short gaps, below timeDiffForVelocityFromDist.
                            if (delTGps < SharedRepository.config.sdkConfig.validCheckConfig.timeDiffForVelocityFromDist) {
                                if (abs(loc.speed - speedByDist) > SharedRepository.config.sdkConfig.validCheckConfig.velocityDiffTh + gpsMaxError) {
                                    isValid = false
                                    reason = "move too fast, delTGps=$delTGps, speed=${loc.speed}, " +
                                        "speedByDist=$speedByDist, provider=${loc.provider}, lastLocProvider=${lastLoc.provider}"
                                }
                            }
                        } else if (lastLoc.provider == GPS_PROVIDER) {
                            // After a GPS fix, only the lower reverse-time threshold applies, and
                            // lastLocation is never cleared.
                            if (delTGps < SharedRepository.config.sdkConfig.validCheckConfig.reverseTimeThMin) {
                                isValid = false
                                reason = "reverse data time $delTGps, lastLocTime=${lastLoc.time}"
                            }
                            if (delTGps < SharedRepository.config.sdkConfig.validCheckConfig.timeDiffForVelocityFromDist) {
                                if (abs(loc.speed - speedByDist) > SharedRepository.config.sdkConfig.validCheckConfig.velocityDiffTh + gpsMaxError) {
                                    isValid = false
                                    reason = "move too fast, delTGps=$delTGps, speed=${loc.speed}, " +
                                        "speedByDist=$speedByDist, provider=${loc.provider}, lastLocProvider=${lastLoc.provider}"
                                }
                            }
                        }

                        // Rejects when latestMeasuredTime advanced more than 2000 beyond the
                        // update-time step (e.g. 3500 against 1000 gives 2500), or when update
                        // times are less than 100 apart. The comparison is with the previous fused
                        // fix, not the last accepted one.
                        if (loc.provider == FUSED_PROVIDER && lastFusedLocation != null) {
                            val fusedLatestMeasDelT = loc.latestMeasuredTime - lastFusedLocation!!.latestMeasuredTime
                            val fusedMeasUpdateDelT = loc.measurementUpdateSystemTime - lastFusedLocation!!.measurementUpdateSystemTime
                            if (fusedLatestMeasDelT - fusedMeasUpdateDelT > 2000 ||
                                fusedMeasUpdateDelT < 100) {
                                isValid = false
                                reason = "invalid time difference, msTime=${loc.time - lastFusedLocation!!.time}" +
                                    "invalid time difference, gpsTime=" +
                                    "${loc.measurementUpdateSystemTime - lastFusedLocation!!.measurementUpdateSystemTime}"
                            }
                        }
                        ValidityModel(isValid, reason)
                    }
                    GPS_PROVIDER -> {
                        val delTGps = loc.measurementUpdateSystemTime - lastLoc.measurementUpdateSystemTime
                        val katecPoint2 = KNKATEC.WGS84ToKATEC(loc.longitude, loc.latitude)
                        val x2 = katecPoint2.x
                        val y2 = katecPoint2.y
                        val x1 = lastLoc.x
                        val y1 = lastLoc.y
                        var speedByDist = 9999999.9
                        var gpsMaxError = 0.0
                        var reason = "none"

                        if (delTGps != 0L) {
                            speedByDist = sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) / delTGps * 1000
                        }
                        if (delTGps != 0L) {
                            gpsMaxError = SharedRepository.config.sdkConfig.validCheckConfig.gpsMaxError / delTGps * 1000
                        }
                        // A GPS fix right after an accepted fused fix is rejected when all of
                        // these hold: the new fix is at or above accuracyThNormalSpeed, the fused
                        // one was at or below it, and at most 1500 separates them. The reason
                        // stays "none" in this case.
                        if (lastLoc.provider == FUSED_PROVIDER) {
                            if (loc.accuracy >= SharedRepository.config.sdkConfig.validCheckConfig.accuracyThNormalSpeed &&
                                lastLoc.accuracy <= SharedRepository.config.sdkConfig.validCheckConfig.accuracyThNormalSpeed &&
                                delTGps <= 1500) {
                                isValid = false
                            }
                        } else if (lastLoc.provider == GPS_PROVIDER) {
                            if (delTGps < SharedRepository.config.sdkConfig.validCheckConfig.timeDiffForVelocityFromDist) {
                                if (abs(loc.speed - speedByDist) > SharedRepository.config.sdkConfig.validCheckConfig.velocityDiffTh + gpsMaxError) {
                                    isValid = false
                                    reason = "move too fast, delTGps=$delTGps, speed=${loc.speed}, " +
                                        "speedByDist=$speedByDist, provider=${loc.provider}, lastLocProvider=${lastLoc.provider}"
                                }
                            }

                            // Rejects a GPS fix that repeats the previous GPS position exactly and
                            // has a speed accuracy of exactly 0.
                            if (lastGpsLocation != null && loc.speedAccuracyMetersPerSecond == 0.0f && lastGpsLocation?.latitude == loc.latitude && lastGpsLocation?.longitude == loc.longitude) {
                                isValid = false
                                reason = "abnormal legacy gps. speedAccuracy=0.0f"
                            }
                        }

                        // Same timing rule as for fused fixes, measured against the previous GPS
                        // fix.
                        if (lastGpsLocation != null) {
                            val gpsLatestMeasDelT = loc.latestMeasuredTime - lastGpsLocation!!.latestMeasuredTime
                            val gpsMeasUpdateDelT = loc.measurementUpdateSystemTime - lastGpsLocation!!.measurementUpdateSystemTime
                            if (gpsLatestMeasDelT - gpsMeasUpdateDelT > 2000 ||
                                gpsMeasUpdateDelT < 100) {
                                isValid = false
                                reason = "invalid time difference, msTime=${loc.time - lastGpsLocation!!.time}" +
                                    "invalid time difference, gpsTime=" +
                                    "${loc.measurementUpdateSystemTime - lastGpsLocation!!.measurementUpdateSystemTime}"
                            }
                        }
                        ValidityModel(isValid, reason)
                    }
                    else -> ValidityModel(false, "unknown provider")
                }
                LocationSDK.sendLog("D03, isValidTwoLoc ${validityModel.reason}")
                isValid = validityModel.result
            }
        } else {
            isValid = false
        }

        // Only an accepted fix becomes the new reference. For GPS fixes, latestMeasuredTime is
        // also set on the 2D copy.
        if (isValid) {
            lastLocation = KMLocation2D(loc)

            if (loc.provider == GPS_PROVIDER) {
                lastLocation!!.latestMeasuredTime = loc.latestMeasuredTime
            }

            LocationSDK.sendLog("D03, isValidLocData validation/data true(pass)")
        }

        // The provider histories are updated for every fix that reaches this point, valid or not.
        // Timing checks therefore compare consecutive fixes of one provider rather than accepted
        // ones.
        if (loc.provider == FUSED_PROVIDER) {
            lastFusedLocation = KMLocation(loc)
        }
        if (loc.provider == GPS_PROVIDER) {
            lastGpsLocation = KMLocation(loc)
        }

        return isValid
    }

    /**
     * Rejects a fix from a lower-priority provider while less than legacyPriorityTime has passed
     * since the last accepted fix. For example, a fused fix (1) right after an accepted GPS fix
     * (0) fails, while GPS after fused always passes. With no lastLocation, delTGps stays
     * Long.MAX_VALUE and pLastLoc is Int.MAX_VALUE, so the fix passes.
     */
    private fun isValidSource(loc: KMLocation): Boolean {
        var isValid = true
        var message = "validation/source"

        var delTGps = Long.MAX_VALUE

        if (lastLocation != null) {
            delTGps = loc.measurementUpdateSystemTime - lastLocation!!.measurementUpdateSystemTime
        }

        if (lastLocation != null) {
            val point2D = KNKATEC.WGS84ToKATEC(loc.longitude, loc.latitude)
            val lastLoc = lastLocation!!
            val point2DLastLoc = KNKATEC.WGS84ToKATEC(lastLoc.longitude, lastLoc.latitude)
            sqrt((point2D.x - point2DLastLoc.x) * (point2D.x - point2DLastLoc.x) + (point2D.y - point2DLastLoc.y) * (point2D.y - point2DLastLoc.y))
        }

        val pLastLoc = providerPriorities[lastLocation?.provider] ?: Int.MAX_VALUE
        val pNew = providerPriorities[loc.provider] ?: Int.MAX_VALUE

        // 만일 지난 lastLocation 보다 낮은 priority 가 들어오면, during time 까지 무시한다.
        if (pNew > pLastLoc) {
            if (delTGps < SharedRepository.config.sdkConfig.validCheckConfig.legacyPriorityTime) {
                isValid = false
                message = "validation/source false - lower priority than before - ${loc.provider}"
            }
        }

        if (isValid) {
            message = "$message true - source check ok. - ${loc.provider}"
        }
        LocationSDK.sendLog("D02, $message")
        return isValid
    }

    /**
     * Every fix is buffered before validation, including ones that are later rejected. The data
     * check runs only after the source check passes, so the result is 0, 1 or 2.
     */
    fun checkValidity(loc: KMLocation): Int {
        locationsBuffer.addToBuffer(loc)
        locationsBuffer.refreshDataBuffer(loc.measurementUpdateSystemTime)

        var res = VALIDATION_NONE
        if (isValidSource(loc)) {
            res = VALIDATION_SOURCE
            if (isValidTwoLocations(loc)) {
                res = VALIDATION_DATA
            }
        }
        return res
    }

    /**
     * Clears only the comparison history; the buffer and zeroSpeedChecker are left as they are.
     */
    fun initialize() {
        lastLocation = null
        lastFusedLocation = null
        lastGpsLocation = null
    }

    /**
     * Checks one fix against accuracy and sign thresholds chosen by provider. Providers other than
     * GPS and fused pass here without checks.
     */
    private fun isValidSingleLocation(loc: KMLocation): Boolean {
        var message = "none"
        var isValid = true

        zeroSpeedChecker = false
        if (loc.provider == GPS_PROVIDER && loc.speed <= 0.0f) {
            var abnormalCount = 0

            // Count earlier buffered fixes that were accurate and clearly moving
            locationsBuffer.buffer.forEachIndexed { index, kmLocation ->
                if (index < locationsBuffer.lastIndex &&
                    kmLocation.accuracy <= SharedRepository.config.sdkConfig.validCheckConfig.accuracyThLowSpeed &&
                    kmLocation.speed >= 2.78) {
                    // Counts buffered fixes that were accurate within accuracyThLowSpeed and
                    // reported speed of at least 2.78, skipping the entry at lastIndex.
                    abnormalCount++
                }
            }

            // Four or more such fixes make a zero-or-negative GPS speed look abnormal. This only
            // raises the flag; it does not change isValid.
            if (abnormalCount >= 4) {
                LocationSDK.sendLog("D16, speed reset for abnormal zero!!")
                zeroSpeedChecker = true
            }
        }

        if (loc.provider == GPS_PROVIDER) {
            // GPS accuracy gets a margin of 30 over accuracyThNormalSpeed. A negative speed is
            // checked only when the accuracy passes.
            if (loc.accuracy > SharedRepository.config.sdkConfig.validCheckConfig.accuracyThNormalSpeed + 30) {
                isValid = false
                message = "high accuracy, acc=${loc.accuracy}"
            } else if (loc.speed < 0) {
                isValid = false
                message = "minus speed=${loc.speed} or minus bearing=${loc.bearing}"
            }
        }
        if (loc.provider == FUSED_PROVIDER) {
            // For fused fixes the rules are tried in order and only the first match applies: slow
            // and inaccurate, then inaccurate at any speed, then negative speed or bearing.
            if (loc.speed < SharedRepository.config.sdkConfig.validCheckConfig.speedThLow &&
                loc.accuracy > SharedRepository.config.sdkConfig.validCheckConfig.accuracyThLowSpeed) {
                isValid = false
                message = "low speed, high accuracy, speed=${loc.speed}, acc=${loc.accuracy}"
            } else if (loc.accuracy > SharedRepository.config.sdkConfig.validCheckConfig.accuracyThNormalSpeed) {
                isValid = false
                message = "high accuracy, acc=${loc.accuracy}"
            } else if (loc.speed < 0 || loc.bearing < 0) {
                isValid = false
                message = "minus speed=${loc.speed} or minus bearing=${loc.bearing}"
            }
        }
        LocationSDK.sendLog("D03, isValidSingleLoc $message")
        return isValid
    }
}
