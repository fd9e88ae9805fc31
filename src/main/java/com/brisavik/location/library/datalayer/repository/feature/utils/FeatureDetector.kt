/*
 * Buffers sensor samples and location fixes over a sliding time window and decides when a motion
 * event has occurred. Callers feed every sample to process(). For sensor samples, process() trims
 * the buffer and runs detectEvent() once per half window, then reports true one further half
 * window after a positive detection. detectEvent() turns the buffered data into speed-change,
 * acceleration-angle, gyro-angle, pressure-change and speed series, and records threshold-passing
 * maxima in the features list. checkFeatureData() and getFeatureData() then read that features
 * list and the location buffer, so they reflect the most recent detectEvent() run.
 */
package com.brisavik.location.library.datalayer.repository.feature.utils

import android.hardware.Sensor
import android.location.Location
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.datalayer.datasource.local.model.SensorData
import com.brisavik.location.library.datalayer.repository.database.impl.SharedRepository
import com.brisavik.location.library.datalayer.repository.feature.model.Feature
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Thresholds are compared with a strict greater-than in hasValueAbove, but with greater-or-equal
 * in extractFeature, so a value exactly at a threshold records a feature without raising the
 * matching flag.
 */
class FeatureDetector(
    var threshold_f1: Double,
    var threshold_f4: Double,
    var threshold_f5: Double,
    var threshold_f8: Double
) {

    /**
     * Read once at construction and treated as seconds; it is multiplied by 1000 wherever it is
     * compared with millisecond timestamps, so a value of 4 gives a 4000 ms window.
     */
    val MAX_SENSOR_SECOND =
        SharedRepository.config.eventConfig.rapidChangeConfig.sensorLength

    private val sensorBuffer = ArrayList<SensorData>()
    private val features = ArrayList<Feature>()
    private val locationBuffer = ArrayList<KMLocation>()
    private var detecting = false
    private var windowStartTime: Long = 0
    private var detectionTime: Long = 0

    private val speedThreshold = 30.0

    fun process(data: Any): Boolean? {
        if (data is SensorData) {
            try {
                sensorBuffer.add(data)
                // Only the single oldest entry is dropped per added sample, which keeps a
                // steady-rate buffer at roughly one window long.
                if (data.msTime - sensorBuffer.first().msTime > MAX_SENSOR_SECOND * 1000) {
                    sensorBuffer.removeFirst()
                }

                var isExtremeAccel = false
                // The whole buffer is rescanned on every sample, so one reading with any axis at
                // or beyond 50 in magnitude discards the entire window.
                sensorBuffer.forEachIndexed { _, sensorData ->
                    if (abs(sensorData.accel.x) >= 50.0 || abs(sensorData.accel.y) >= 50.0 || abs(sensorData.accel.z) >= 50.0) {
                        isExtremeAccel = true
                    }
                }

                if (isExtremeAccel) {
                    sensorBuffer.clear()
                }

                // Returns null instead of false so callers can tell a discarded window from a
                // quiet one.
                if (sensorBuffer.isEmpty()) {
                    return null
                }
                // Zero marks the detection window as unset; the first sample after a reset starts
                // the next one.
                if (windowStartTime == 0L) {
                    windowStartTime = data.msTime
                }
                // With a 4 s window, detection runs when the newest sample is at least 2000 ms
                // past the window start, and the start is reset whether or not an event was found.
                if (!detecting && sensorBuffer.last().msTime - windowStartTime >= (MAX_SENSOR_SECOND * 1000) / 2) {
                    if (detectEvent()) {
                        detecting = true
                        detectionTime = sensorBuffer.last().msTime
                    }

                    windowStartTime = 0
                }
                // While detecting, no new detection runs; true is returned only once another half
                // window has passed since the detection, and all timing state is reset for the
                // next cycle.
                if (detecting && sensorBuffer.last().msTime - detectionTime >= (MAX_SENSOR_SECOND * 1000) / 2) {
                    detecting = false
                    windowStartTime = 0
                    detectionTime = 0
                    return true
                }
            } catch (_: Exception) {
            }

            // Any exception raised in the sensor path is swallowed and also ends here with false.
            return false
        } else if (data is Location) {
            // Location fixes are trimmed by their measurementUpdateSystemTime in the same way as
            // sensor samples, and this path always returns false, as does any other input type.
            val kmLocation = KMLocation(data)
            locationBuffer.add(kmLocation)
            if (kmLocation.measurementUpdateSystemTime - locationBuffer.first().measurementUpdateSystemTime > MAX_SENSOR_SECOND * 1000) {
                locationBuffer.removeFirst()
            }
        }

        return false
    }

    private fun detectEvent(): Boolean {
        // Cleared first so the features list only describes this run; the buffers are copied so
        // the series are built from a fixed snapshot.
        features.clear()

        val locations = ArrayList(locationBuffer)
        val sensors = ArrayList(sensorBuffer)

        if (locations.isEmpty() || sensors.isEmpty()) {
            return false
        }

        // LOCATION SPEED_CHANGE
        val f1: ArrayList<Pair<Long, Double>> = ArrayList()
        locations.forEachIndexed { index, location ->
            if (index > 0) {
                // Speeds are multiplied by 3.6 and compared with the previous fix; for example,
                // speeds of 10 and 15 become 36 and 54, giving a difference of 18.
                val timestamp = location.time + 500
                val speed = location.speed * 3.6f
                val previous = locations[index - 1]
                val previousSpeed = previous.speed * 3.6f
                val speedDiff = abs(speed - previousSpeed).toDouble()
                f1.add(Pair(timestamp, speedDiff))
            }
        }

        extractFeature(f1, threshold_f1, 1)
        val f1flag = hasValueAbove(f1, threshold_f1)

        // ACCEL_ANGLE_CHANGE (sensor type 1)
        val a: ArrayList<Pair<Long, Triple<Double, Double, Double>>> = ArrayList()
        val accelWindowSize = 10
        // Each accelerometer sample starts a moving mean over up to 10 accelerometer samples from
        // that index onward; starts within the last 10 entries are skipped, and with 10 or fewer
        // samples the series is empty.
        for (i in 0 until sensors.size - accelWindowSize) {
            if (sensors[i].type == Sensor.TYPE_ACCELEROMETER) {
                var sumAx = 0.0
                var sumAy = 0.0
                var sumAz = 0.0
                var count = 0
                for (j in i..sensors.lastIndex) {
                    if (sensors[j].type == Sensor.TYPE_ACCELEROMETER) {
                        sumAx += sensors[j].accel.x
                        sumAy += sensors[j].accel.y
                        sumAz += sensors[j].accel.z
                        count++
                        if (count == accelWindowSize) {
                            break
                        }
                    }
                }
                if (count != 0) {
                    sumAx /= count.toFloat()
                    sumAy /= count.toFloat()
                    sumAz /= count.toFloat()
                }
                val timestamp = sensors[i].msTime + 550
                a.add(Pair(timestamp, Triple(sumAx, sumAy, sumAz)))
            }
        }

        val f4: ArrayList<Pair<Long, Double>> = ArrayList()
        val windowSize = 100
        // Each mean vector is compared with the one 100 entries later. The angle is in radians,
        // from 0 to π. With 100 or fewer entries, f4 stays empty and f4flag is false.
        for (i in 0 until a.size - windowSize) {
            val currentAccel = a[i].second
            val futureAccel = a[i + windowSize].second
            val timestamp = a[i].first
            val dotProduct =
                futureAccel.first * currentAccel.first +
                        futureAccel.second * currentAccel.second +
                        futureAccel.third * currentAccel.third

            val magCurrent = sqrt(
                currentAccel.first.pow(2) +
                        currentAccel.second.pow(2) +
                        currentAccel.third.pow(2)
            )

            val magFuture = sqrt(
                futureAccel.first.pow(2) +
                        futureAccel.second.pow(2) +
                        futureAccel.third.pow(2)
            )

            // A zero-length mean vector yields an angle of 0 instead of dividing by zero.
            val angle = if (magCurrent == 0.0 || magFuture == 0.0) {
                0.0
            } else {
                acos(dotProduct / magCurrent / magFuture)
            }

            f4.add(Pair(timestamp, angle))
        }

        extractFeature(f4, threshold_f4, 4)
        val f4flag = hasValueAbove(f4, threshold_f4)

        // GYRO_ANGLE_CHANGE (sensor type 4)
        val g: ArrayList<Pair<Long, Triple<Double, Double, Double>>> = ArrayList()
        // The running totals integrate each gyro rate over the elapsed milliseconds times 0.001; a
        // rate of 0.5 over 20 ms adds 0.01 to that axis.
        var totalThetaX = 0.0
        var totalThetaY = 0.0
        var totalThetaZ = 0.0
        var previousGyroTimestamp: Long = 0

        for (i in 1 until sensors.size) {
            if (sensors[i].type == Sensor.TYPE_GYROSCOPE) {
                // The first gyro sample only seeds the previous timestamp, so it contributes no
                // angle.
                if (previousGyroTimestamp != 0L) {
                    val deltaTime = (sensors[i].msTime - previousGyroTimestamp).toDouble()
                    totalThetaX += sensors[i].gyro.x * deltaTime * 0.001
                    totalThetaY += sensors[i].gyro.y * deltaTime * 0.001
                    totalThetaZ += sensors[i].gyro.z * deltaTime * 0.001
                    val timestamp = sensors[i].msTime + 500
                    g.add(Pair(timestamp, Triple(totalThetaX, totalThetaY, totalThetaZ)))
                }
                previousGyroTimestamp = sensors[i].msTime
            }
        }

        val gyroWindowSize = 100
        val f5: ArrayList<Pair<Long, Double>> = ArrayList()
        // Each accumulated angle is compared with the one 100 gyro entries later. Each axis
        // difference is shifted by π into the range −π/2 to π/2; for example, 2.0 becomes about
        // −1.14. The magnitude of the three differences is the feature value.
        for (i in 0 until g.size - gyroWindowSize) {
            var diffX = g[i].second.first - g[i + gyroWindowSize].second.first
            var diffY = g[i].second.second - g[i + gyroWindowSize].second.second
            var diffZ = g[i].second.third - g[i + gyroWindowSize].second.third

            if (diffX > Math.PI / 2) {
                diffX -= Math.PI
            } else if (diffX < -(Math.PI / 2)) {
                diffX += Math.PI
            }

            if (diffY > Math.PI / 2) {
                diffY -= Math.PI
            } else if (diffY < -(Math.PI / 2)) {
                diffY += Math.PI
            }

            if (diffZ > Math.PI / 2) {
                diffZ -= Math.PI
            } else if (diffZ < -(Math.PI / 2)) {
                diffZ += Math.PI
            }

            val timestamp = g[i].first
            val magnitude = sqrt(
                diffX.pow(2) +
                        diffY.pow(2) +
                        diffZ.pow(2)
            )

            f5.add(Pair(timestamp, magnitude))
        }

        extractFeature(f5, threshold_f5, 5)
        val f5flag = hasValueAbove(f5, threshold_f5)

        //PRESSURE_CHANGE
        val f8flag = checkPressureChange(sensors)

        // LOCATION_SPEED
        val f9: ArrayList<Pair<Long, Double>> = ArrayList()
        locations.forEachIndexed { index, location ->
            if (index > 0) {
                // Unlike the speed-change series, this one is stamped with the measurement update
                // time and skips the first fix.
                val timestamp = location.measurementUpdateSystemTime
                val speed = abs(location.speed * 3.6f).toDouble()
                f9.add(Pair(timestamp, speed))
            }
        }

        extractFeature(f9, speedThreshold, 9)
        val f9flag = hasValueAbove(f9, speedThreshold)

        // An event is either a speed change with an acceleration angle change, or an acceleration
        // angle change, a gyro angle change and a speed above 30. In both cases there must be no
        // pressure change above its threshold.
        return (f1flag && f4flag && !f8flag) || (f4flag && f5flag && !f8flag && f9flag)
    }

    /**
     * Adds at most one Feature per call, holding the largest value at or above the threshold; code
     * 8 instead keeps the largest value regardless of threshold. Nothing is added when no value
     * qualifies.
     */
    private fun extractFeature(
        dat: ArrayList<Pair<Long, Double>>,
        threshold: Double,
        featureCode: Int
    ) {
        // Starting at the most negative finite double lets the first compared value always replace
        // it.
        var max: Double = -Double.MAX_VALUE
        if (featureCode == 8) {
            if (dat.isNotEmpty()) {
                for (value in dat) {
                    if (value.second >= max) {
                        max = value.second
                    }
                }
                features.add(Feature(featureCode, max))
            }
        } else {
            val filteredData = dat.filter { it.second >= threshold }
            if (filteredData.isNotEmpty()) {
                for (value in filteredData) {
                    if (value.second >= max) {
                        max = value.second
                    }
                }
                features.add(Feature(featureCode, max))
            }
        }
    }

    // Pressure readings are sensor type 6
    private fun checkPressureChange(sensors: ArrayList<SensorData>): Boolean {
        val f8: ArrayList<Pair<Long, Double>> = ArrayList()
        // A previous pressure of 0.0 counts as unset, so the first reading only seeds the
        // comparison and a later difference is taken between consecutive pressure readings.
        var lastPressureValue = 0.0
        for (i in 1 until  sensors.size) {
            if (sensors[i].type == Sensor.TYPE_PRESSURE) {
                if (lastPressureValue !=  0.0) {
                    val diffPressure = abs(sensors[i].pressure - lastPressureValue)
                    f8.add(Pair(sensors[i].msTime,diffPressure))
                }
                lastPressureValue =  sensors[i].pressure
            }
        }

        val f8flag = hasValueAbove(f8, threshold_f8)

        // Feature 8 is recorded only when no difference exceeds the threshold, storing the largest
        // change seen, and only if at least one difference exists.
        if (!f8flag) { //FEATURE 8 LOG
            extractFeature(f8, threshold_f8, 8)
        }

        return f8flag
    }

    /**
     * Each code is added at most once per detectEvent() run, so a count of 3 means codes 1, 4 and
     * 8 are all present, and a count of 4 means codes 4, 5, 8 and 9 are all present. Code 8 is
     * present only when pressure readings existed and none changed by more than the threshold.
     */
    fun checkFeatureData(): Boolean {
        var type148Count = 0
        val iterator1 = features.iterator()
        while (iterator1.hasNext()) {
            val feature: Feature = iterator1.next()
            if (feature.code == 1 || feature.code == 4 || feature.code == 8) {
                ++type148Count
            }
        }

        var type458Count = 0
        val iterator2 = features.iterator()
        while (iterator2.hasNext()) {
            val feature: Feature = iterator2.next()
            if (feature.code == 4 || feature.code == 5 || feature.code == 8 || feature.code == 9) {
                ++type458Count
            }
        }

        return (type148Count == 3 || type458Count == 4)
    }

    fun getFeatureData(): Pair<ArrayList<Feature>, ArrayList<KMLocation>> {
        // New lists are returned so callers cannot alter the internal buffers, though the Feature
        // and KMLocation elements are the same objects.
        return Pair(ArrayList(features), ArrayList(locationBuffer))
    }

    companion object {
        /**
         * Uses a strict comparison; an empty list, or one whose values all equal the threshold,
         * gives false.
         */
        fun hasValueAbove(dat: ArrayList<Pair<Long, Double>>, threshold: Double): Boolean {
            if (dat.isNotEmpty()) {
                for (data in dat) {
                    if (data.second > threshold) {
                        return true
                    }
                }
            }

            return false
        }
    }
}
