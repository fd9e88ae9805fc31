/*
 * Feeds locations measured outside the module into the location pipeline. setLocation wraps each
 * Location as a KMLocation flagged external, logs it, and emits it on the inherited simulation
 * subject, which getDataFlowable exposes on LocationSDK.kmLocMainExecutor. start and stop do no
 * work and report success.
 */
package com.brisavik.location.library.datalayer.datasource.external

import android.location.Location

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMLocation
import com.brisavik.location.library.api.KMPhase
import com.brisavik.location.library.api.impl.KMLocationManager
import com.brisavik.location.library.datalayer.datasource.DataSource

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

/**
 * 외부에서 측위 된 좌표를 전달 받아 위치 모듈에 제공하는 데이터 소스 입니다
 */
class ExternalDataSource : DataSource<Location, KMLocation>() {
    /**
     * Nothing to start or stop; data arrives only through setLocation.
     */
    override fun start(): Boolean { return true }
    override fun stop(): Boolean { return true }

    /**
     * 전달된 위치값을 외부 측위 KMLocation으로 변환하여 처리하게 됩니다
     */
    fun setLocation(location: Location) {
        val kmLoc = KMLocation(location)
        kmLoc.externalFlag = true
        // The full KMLocation is logged only in SANDBOX or ALPHA phases; the D10 summary line is
        // logged in every phase.
        if (KMLocationManager.phase == KMPhase.SANDBOX || KMLocationManager.phase == KMPhase.ALPHA)
            LocationSDK.sendLog(kmLoc)
        LocationSDK.sendLog("D10, time=${location.time}, lat=${location.latitude}, lon=${location.longitude}, speed=${location.speed}, " +
                "bearing=${location.bearing}, acc=${location.accuracy}")

        simulationDataPublisher.onNext(kmLoc)
    }

    override fun getDataFlowable(): Flowable<KMLocation> {
        return simulationDataPublisher
            .toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
    }

    override fun getRawDataFlowable(): Flowable<Location> {
        TODO("Not yet implemented")
    }
}
