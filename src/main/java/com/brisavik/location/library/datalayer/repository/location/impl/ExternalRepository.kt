/*
 * Feeds locations from an external data source into a Kalman filter and answers time-based queries
 * with the filter's estimate. Each item is handled on the SDK main executor, where it updates the
 * filter and is cached as valid under its provider. When the source completes, the filter is
 * reset.
 */
package com.brisavik.location.library.datalayer.repository.location.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.datalayer.datasource.external.ExternalDataSource
import com.brisavik.location.library.datalayer.repository.location.LocationRepository
import com.brisavik.location.library.datalayer.repository.location.model.KMLocation2D
import com.brisavik.location.library.datalayer.repository.location.utils.kalmanfilters.KalmanWrapper

import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

class ExternalRepository(private val externalDataSource: ExternalDataSource) : LocationRepository() {

    /**
     * Holds the filter state for this repository; initialize resets it, setMeasurement feeds it,
     * and getKMLocByTime reads from it.
     */
    private val kalmanFilter : KalmanWrapper = KalmanWrapper()

    override fun initialize() {
        // Does not call super, so the inherited compositeDisposable is left untouched here.
        kalmanFilter.initialize()
    }

    override fun getKMLocationFlowable() : Flowable<KMLocation> {
        return externalDataSource.getDataFlowable()
            .observeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
            .doOnComplete {
                // Resets the filter once the source ends, so a later subscription does not start
                // from stale state.
                initialize()
            }
            .doOnNext { setMeasurement(it) }
    }

    override fun setMeasurement(measurement: Any) {
        // Input must be a KMLocation; any other type makes this cast throw.
        val kmLoc = measurement as KMLocation
        kalmanFilter.measurementUpdate(KMLocation2D(kmLoc), kmLoc.measurementUpdateSystemTime)
        // Cached as valid with no preFilter check, and stamped with its measurement update time.
        cacheLocation(kmLoc, true, kmLoc.measurementUpdateSystemTime)
    }

    /**
     * The provider argument is ignored; the result is the filter's estimate at currentSystemTime.
     */
    override fun getKMLocByTime(currentSystemTime: Long, provider: String): KMLocation? {
        return kalmanFilter.getEstimation(currentSystemTime)
    }
}
