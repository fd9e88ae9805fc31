/*
 * Replays recorded GPS entities as timed locations: each entity becomes a location, and the
 * resulting Flowable is stored in connectionFlowable, not subscribed here. concatMap keeps the
 * original order, so each item's delay starts only after the previous item is emitted, and items
 * are observed on the SDK main executor. Since the class is a function of a list, invoking it runs
 * emitLocations.
 */
package com.brisavik.location.sdk.logging

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.impl.KMLocationSimManager
import com.brisavik.location.library.datalayer.repository.remote.model.GPSEntity

import io.reactivex.Flowable
import io.reactivex.rxkotlin.toFlowable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class GpsLocationStream(val simManager: KMLocationSimManager) :
    (List<GPSEntity>) -> Unit {

    override operator fun invoke(gpsData: List<GPSEntity>) = emitLocations(gpsData)

    // Replays the locations, delaying each one by its recorded gap divided by the play speed.
    fun emitLocations(gpsData: List<GPSEntity>) {
        val locations = gpsData.map {
            simManager.generateKmLocationFrom(it)
        }
        // Zero marks that nothing has been emitted yet, so the first location goes out at once;
        // map updates it as each item passes.
        var prevTime = 0L
        simManager.connectionFlowable = locations
            .toFlowable()
            .concatMap {
                val currentTime: Long = it.measurementUpdateSystemTime
                if (prevTime != 0L) {
                    // Example: times 1000 and 3000 at play speed 2 give a delay of 1000 ms.
                    val timeDelay = (currentTime - prevTime) / simManager.playSpeed
                    Flowable.just(it).observeOn(
                        Schedulers.from(LocationSDK.kmLocMainExecutor)
                    ).delay(
                        timeDelay.toLong(), TimeUnit.MILLISECONDS,
                        Schedulers.from(LocationSDK.kmLocMainExecutor)
                    )
                } else {
                    Flowable.just(it).observeOn(
                        Schedulers.from(LocationSDK.kmLocMainExecutor)
                    )
                }
            }.map {
                prevTime = it.measurementUpdateSystemTime
                it
            }
    }
}
