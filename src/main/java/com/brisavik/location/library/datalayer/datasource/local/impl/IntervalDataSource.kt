/*
 * Emits a timestamp and a placeholder KMLocation tagged "interval" on each tick of an RxJava
 * interval on the io scheduler, but only when at least 300 ms have passed since the previous
 * emission. A tick that arrives too soon switches active off and stores the remaining wait in
 * nextDelay. The next tick then fails takeWhile, so the stream completes and doOnComplete calls
 * restart(). restart() runs stop() and then start(), so the new interval begins after nextDelay.
 * The running flag blocks double starts, and stop() rearms active.
 */
package com.brisavik.location.library.datalayer.datasource.local.impl

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMPhase
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.DataSource
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalCode
import com.brisavik.location.sdk.logging.ErrorLogger
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class IntervalDataSource(private val intervalTime: Long) : DataSource<Long, KMLocation>(){

    private val tag = "IntervalDataSource"
    private val running = AtomicBoolean(false)
    /**
     * Read by takeWhile on every tick; false ends the current interval stream, and stop() sets it
     * back to true.
     */
    private var active = true
    /**
     * Initial delay for the next interval stream; it is zero until an early tick computes a
     * shorter wait, and the value carries over to later starts.
     */
    private var nextDelay = 0L

    override fun getDataFlowable(): Flowable<KMLocation> {
        return simulationDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))

    }

    override fun getRawDataFlowable(): Flowable<Long> {
        return rawDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
                .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
    }

    override fun start(): Boolean {
        if (!running.get()) {
            // Local to each start, so it resets to 0 on every restart and the first tick always
            // passes the 300 ms check.
            var lastEmitTime = 0L
            subscription = Flowable.interval(nextDelay,intervalTime, TimeUnit.MILLISECONDS)
                    .onBackpressureBuffer()
                    .subscribeOn(Schedulers.io())
                    .takeWhile { active }
                    .doOnComplete{ restart() }
                    .subscribe({
                        val currentTime = System.currentTimeMillis()
                        if (currentTime - lastEmitTime >= 300) {
                            // Emit일어나는 시점의 시간값(ms)으로 rawData로 놓는다
                            rawDataPublisher.onNext(System.currentTimeMillis())
                            // 일단 dummy 위치 정보 생성해서 넣는다
                            val kmLocation = KMLocation("interval")
                            simulationDataPublisher.onNext(kmLocation)
                            // ALPHA, SANDBOX phase 는 log 를 전송한다
                            if (KMLocationManager.phase == KMPhase.SANDBOX || KMLocationManager.phase == KMPhase.ALPHA){
                                LocationSDK.sendLog(kmLocation)
                            }
                            lastEmitTime = currentTime
                        } else {
                            // Tick came too early: end this stream and restart it after the remaining delay
                            active = false
                            // Example: intervalTime 1000, last emission at 10000 and a tick at
                            // 10200 give 200 < 300, so nextDelay = 1000 - 200 = 800 and the
                            // restarted stream first fires 800 ms later. The tick that cleared
                            // active has already passed takeWhile, so the stream ends on the tick
                            // after it.
                            nextDelay = intervalTime - (currentTime - lastEmitTime)
                        }
                    },{
                        // After an error, running stays true, so start() returns false until
                        // stop() is called.
                        ErrorLogger.log(it, StringBuilder("E01,IntervalDataSource error "), LocationSDK)
                        kmStatusPublisher.onNext(KMStatus.INTERVAL_ERROR)
                        abnormalPublisher.onNext(AbnormalCode.FLOWABLE_INTERVAL_ERROR)
                    })

            LocationSDK.sendLog("A12, $tag Start!")
            running.set(true)
            return true
        }
        return false
    }

    override fun stop(): Boolean {
        if (running.get()) {
            subscription?.dispose()
            subscription = null

            LocationSDK.sendLog("A13, $tag Stop!")
            running.set(false)
            // Rearms takeWhile so the next stream is not cut off at its first tick.
            active = true
            return true
        }
        return false
    }

    private fun restart() {
        stop()
        start()
    }

}
