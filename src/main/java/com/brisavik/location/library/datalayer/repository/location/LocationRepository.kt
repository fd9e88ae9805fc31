/*
 * Defines the shared base for location sources, each of which must expose a stream of KMLocation
 * values and may override hooks for initialization, filtering, measurement intake and time-based
 * lookup. The companion keeps one last location per provider tag, shared by every subclass.
 * preFilter checks only gps or fused fixes, rejecting them for non-positive time, negative
 * accuracy or a position outside the configured x/y bounds, while all other input passes.
 */
package com.brisavik.location.library.datalayer.repository.location

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.datalayer.repository.Repository
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.brisavik.location.library.datalayer.repository.location.model.KMLocation2D

import io.reactivex.Flowable

abstract class LocationRepository : Repository() {

    /**
     * Each entry pairs a rank, 0 to 4 in declaration order, with a provider tag string.
     */
    enum class LOC_PRIORITY(var order: Int, var provider: String) {
        INDOOR_LOC(0, "indoor"),
        FIN_ON_LOC(1, "finOn"),
        KF_LOC(2, "KF"),
        FIN_OFF_LOC(3, "finOff"),
        LAST_LOC(4, "lastLoc")
    }

    // Location 별 데이터 보관
    companion object {
        /**
         * Lives in the companion, so every repository writes into this one map, and a newer fix
         * from the same provider replaces the older one.
         */
        val lastLocMap = HashMap<String, KMLocation>()

        /**
         * A location with a null provider is not cached at all; otherwise the stored entry's
         * validity flag and both time fields are overwritten with the given values.
         */
        fun cacheLocation(loc: KMLocation, valid: Boolean, systemTime: Long) {
            val provider = loc.provider

            if (provider != null) {
                lastLocMap[provider] = KMLocation(loc)
                lastLocMap[provider]?.isValid = valid
                lastLocMap[provider]?.time = systemTime
                lastLocMap[provider]?.measurementUpdateSystemTime = systemTime
            }
        }
    }

    abstract fun getKMLocationFlowable() : Flowable<KMLocation>

    open fun getKMLocationSimFlowable(simFlowable: Flowable<Any>) : Flowable<KMLocation>? { return null }

    open fun initialize() {
        // Subclasses that override initialize without calling super, such as ExternalRepository,
        // skip this clearing.
        compositeDisposable.clear()
    }

    open fun preFilter(measurement: Any) : Boolean {
        when (measurement) {
            is KMLocation -> {
                // Only gps and fused fixes are checked; any other provider, or any non-KMLocation
                // input, reaches the final return true.
                if (measurement.provider == "gps" || measurement.provider == "fused") {
                    var isValid = true
                    // A bad time or accuracy does not return at once, so the region check below
                    // still runs and can log a second reason.
                    if (measurement.time <= 0.0 || measurement.accuracy < 0.0) {
                        LocationSDK.sendLog("D01, false - minus values time=${measurement.time}, acc=${measurement.accuracy}")
                        isValid = false    // Measurement Validation
                    }

                    val kmLoc2D = KMLocation2D(measurement)
                    // Bounds are strict: an x equal to serviceKatecXMin fails. Example: time 0
                    // with an in-region point logs once and returns false from isValid.
                    if (!(SharedRepository.config.sdkConfig.prefilterConfig.serviceKatecXMin < kmLoc2D.x &&
                            kmLoc2D.x < SharedRepository.config.sdkConfig.prefilterConfig.serviceKatecXMax &&
                            SharedRepository.config.sdkConfig.prefilterConfig.serviceKatecYMin < kmLoc2D.y &&
                            kmLoc2D.y < SharedRepository.config.sdkConfig.prefilterConfig.serviceKatecYMax)) {
                        LocationSDK.sendLog("D01, false - out of region ${measurement.provider} ${measurement.latitude} ${measurement.longitude} x=${kmLoc2D.x}, y=${kmLoc2D.y}")
                        return false    // out of region validation
                    }
                    return isValid
                }
            }
            else -> {
            }
        }

        return true
    }

    open fun setMeasurement(measurement: Any) {

    }

    open fun postFilter(outLoc: KMLocation) : Boolean {
        return true
    }

    /**
     * Returns null by default; the empty provider default lets callers omit it.
     */
    open fun getKMLocByTime(currentSystemTime: Long, provider: String = "") : KMLocation? {
        return null
    }

    open fun setBackgroundFlag(flag: Boolean) {

    }

}
