/*
 * Smooths 2D location fixes with a four-state Kalman filter over position x, y and velocity vx,
 * vy, and extrapolates positions between fixes. measurementUpdate stores each fix and predicts the
 * filter forward by the time since the previous fix. It then checks the fix against getEstimation
 * and updates with either a full position-and-velocity measurement or a position-only one.
 * getEstimation extrapolates the latest stored fix to a requested time using the same transition
 * matrix. Both methods rewrite that matrix before use, and all the matrices are fields overwritten
 * in place, so the class carries mutable state from call to call.
 */
package com.brisavik.location.library.datalayer.repository.location.utils.kalmanfilters

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMFilter
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.brisavik.location.library.datalayer.repository.location.model.KMLocation2D
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.sqrt

/**
 *  Wraps a 2D Kalman filter over position (x, y) and velocity (vx, vy)
 *  and feeds it with location measurements.
 * */
internal class KalmanWrapper {
    /**
     * The most recent fix as stored by measurementUpdate: a copy whose time is the system time of
     * the call and whose latestMeasuredTime keeps the fix's own timestamp; prevMeas holds the one
     * before it.
     */
    private var latestMeas: KMLocation2D? = null
    private var prevMeas: KMLocation2D? = null
    private val filter = KalmanFilter2D(4, 2, 4)

    /**
     * Accuracy reported on estimates; it stays -1.0 until the first fix that goes through predict
     * and update, and initialize does not reset it.
     */
    private var accuracy = -1.0

    /**
     * Set to the stored system time of each accepted fix and compared against the next fix's
     * latestMeasuredTime to detect a gap.
     */
    private var lastMeasTime: Long = 0

    private fun initState(locMeas: KMLocation2D) {
        // Seeds the state vector from the fix's position and velocity and resets the covariance to
        // 1000 on each diagonal, discarding earlier history.
        filter.setState(SimpleMatrix(doubleArrayOf(locMeas.x, locMeas.y, locMeas.getVx(), locMeas.getVy())), initCovariance)
    }

    /**
     * timeDelta is not used; this clears the stored fixes exactly as initialize() does.
     */
    fun initialize(timeDelta: Long) {
        initialize()
    }

    fun getEstimation(time: Long): KMLocation2D? {
        if(latestMeas == null) return null
        // Returns null when there is no stored fix, when the time is before it, or when the time
        // is more than maxEstimateTime past it.
        if((time - latestMeas!!.time) < 0 || time - latestMeas!!.time > SharedRepository.config.sdkConfig.kalmanConfig.maxEstimateTime) {
            return null
        }
        latestMeas?.let { measurement ->
            val dt = time - measurement.time
            val estVel = KMLocation2D(measurement)
            // elapsed time in seconds
            transition.set(0, 2, dt * 0.001)
            // These entries make x += vx*dt and y += vy*dt, with dt in seconds (1500 ms gives
            // 1.5); they overwrite the values measurementUpdate set.
            transition.set(1, 3, dt * 0.001)
            // When called from measurementUpdate, the fix was just stored with the same time, so
            // dt is 0 and the transition reduces to the identity.
            val estVec = filter.estimate(transition)

            estVel.apply {
                this.time = time
                updatePositionFrom2D(estVec.get(0, 0), estVec.get(1, 0))
                // Speed is the length of the velocity vector, e.g. vx 3 and vy 4 give 5.
                speed = sqrt((estVec.get(2, 0) * estVec.get(2, 0)) + (estVec.get(3, 0) * estVec.get(3, 0))).toFloat()
                accuracy = this@KalmanWrapper.accuracy.toFloat()
                // Bearing is atan2(vx, vy) in degrees, shifted by 360 and taken modulo 360, so -90
                // becomes 270.
                bearing = ((Math.toDegrees(atan2(estVec.get(2, 0), estVec.get(3, 0))) + 360) % 360).toFloat()
                filter = KMFilter.VEHICLE
                isValid = true
            }

            latestMeas?.let {
                // If the stored fix's speed and the estimated speed differ by 3 or more, the state
                // is reseeded from that fix and null is returned; in measurementUpdate a null
                // result makes the low-speed check count as valid.
                if (abs(it.speed - estVel.speed) >= 3.0f)  {
                    initState(it)
                    return null
                }
            }
            return estVel
        }
        return null
    }

    private val initCovariance = SimpleMatrix(arrayOf(
        doubleArrayOf(1000.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 1000.0, 0.0, 0.0),
        doubleArrayOf(0.0, 0.0, 1000.0, 0.0),
        doubleArrayOf(0.0, 0.0, 0.0, 1000.0)
    ))
    /**
     * Its diagonal is rewritten from the elapsed time before every predict, so these values are
     * only starting contents.
     */
    private val processNoise = SimpleMatrix(arrayOf(
        doubleArrayOf(1.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 1.0, 0.0, 0.0),
        doubleArrayOf(0.0, 0.0, 1.0, 0.0),
        doubleArrayOf(0.0, 0.0, 0.0, 1.0)

    ))

