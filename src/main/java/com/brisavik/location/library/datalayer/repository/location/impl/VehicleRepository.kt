/*
 * Combines a Kalman filter repository, a fin repository queried as finOn and finOff, an indoor
 * repository and an optional external one into a single vehicle location stream. Each KMLocation
 * whose provider is "interval" passes preFilter and acts as a clock tick. For each tick,
 * getKMLocByTime takes the first available candidate in LOC_PRIORITY order, and an external
 * estimate overrides that choice. The chosen fix is restamped to the tick time and marked invalid
 * when too old. Its speed and bearing are then smoothed using lastLocMap and the lastSpeed and
 * lastBearing fields kept between calls. postFilter fills zero coordinates from shared last-known
 * fixes and passes only indoor, fin, gps or fused output.
 */
package com.brisavik.location.library.datalayer.repository.location.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.datalayer.datasource.external.ExternalDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.FlpDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.GpsDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.IndoorDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.IntervalDataSource
import com.brisavik.location.library.datalayer.datasource.local.impl.LteDataSource
import com.brisavik.location.library.datalayer.datasource.remote.impl.GatewayDataSource
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.brisavik.location.library.datalayer.repository.location.LocationRepository
import io.reactivex.Flowable
import kotlin.math.abs

class VehicleRepository(
    gpsDataSource: GpsDataSource,
    flpDataSource: FlpDataSource,
    private val indoorDataSource: IndoorDataSource,
    lteDataSource: LteDataSource,
    private val intervalDataSource: IntervalDataSource? = null,
    gatewayDataSource: GatewayDataSource,
    externalDataSource: ExternalDataSource? = null
) : LocationRepository() {

    /**
     * The gps and flp sources are shared by the Kalman, fin and indoor repositories;
     * externalRepository stays null without an external source, and the streams below then leave
     * it out.
     */
    val kalmanFilterRepository = KalmanFilterRepository(gpsDataSource, flpDataSource)
    val finRepository = FinRepository(gpsDataSource, flpDataSource, lteDataSource, gatewayDataSource)
    val indoorRepository = IndoorRepository(indoorDataSource, gpsDataSource)
    val externalRepository = externalDataSource?.let { ExternalRepository(it) }

    /**
     * Speed of the previous output, reused when the Kalman filter reports zero speed while
     * zeroSpeedFlag is set.
     */
    private var lastSpeed = 0f
    /**
     * Bearing held between outputs for slow movement; -1 means none yet, and because every check
     * needs lastBearing > 0, a bearing of exactly 0 also counts as none.
     */
    private var lastBearing = -1f
    /**
     * Forwards fin responses to the fin repository, whose state getKMLocByTime later reads through
     * its finOn and finOff queries.
     */
    internal fun finResponseUpdate(loc: KMLocation) {
        finRepository.finResponseUpdate(loc)
    }

    override fun getKMLocationFlowable(): Flowable<KMLocation> {
        // Items from the Kalman, fin, indoor and external streams reach preFilter too, but only
        // interval ticks pass it, so the output rate follows the interval source; each tick
        // becomes a fused location at the tick's own measurementUpdateSystemTime.
        val measurementFlowable = Flowable.merge(
            listOf(
                finRepository.getKMLocationFlowable() as Flowable<Any>,
                indoorRepository.getKMLocationFlowable()
            )
        )
        // optional sources are left out instead of being passed to merge as null
        return Flowable.merge(
            listOfNotNull(
                intervalDataSource?.getDataFlowable(),
                kalmanFilterRepository.getKMLocationFlowable(),
                measurementFlowable,
                externalRepository?.getKMLocationFlowable()
            )
        ).doOnComplete { initialize() }
            .filter { measurement -> preFilter(measurement) }
            .map { measurement -> getKMLocByTime((measurement as KMLocation).measurementUpdateSystemTime) }
            .filter { outLoc -> postFilter(outLoc) }
    }

    /**
     * Every simulated item is pushed into the Kalman, fin and indoor repositories before
     * filtering, so the same interval-driven pipeline reads state rebuilt from the simulation.
     */
    override fun getKMLocationSimFlowable(simFlowable: Flowable<Any>): Flowable<KMLocation> {
        return simFlowable.doOnNext { measurement ->
            kalmanFilterRepository.setMeasurement(measurement)
            finRepository.setMeasurement(measurement)
            indoorRepository.setMeasurement(measurement)
        }
            .filter { measurement -> preFilter(measurement) }
            .map { measurement -> getKMLocByTime((measurement as KMLocation).measurementUpdateSystemTime) }
            .filter { outLoc -> postFilter(outLoc) }
    }

    /**
     * Records each tick's time as the Kalman repository's latestIntervalTime; non-KMLocation items
     * and all other providers return false.
     */
    override fun preFilter(measurement: Any): Boolean {
        return if (measurement is KMLocation) {
            when (measurement.provider) {
                "interval" -> {
                    kalmanFilterRepository.latestIntervalTime = measurement.measurementUpdateSystemTime
                    true
                }
                else -> false
            }
        } else {
            false
        }
    }

    /**
     * Collects each estimator's candidate for currentSystemTime and keeps the first non-null one
     * in LOC_PRIORITY declaration order.
     */
    override fun getKMLocByTime(currentSystemTime: Long, provider: String): KMLocation {
        val locHashMap = HashMap<LOC_PRIORITY, KMLocation?>()

        val klLoc = kalmanFilterRepository.getKMLocByTime(currentSystemTime)
        val indoorLoc = indoorRepository.getKMLocByTime(currentSystemTime)
        val finOnLoc = finRepository.getKMLocByTime(currentSystemTime, "finOn")
        val finOffLoc = finRepository.getKMLocByTime(currentSystemTime, "finOff")
        // Latest cached fix by measurement time, skipping any with a zero latitude or longitude;
        // with none left it is a new KMLocation("gps"), so this candidate is never null.
        val lastLoc = lastLocMap
            .toList()
            .filter { !(it.second.latitude == 0.0 || it.second.longitude == 0.0) }
            .sortedBy { it.second.measurementUpdateSystemTime }
            .let { list -> if (list.isEmpty()) KMLocation("gps") else list.last().second }
            .apply {
                // When a cached entry is chosen, the rename changes that entry in lastLocMap
                // itself, since apply works on the instance taken from the map.
                if (this.provider == "finOn" || this.provider == "finOff") {
                    this.provider = "fin"
                }
            }
        val externalLoc = externalRepository?.getKMLocByTime(currentSystemTime)

        locHashMap[LOC_PRIORITY.INDOOR_LOC] = indoorLoc
        locHashMap[LOC_PRIORITY.FIN_ON_LOC] = finOnLoc
        locHashMap[LOC_PRIORITY.KF_LOC] = klLoc
        locHashMap[LOC_PRIORITY.FIN_OFF_LOC] = finOffLoc
        locHashMap[LOC_PRIORITY.LAST_LOC] = lastLoc

        var locFrom = ""
        // LAST_LOC always holds a non-null value, so this search finds a location once it reaches
        // that entry, which keeps baseLoc!! from failing; locFrom takes the chosen priority's
        // provider string.
        var baseLoc = LOC_PRIORITY.values().firstNotNullOfOrNull { priority ->
            locHashMap[priority]?.also {
                locFrom = priority.provider
            }
        }

        // Any external estimate replaces the priority choice outright.
        if (externalLoc != null) {
            locFrom = "external"
            baseLoc = externalLoc
        }

        val resultKMLoc = KMLocation(baseLoc!!)

        if (locFrom == "KF") {
            // Example: with gps measured at 1000 and fused at 1200, fused is the target, and ties
            // also go to fused. A KF speed of 10 m/s and a target speed of 12 m/s differ by 2,
            // which is under 15 km/h (about 4.17 m/s), so the output speed becomes 12.
            if (lastLocMap["gps"] != null && lastLocMap["fused"] != null) {
                val targetProvider = if (lastLocMap["gps"]!!.measurementUpdateSystemTime > lastLocMap["fused"]!!.measurementUpdateSystemTime) "gps" else "fused"
                val target = lastLocMap[targetProvider]
                if (target != null && target.isValid && target.speed > 0f) {
                    //값 스무딩하는 과정
                    if (abs(baseLoc.speed - target.speed) < 15f / 3.6) {
                        resultKMLoc.speed = target.speed
                    }
                }
            }
        }
        // A base fix older than maxValidTimeGapMs is marked invalid and its accuracy is raised to
        // at least 50, so 20 becomes 50 and 80 stays 80.
        if ((currentSystemTime - baseLoc.time) > SharedRepository.config.sdkConfig.algorithmConfig.maxValidTimeGapMs) {
            resultKMLoc.isValid = false
            resultKMLoc.accuracy = if (resultKMLoc.accuracy < 50f) 50f else resultKMLoc.accuracy
        }
        // Lag is the time since the last cached measurement of the base fix's provider; it is left
        // unchanged when that provider has no entry.
        val estimatedTimeLag: Long? = lastLocMap[baseLoc.provider]?.let {
            currentSystemTime - it.measurementUpdateSystemTime
        }
        val chipTime = listOf(kalmanFilterRepository.latestSystemTime, finRepository.latestSystemTime, indoorRepository.latestSystemTime).max()

        if (estimatedTimeLag != null) {
            resultKMLoc.estimatedTimeLag = estimatedTimeLag
        }

        // Both times are restamped to the tick, so the staleness check above is the only place
        // baseLoc.time is used.
        resultKMLoc.time = currentSystemTime
        resultKMLoc.measurementUpdateSystemTime = currentSystemTime

        // With KF as the source, below 4 km/h (about 1.11 m/s) a stored positive bearing is held.
        // Below 6 km/h (about 1.67 m/s) it is held unless bearing accuracy lies strictly between 0
        // and 50 degrees. Otherwise the new bearing is stored for later.
        if (locFrom == "KF") {
            if (resultKMLoc.speed < 4f / 3.6 && lastBearing > 0f) {
                resultKMLoc.bearing = lastBearing
            } else if (resultKMLoc.speed < 6f / 3.6 && lastBearing > 0f) {
                if (!(resultKMLoc.getBearingAccuracyDegrees() > 0f && resultKMLoc.getBearingAccuracyDegrees() < 50f)) {
                    resultKMLoc.bearing = lastBearing
                }
            } else {
                lastBearing = resultKMLoc.bearing
            }
        }else if(locFrom == "lastLoc"){
            if(resultKMLoc.speed < 4f/3.6){
                if(lastBearing > 0f){
                    resultKMLoc.bearing = lastBearing
                }else{
                    lastBearing = resultKMLoc.bearing
                }
            }else{
                lastBearing = resultKMLoc.bearing
            }
        }
        // finOpenSky check on out loc (최종 산출 위치의 정확도 조건에 따른 openSky 유무 판단)
        return finRepository.getOpenSkyAccuracy(resultKMLoc).apply {
            this.provider?.let {
                if(it.contains("fin")) {
                    this.provider = "fin"
                }
            }

            // With a matched car connection and a maxValidTimeInterval of exactly 2000 ms, every
            // output is marked invalid.
            if (FinRepository.isCarConnectionMatching && SharedRepository.config.sdkConfig.algorithmConfig.maxValidTimeInterval == 2000L) {
                this.isValid = false
            }

            this.locFrom = locFrom
            // A zero KF speed under zeroSpeedFlag is replaced by the previous output's speed, and
            // lastSpeed then takes this output's speed.
            if (
                locFrom == "KF" &&
                kalmanFilterRepository.zeroSpeedFlag &&
                this.speed == 0f
            ) {
                this.speed = lastSpeed
            }

            LocationSDK.sendLog("D04, time=${this.time}, lat=${this.latitude}, lon=${this.longitude}, speed=${this.speed}, bearing=${this.bearing}, acc=${this.accuracy}, provider=${this.provider}, valid=${this.isValid}, outFrom=$locFrom, estimatedTimeLag=${this.estimatedTimeLag}, chipTime=${this.latestMeasuredTime}")
            lastSpeed = this.speed
        }
    }

    /**
     * validProvider is decided from the provider before the fallback below, so a replaced provider
     * does not change the returned value.
     */
    override fun postFilter(outLoc: KMLocation): Boolean {
        val validProvider = when (outLoc.provider) {
            "indoor", "fin", "gps", "fused" -> true
            else -> false
        }

        // Only when both coordinates are exactly zero, the output copies the shared last location.
        // It copies a fresh fix instead when that fix is more than 10 m away; the fresh fix is FLP
        // first, then GPS, skipping provider "unknown".
        if (outLoc.latitude == 0.0 && outLoc.longitude == 0.0) {
            var initLoc: KMLocation = SharedRepository.sharedLastKmLoc.get()
            val flpLoc: KMLocation = SharedRepository.sharedLastFlp.get()
            val gpsLoc: KMLocation = SharedRepository.sharedLastGps.get()

            val inputLoc = listOf(flpLoc, gpsLoc).find { it.provider != "unknown" }

            if (inputLoc != null) {
                if (SharedRepository.sharedLastKmLoc.get().distanceTo(inputLoc) > 10) {
                    initLoc = inputLoc
                } else if (inputLoc.provider == "fused") {
                    if (inputLoc.speed < SharedRepository.config.sdkConfig.validCheckConfig.speedThLow && inputLoc.accuracy > SharedRepository.config.sdkConfig.validCheckConfig.accuracyThLowSpeed) {
                        initLoc.isValid = false
                    } else if (inputLoc.accuracy > SharedRepository.config.sdkConfig.validCheckConfig.accuracyThNormalSpeed) {
                        initLoc.isValid = false
                    }
                } else if (inputLoc.provider == "gps") {
                    if (inputLoc.accuracy > SharedRepository.config.sdkConfig.validCheckConfig.accuracyThNormalSpeed + 30) {
                        initLoc.isValid = false
                    }
                }
            }
            outLoc.apply {
                this.provider = initLoc.provider
                this.isValid = initLoc.isValid
                this.latitude = initLoc.latitude
                this.longitude = initLoc.longitude
                this.speed = initLoc.speed
                this.bearing = initLoc.bearing
                this.accuracy = initLoc.accuracy
            }

            // The filled-in location is cached with its validity and the tick time.
            cacheLocation(outLoc, initLoc.isValid, outLoc.time)
            LocationSDK.sendLog("D05 initLoc $validProvider $outLoc")
        }

        //kmStatus 를 보내는 주체는 Repository에서 보낸다.
        if (outLoc.provider == "unknown") {
            // Checked after the fallback, so a provider copied as "unknown" also emits
            // UNKNOWN_INIT.
            kmStatusPublisher.onNext(KMStatus.UNKNOWN_INIT)
        }
        LocationSDK.sendLog("D05, postFilter $validProvider - ${outLoc.provider}")
        return validProvider
    }

    /**
     * The background flag reaches only the indoor data source.
     */
    override fun setBackgroundFlag(flag: Boolean) {
        indoorDataSource.setBackgroundFlag(flag)
    }
}
