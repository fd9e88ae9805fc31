/*
 * Reads a SensorEvent into fields chosen by the sensor type. Accelerometer and gyroscope events
 * fill the matching ThreeAxis. Pressure events fill pressure. Any other type leaves every value at
 * zero.
 */
package com.brisavik.location.library.datalayer.datasource.local.model

import android.hardware.Sensor
import android.hardware.SensorEvent

class SensorData(sensorEvent: SensorEvent) {
    /**
     * The time is taken when this object is built, not from the event, so both clocks show
     * processing time.
     */
    var msTime = System.currentTimeMillis()
    var nanoTime = System.nanoTime()
    val accel : ThreeAxis = ThreeAxis()
    val gyro : ThreeAxis = ThreeAxis()
    /**
     * type is declared before the init block, so it is already set when the when below reads it.
     */
    var type : Int = sensorEvent.sensor.type
    var pressure : Double = 0.0

    init {
        when(type){
            Sensor.TYPE_ACCELEROMETER -> {
                accel.x = sensorEvent.values[0].toDouble()
                accel.y = sensorEvent.values[1].toDouble()
                accel.z = sensorEvent.values[2].toDouble()
            }
            Sensor.TYPE_GYROSCOPE -> {
                gyro.x = sensorEvent.values[0].toDouble()
                gyro.y = sensorEvent.values[1].toDouble()
                gyro.z = sensorEvent.values[2].toDouble()
            }
            Sensor.TYPE_PRESSURE -> {
                pressure = sensorEvent.values[0].toDouble()
            }
        }
    }


}
