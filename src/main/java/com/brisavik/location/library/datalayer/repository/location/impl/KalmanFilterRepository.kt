/*
 * Merges the GPS and fused (FLP) streams and smooths them with a Kalman wrapper. setMeasurement
 * sends each gps or fused fix through ValidChecker. Data-valid fixes update the filter and are
 * cached, source-valid fixes are only cached, and the rest are ignored. getKMLocByTime returns the
 * filter's estimate for a given system time. postFilter relabels an emitted item as "interval"
 * when it is 1000 ms or more newer than the last gps/fused update. initialize resets both the
 * checker and the filter, and runs when the merged stream completes.
 */
package com.brisavik.location.library.datalayer.repository.location.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.datalayer.datasource.local.impl.FlpDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.GpsDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.IntervalDataSource
import com.brisavik.location.library.datalayer.repository.location.LocationRepository
import com.brisavik.location.library.datalayer.repository.location.model.KMLocation2D
import com.brisavik.location.library.datalayer.repository.location.utils.kalmanfilters.KalmanWrapper
import com.brisavik.location.library.datalayer.repository.location.utils.kalmanfilters.ValidChecker
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import kotlin.math.abs

/**
 * classdesc : 칼만필터 관련 repository
 */
class KalmanFilterRepository(private val gpsDataSource: GpsDataSource, private val flpDataSource: FlpDataSource, intervalDataSource: IntervalDataSource? = null): LocationRepository() {
    private val validChecker = ValidChecker()
    private val kalmanWrapper = KalmanWrapper()
    var latestSystemTime: Long = 0
    var latestIntervalTime: Long = 0

    val zeroSpeedFlag: Boolean
        get() = validChecker.zeroSpeedChecker

    override fun getKMLocationFlowable(): Flowable<KMLocation> = Flowable.merge(gpsDataSource.getDataFlowable(), flpDataSource.getDataFlowable())
                .observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
                .doOnComplete { initialize() }
                .filter{ preFilter(it)}
                .doOnNext { setMeasurement(it) }
                .filter{ postFilter(it)}

    override fun initialize() {
        validChecker.initialize()
        kalmanWrapper.initialize()
    }

    /**
     * The result comes only from the filter's estimate at the given time; the cache is not
     * consulted.
     */
    override fun getKMLocByTime(currentSystemTime: Long, provider: String): KMLocation?  = kalmanWrapper.getEstimation(currentSystemTime)

    override fun postFilter(outLoc: KMLocation) : Boolean{
        // setMeasurement runs first and sets latestSystemTime from gps or fused items, so for
        // those the difference here is 0. Only items with other providers that arrive 1000 ms or
        // more after the last gps/fused update are relabelled.
        if (outLoc.measurementUpdateSystemTime - latestSystemTime >= 1000) {// 일정 시간 이상 개신이 되지 않을 경우 interval 개신을 수행한다.
            LocationSDK.sendLog("D15, measurement convert to interval ${outLoc.measurementUpdateSystemTime - latestSystemTime}")
            outLoc.provider = "interval"
        }
        return super.postFilter(outLoc)
    }

    override fun setMeasurement(measurement: Any) {
        when(measurement) {
            is KMLocation -> {
                if (measurement.provider == "gps" || measurement.provider == "fused") {
                    latestSystemTime = measurement.measurementUpdateSystemTime
                    // 10분 이상 차이가 나는 경우 시스템 시간으로 대체한다.
                    if (abs(measurement.time - latestSystemTime) > 600000) {
                        LocationSDK.sendLog("D13, GPS roll over error detected time=${measurement.time}, currentTime=${System.currentTimeMillis()}")
                        // The GPS time is compared against the measurement's system time: a 700000
                        // ms gap is over the limit and is overwritten, while a 500000 ms gap is
                        // kept.
                        measurement.time = latestSystemTime
                    }
                    // Validity is checked after the time correction, so the checker sees the
                    // corrected time.
                    val validateResult = validChecker.checkValidity(measurement)
                    when (validateResult) {
                        // Fixes graded VALIDATION_NONE neither update the filter nor reach the
                        // cache.
                        validChecker.VALIDATION_NONE -> {

                        }
                        validChecker.VALIDATION_SOURCE -> {
                            cacheLocation(measurement, false, latestSystemTime) // 캐시에만 저장 해둔다.
                        }
                        validChecker.VALIDATION_DATA -> {
                            // The filter is updated before the fix is cached, and both use the
                            // same latestSystemTime.
                            kalmanWrapper.measurementUpdate(KMLocation2D(measurement), latestSystemTime)
                            cacheLocation(measurement, true, latestSystemTime)
                        }
                    }
                }

            }
        }
    }
}