    /**
     * Constant-velocity model; both public methods change only entries (0,2) and (1,3), setting
     * them to the elapsed seconds.
     */
    private val transition = SimpleMatrix(arrayOf(
        doubleArrayOf(1.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 1.0, 0.0, 0.0),
        doubleArrayOf(0.0, 0.0, 1.0, 0.0),
        doubleArrayOf(0.0, 0.0, 0.0, 1.0)
    ))

    private val measVector2D = SimpleMatrix(doubleArrayOf(0.0, 0.0))
    private val measVector4D = SimpleMatrix(doubleArrayOf(0.0, 0.0, 0.0, 0.0))


    private val measMatrix2D = SimpleMatrix(arrayOf(
        doubleArrayOf(1.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 1.0, 0.0, 0.0)
    ))
    private val identity = SimpleMatrix(arrayOf(
        doubleArrayOf(1.0, 0.0, 0.0, 0.0),
        doubleArrayOf(0.0, 1.0, 0.0, 0.0),
        doubleArrayOf(0.0, 0.0, 1.0, 0.0),
        doubleArrayOf(0.0, 0.0, 0.0, 1.0)
    ))

    private val measNoise2D = SimpleMatrix(arrayOf(
        doubleArrayOf(100.0,  0.0),
        doubleArrayOf(0.0,  100.0)
    ))
    private val poorBearingNoise = SimpleMatrix(arrayOf(
        doubleArrayOf(1000.0,  0.0),
        doubleArrayOf(0.0,  10000.0)
    ))
    /**
     * Starting values only; every branch of measurementUpdate sets all four diagonal entries
     * before use, so nothing carries over from an earlier fix.
     */
    private val measNoise4D = SimpleMatrix(arrayOf(
        doubleArrayOf(10.0, 0.0, 0.0, 0.0),    // x
        doubleArrayOf(0.0, 10.0, 0.0, 0.0),    // y
        doubleArrayOf(0.0, 0.0, 0.01, 0.0),    // vx
        doubleArrayOf(0.0, 0.0, 0.0, 0.01)     // vy
    ))

    companion object {
        // Process noise on position is ACCEL_NOISE_GRADE*t²/2 and on velocity is
        // ACCEL_NOISE_GRADE.
        private const val ACCEL_NOISE_GRADE = 10.0
    }

    /**
     * Resets only the covariance, leaving the state and the stored fixes untouched.
     */
    fun initCovariance() {
        filter.initCovariance(initCovariance)
    }

    /**
     * Clearing the stored fixes makes the next measurementUpdate reseed the state instead of
     * predicting.
     */
    fun initialize() {
        latestMeas = null
        prevMeas = null
        lastMeasTime = 0
    }

