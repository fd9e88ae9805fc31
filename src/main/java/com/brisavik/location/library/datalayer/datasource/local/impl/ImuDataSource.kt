/*
 * Streams accelerometer, gyroscope and pressure readings from Android's SensorManager as
 * SensorData through the simulation subject inherited from DataSource. start registers one
 * listener for all three sensors, stop unregisters it, and the running flag makes a repeated call
 * return false.
 */
package com.brisavik.location.library.datalayer.datasource.local.impl

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMPhase
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.DataSource
import com.brisavik.location.library.datalayer.datasource.local.model.SensorData
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

class ImuDataSource : DataSource<SensorEvent, SensorData>() {
    private val tag: String = "ImuDataSource"
    /**
     * A period of 10_000 µs asks for about 100 samples per second, and the equal report latency
     * lets the platform batch events for up to 10 ms.
     */
    private val samplingPeriodUs = 10_000
    private val maxReportLatencyUs = 10_000
    /**
     * The context is first read in start rather than at construction.
     */
    private val contextLazy = lazy { LocationSDK.applicationContext }

    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // All three sensors share this listener, so their readings come out interleaved in
            // arrival order on one stream.
            simulationDataPublisher.onNext(SensorData(event))
        }
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
    }

    private var sensorManager: SensorManager? = null

    private val running = AtomicBoolean(false)

    override fun getDataFlowable(): Flowable<SensorData> =
        simulationDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
            .doOnNext {
                // doOnNext sits in each returned chain, so with several subscribers each item is
                // logged once per subscriber.
                if (KMLocationManager.phase == KMPhase.SANDBOX || KMLocationManager.phase == KMPhase.ALPHA) {
                    LocationSDK.sendLog(it)
                }
            }

    override fun getRawDataFlowable(): Flowable<SensorEvent> =
        rawDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))

    override fun start(): Boolean {
        // running is set to true in both branches, so a second start returns false without
        // registering again.
        return if (!running.get()) {
            // A fresh SensorManager is fetched on each start because stop clears it.
            sensorManager = contextLazy.value.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorManager?.registerListener(sensorListener, sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), samplingPeriodUs, maxReportLatencyUs)
            sensorManager?.registerListener(sensorListener, sensorManager?.getDefaultSensor(Sensor.TYPE_GYROSCOPE), samplingPeriodUs, maxReportLatencyUs)
            sensorManager?.registerListener(sensorListener, sensorManager?.getDefaultSensor(Sensor.TYPE_PRESSURE), samplingPeriodUs, maxReportLatencyUs)

            LocationSDK.sendLog("A12, $tag Start!")

            true
        } else {
            false
        }.also { running.set(true) }
    }

    override fun stop(): Boolean {
        return if (running.get()) {
            // Passing only the listener removes it from every sensor it was registered for.
            sensorManager?.unregisterListener(sensorListener)
            sensorManager = null
            LocationSDK.sendLog("A13, $tag Stop!")
            true
        } else {
            false
        }.also { running.set(false) }
    }
}
