/*
 * Base for location-module data sources, with raw type T1 and delivered type T2. It holds hot
 * PublishSubjects for raw data, simulated or injected data, status, abnormal codes and
 * first-callback times; subclasses emit into them and consumers read them as Flowables. Status and
 * abnormal streams subscribe on LocationSDK.kmStatusExecutor, first-callback times on
 * kmLocMainExecutor. Subclasses supply start, stop and both data flowables.
 */
package com.brisavik.location.library.datalayer.datasource

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalCode

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/**
 * 위치 모듈에서 필요한 데이터를 제공하는 부분을 구현하려면 구현한 클래스에서 아래의 추상함수를 정의해야 합니다
 */
abstract class DataSource<T1, T2 : Any> {
    protected var subscription: Disposable? = null

    /**
     * Shared by every DataSource instance, not per source.
     */
    companion object {
        var simulationFlag = false
        var dataIn = false
    }

    /**
     * PublishSubjects keep no history, so values emitted before a subscriber attaches are lost.
     */
    val rawDataPublisher = PublishSubject.create<T1>()!!

    val simulationDataPublisher = PublishSubject.create<T2>()!!

    val kmStatusPublisher = PublishSubject.create<KMStatus>()!!

    val abnormalPublisher = PublishSubject.create<AbnormalCode>()!!

    val firstCallbackTimePublisher = PublishSubject.create<Long>()!!

    /**
     * BUFFER keeps every status queued if a consumer falls behind, with no upper bound.
     */
    open fun getKMStatusFlowable() : Flowable<KMStatus> {
        return kmStatusPublisher.toFlowable(BackpressureStrategy.BUFFER).subscribeOn(
            Schedulers.from(LocationSDK.kmStatusExecutor))
    }

    fun getFirstCallbackTimeFlowable() : Flowable<Long> {
        return firstCallbackTimePublisher.toFlowable(BackpressureStrategy.BUFFER).subscribeOn(
            Schedulers.from(LocationSDK.kmLocMainExecutor))
    }

    open fun getAbnormalFlowable() : Flowable<AbnormalCode> {
        return abnormalPublisher.toFlowable(BackpressureStrategy.BUFFER).subscribeOn(
            Schedulers.from(LocationSDK.kmStatusExecutor))
    }

    abstract fun getRawDataFlowable() : Flowable<T1>

    /**
     * required code for DataSource's sub-classes.
     */
    abstract fun getDataFlowable() : Flowable<T2>

    open fun passSimulationData(data: T2) {
        simulationDataPublisher.onNext(data)
    }

    abstract fun start() : Boolean

    abstract fun stop() : Boolean
}