    fun measurementUpdate(locMeas: KMLocation2D, currentSystemTime: Long): Boolean {
        // prevMeas and latestMeas are replaced before any check, so they are already updated even
        // when this call returns false.
        prevMeas = latestMeas
        latestMeas = KMLocation2D(locMeas).apply {
            time = currentSystemTime
            latestMeasuredTime = locMeas.time
            provider = locMeas.provider
        }
        latestMeas?.let { measurement ->
            val currMeas = KMLocation2D(measurement)
            // A gap larger than maxTimeGap clears both stored fixes, so lastMeas below is null and
            // the state is reseeded; it also clears latestMeas, so getEstimation returns null
            // until the next fix.
            if (currMeas.latestMeasuredTime - lastMeasTime > SharedRepository.config.sdkConfig.kalmanConfig.maxTimeGap) {
                initialize(currentSystemTime - (currMeas.latestMeasuredTime))
            }

            val lastMeas = prevMeas
            if (lastMeas == null) {
                initState(currMeas)
                LocationSDK.sendLog("D11, KF meas update, init")
            } else {
                // A switch from a "fin" fix to a "gps" or "fused" fix reseeds the state instead of
                // predicting across the two.
                if ((measurement.provider.equals("gps") || measurement.provider.equals("fused")) && lastMeas.provider.equals("fin")) {
                    initState(currMeas)
                    LocationSDK.sendLog("D17,need KF update")
                } else {
                    // Uses the stored system times, e.g. fixes 1200 ms apart give 1.2 s.
                    val dt = (currMeas.time - lastMeas.time) * 0.001 // in seconds
                    if (dt < 0) {
                        LocationSDK.sendLog("D11, KF meas pass - reverse time, currTime=${currMeas.time}, lastTime=${lastMeas.time}")
                        return false
                    }
                    filter.let { kf ->
                        transition.set(0, 2, dt)
                        transition.set(1, 3, dt)
                        // The 10 s cap applies only to process noise; the transition still uses
                        // the full dt. For example, dt 2 s gives position noise 10*2*2*0.5 = 20
                        // and velocity noise 10.
                        val elapsedTime = if (dt > 10.0) 10.0 else dt

                        processNoise.set(0, 0, ACCEL_NOISE_GRADE * elapsedTime * elapsedTime * 0.5)
                        processNoise.set(1, 1, ACCEL_NOISE_GRADE * elapsedTime * elapsedTime * 0.5)
                        processNoise.set(2, 2, ACCEL_NOISE_GRADE)
                        processNoise.set(3, 3, ACCEL_NOISE_GRADE)

                        kf.predict(transition, processNoise)

                        // A move from "indoor" to "gps" resets the covariance after prediction, so
                        // the state is kept but its uncertainty becomes large again.
                        if (lastMeas.provider.equals("indoor") && currMeas.provider.equals("gps")) {
                            kf.initCovariance(initCovariance)
                        }

                        val result = getEstimation(currentSystemTime)
                        // at low speed the measured speed must agree with the travelled distance and the estimate
                        val measValidRange = if (currMeas.provider != "fin" && result != null && lastMeas != null) {
                            // The check applies only to non-"fin" fixes when an estimate exists: a
                            // negative speed fails, and a speed at or above 2.7777777777777777
                            // passes.
                            if (currMeas.speed < 0.0f) {
                                false
                            } else if (currMeas.speed < 2.7777777777777777) {
                                // Speed from distance travelled is distance divided by elapsed ms,
                                // times 1000 (5 units in 2000 ms gives 2.5). Both it and the
                                // estimated speed must lie within validRangeVelocityDiff of the
                                // measured speed.
                                abs((sqrt((lastMeas.x - currMeas.x) * (lastMeas.x - currMeas.x)
                                        + (lastMeas.y - currMeas.y) * (lastMeas.y - currMeas.y)) /
                                        (currMeas.time - lastMeas.time) * 1000)
                                        - currMeas.speed) < SharedRepository.config.sdkConfig.kalmanConfig.validRangeVelocityDiff
                                        && abs(result.speed - currMeas.speed) < SharedRepository.config.sdkConfig.kalmanConfig.validRangeVelocityDiff
                            } else {
                                true
                            }
                        } else {
                            true
                        }
                        // a valid measurement with a provider updates position and velocity
                        if (measValidRange && currMeas.provider != null) {

                            val provider = currMeas.provider
                            val speed = currMeas.speed.toDouble()
                            val externFlag = currMeas.externalFlag

                            measVector4D.set(0, 0, currMeas.x)
                            measVector4D.set(1, 0, currMeas.y)
                            measVector4D.set(2, 0, currMeas.getVx())
                            measVector4D.set(3, 0, currMeas.getVy())

                            // "fin" fixes get low noise. Other fixes without the external flag get
                            // position noise 5, with velocity noise 0.5 above
                            // adaptiveVelocityMeasurementTh or 20 at or below it. Externally
                            // flagged fixes get 0.01 on all four entries.
                            if (provider == "fin") {
                                measNoise4D.set(0, 0, 1.0)
                                measNoise4D.set(1, 1, 1.0)
                                measNoise4D.set(2, 2, 0.5)
                                measNoise4D.set(3, 3, 0.5)
                            } else if (!externFlag) {
                                measNoise4D.set(0,0, 5.0)
                                measNoise4D.set(1,1, 5.0)
                                if (speed > SharedRepository.config.sdkConfig.kalmanConfig.adaptiveVelocityMeasurementTh) {
                                    measNoise4D.set(2, 2, 0.5)
                                    measNoise4D.set(3, 3, 0.5)
                                } else {
                                    measNoise4D.set(2, 2, 20.0)
                                    measNoise4D.set(3, 3, 20.0)
                                }
                            } else {
                                measNoise4D.set(0, 0, 0.01)
                                measNoise4D.set(1, 1, 0.01)
                                measNoise4D.set(2, 2, 0.01)
                                measNoise4D.set(3, 3, 0.01)
                            }

                            kf.update(measVector4D, measNoise4D, identity)
                            LocationSDK.sendLog("D11, KF meas update , update w/ speed")
                        } else {

                            // A fix that fails the check or has no provider updates position only,
                            // using the larger poorBearingNoise when bearing accuracy exceeds 50
                            // degrees and speed is below 1.388889.
                            if ((currMeas.bearingAccuracyDegrees > 50.0f) && (currMeas.speed < 1.388889f)) {
                                measVector2D.set(0, 0, currMeas.x) // x
                                measVector2D.set(1, 0, currMeas.y) // y
                                kf.update(measVector2D, poorBearingNoise, measMatrix2D)
                                LocationSDK.sendLog("D11, KF meas update , poor bearingAccuracy")
                            } else {
                                measVector2D.set(0, 0, currMeas.x) // x
                                measVector2D.set(1, 0, currMeas.y) // y
                                kf.update(measVector2D, measNoise2D, measMatrix2D)
                                LocationSDK.sendLog("D11, KF meas update , update w/o speed")
                            }
                        }
                        // Only fixes that reach predict and update set the accuracy; reseeded
                        // fixes keep the previous value.
                        accuracy = currMeas.accuracy.toDouble()
                    }
                }
            }
            // Also reached after reseeding, so lastMeasTime follows every fix that is not rejected
            // for reverse time.
            lastMeasTime = currMeas.time
            return true
        }

        return false
    }
}
