/*
 * Merges the indoor and GPS location streams into one location flow for indoor positioning. Each
 * item moves to the library executor and passes preFilter, then setMeasurement, then postFilter.
 * GPS fixes only feed the in/out checker. Indoor fixes also publish a callback count, update
 * latestSystemTime and may be cached. getKMLocByTime asks the in/out checker for the latest indoor
 * location, publishes a status when the indoor/outdoor state flips, and returns the location as
 * passed through the step-back block checker. lastIndoorLocation and inOutStatus carry state
 * between getKMLocByTime calls.
 */
package com.brisavik.location.library.datalayer.repository.location.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.datalayer.datasource.local.impl.GpsDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.IndoorDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.IntervalDataSource
import com.brisavik.location.library.datalayer.repository.location.LocationRepository
import com.brisavik.location.library.datalayer.repository.location.utils.checkers.InOutCheckerV2
import com.brisavik.location.library.datalayer.repository.location.utils.checkers.StepBackBlockChecker
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

/**
 * classdesc : 실내 repository
 */
class IndoorRepository(private val indoorDataSource: IndoorDataSource, private val gpsDataSource: GpsDataSource, intervalDataSource: IntervalDataSource? = null): LocationRepository() {
    var latestSystemTime: Long = 0

    private val inOutChecker = InOutCheckerV2()

    private val stepBackBlockChecker = StepBackBlockChecker()

    private var lastIndoorLocation: KMLocation? = null

    private var inOutStatus: KMLocation.KMInOutStatus = KMLocation.KMInOutStatus.UNKNOWN

    /**
     * The observeOn puts filtering and setMeasurement on the library's main executor, so
     * latestSystemTime and the checkers are changed there rather than on the sources' threads;
     * initialize runs once the merged stream completes.
     */
    override fun getKMLocationFlowable(): Flowable<KMLocation> = Flowable.merge(indoorDataSource.getDataFlowable(), gpsDataSource.getDataFlowable())
            .observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
            .doOnComplete { initialize() }
            .filter { preFilter(it) }
            .doOnNext { setMeasurement(it) }
            .filter { postFilter(it) }

    override fun preFilter(measurement: Any): Boolean {
        if (measurement is KMLocation) {
            when (measurement.provider.equals("indoor")) {
                true -> {
                    measurement.indoorLocInfo?.run {
                        // Indoor fixes with an empty floor display name or a parking lot id of -1
                        // are dropped before setMeasurement sees them; when indoorLocInfo is null
                        // this check is skipped and the base filter decides.
                        if (floorDisplayName.equals("") || parkingLotId == -1) {
                            return false
                        }
                    }
                }
                else -> {}
            }
        }
        return super.preFilter(measurement)
    }

    override fun getKMLocByTime(currentSystemTime: Long, provider: String): KMLocation? {
        // 입출차 판단
        val lastloc = inOutChecker.getLastLocIndoor(currentSystemTime)
        if (lastloc != null) {
            lastloc.indoorLocInfo?.let {
                // A flip is counted only when the previous call also had indoor info and the new
                // status is INDOOR or OUTDOOR. The first known status is stored silently: UNKNOWN
                // then INDOOR just stores INDOOR, and a later OUTDOOR publishes IN_OUT_CHANGE_CNT.
                if( lastIndoorLocation ?.indoorLocInfo != null &&
                    (it.inOutStatus == KMLocation.KMInOutStatus.INDOOR || it.inOutStatus == KMLocation.KMInOutStatus.OUTDOOR)) {
                    if (inOutStatus != KMLocation.KMInOutStatus.UNKNOWN && it.inOutStatus != inOutStatus) {
                        kmStatusPublisher.onNext(KMStatus.IN_OUT_CHANGE_CNT)
                    }
                    inOutStatus = it.inOutStatus
                }
            }
        }
        // This is stored even when null, so after a null result the next call skips the status
        // comparison.
        lastIndoorLocation = lastloc
        return lastloc?.run {
            stepBackBlockChecker.block(this)
        }
    }

    override fun setBackgroundFlag(flag: Boolean) {
        indoorDataSource.setBackgroundFlag(flag)
    }

    override fun setMeasurement(measurement: Any) {
        when (measurement) {
            is KMLocation -> {
                when(measurement.provider) {
                    "gps" -> {
                        inOutChecker.checkInOut(measurement)
                    }
                    "indoor" -> {
                        kmStatusPublisher.onNext(KMStatus.INDOOR_CALLBACK_COUNT)
                        // Kept as the timestamp passed to the cache.
                        latestSystemTime = measurement.measurementUpdateSystemTime
                        val indoorLocDiff = inOutChecker.checkInOut(measurement)
                        // The location is cached only when checkInOut returns true for it.
                        if (indoorLocDiff) {
                            cacheLocation(measurement, true, latestSystemTime)
                        }
                    }
                }
            }
        }
    }
}
