/*
 * Provides three hot event streams: status, SIM status and abnormal codes. Subclasses feed each
 * stream by calling onNext on the public subjects. Each getter wraps its subject as a Flowable, so
 * a subscriber sees only the items pushed after it subscribes.
 */
package com.brisavik.location.library.datalayer.repository

import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.api.KMSimStatus
import com.brisavik.location.library.api.KMStatus
import com.brisavik.location.library.datalayer.repository.remote.model.AbnormalCode
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

abstract class Repository {
    val compositeDisposable = CompositeDisposable()
    val kmStatusPublisher = PublishSubject.create<KMStatus>()
    val abnormalPublisher = PublishSubject.create<AbnormalCode>()
    val kmSimStatusPublisher = PublishSubject.create<KMSimStatus>()

    /**
     * BUFFER holds undelivered items in an unbounded queue for slow subscribers. subscribeOn moves
     * only the subscription onto the kmStatusExecutor scheduler; items still arrive on whichever
     * thread calls onNext.
     */
    fun getAbnormalFlowable(): Flowable<AbnormalCode> {
        return abnormalPublisher.toFlowable(BackpressureStrategy.BUFFER).subscribeOn(Schedulers.from(LocationSDK.kmStatusExecutor))
    }

    fun getKMSimStatusFlowable(): Flowable<KMSimStatus> {
        return kmSimStatusPublisher.toFlowable(BackpressureStrategy.BUFFER).subscribeOn(Schedulers.from(LocationSDK.kmStatusExecutor))
    }

    fun getKMStatusFlowable(): Flowable<KMStatus> {
        return kmStatusPublisher.toFlowable(BackpressureStrategy.BUFFER).subscribeOn(Schedulers.from(LocationSDK.kmStatusExecutor))
    }
}
