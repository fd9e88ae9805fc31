/*
 * Bridges activity-transition and activity-recognition broadcasts from Play Services into RxJava
 * streams. The inner receiver pushes each decoded result onto simulationDataPublisher, which
 * getDataFlowable exposes. getRawDataFlowable exposes rawDataPublisher instead, and the receiver
 * does not feed that publisher. Both flowables buffer events and subscribe on the SDK's main
 * executor, and start and stop only return false here.
 */
package com.brisavik.location.library.datalayer.datasource.local.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.brisavik.location.library.LocationSDK
import com.brisavik.location.library.datalayer.datasource.DataSource

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.atomic.AtomicBoolean

class ActivityTransitionDataSource : DataSource<ActivityRecognitionResult, ActivityRecognitionResult>() {

    /**
     * Resolved lazily, so LocationSDK's context is read on first use rather than when the data
     * source is constructed.
     */
    private val applicationContext by lazy { LocationSDK.applicationContext }

    private val transitionsReceiver by lazy { TransitionsReceiver() }

    private val receivedTransitions: MutableList<ActivityTransition> = ArrayList()

    private val activityRecognitionIntent = Intent(TRANSITIONS_RECEIVER_ACTION)

    private val started = AtomicBoolean(false)

    override fun getRawDataFlowable(): Flowable<ActivityRecognitionResult> {
        // BUFFER keeps every queued result when the subscriber lags, so memory grows with the
        // backlog instead of events being dropped.
        return rawDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
    }

    override fun getDataFlowable(): Flowable<ActivityRecognitionResult> {
        return simulationDataPublisher.toFlowable(BackpressureStrategy.BUFFER)
            .subscribeOn(Schedulers.from(LocationSDK.kmLocMainExecutor))
    }


    /**
     * Returns false without registering transitionsReceiver or sending activityRecognitionIntent.
     */
    override fun start(): Boolean {
        return false
    }

    override fun stop(): Boolean {
        return false
    }

    inner class TransitionsReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Transition results are checked first, and an intent that carries neither result type
            // is ignored.
            if (ActivityTransitionResult.hasResult(intent)) {
                if (intent != null) {
                    ActivityTransitionResult.extractResult(intent)?.let { result ->
                        // Each transition event is republished as a recognition result
                        for (event in result.transitionEvents) {
                            // Only the activity type is carried over, with confidence set to 0, so
                            // a batch of two transition events emits two separate results.
                            ActivityRecognitionResult(DetectedActivity(event.activityType, 0), 3, 4).also {
                                simulationDataPublisher.onNext(it)
                            }
                        }
                    }
                }
            } else if (ActivityRecognitionResult.hasResult(intent)) {
                if (intent != null) {
                    // If extractResult returns null, nothing is emitted.
                    ActivityRecognitionResult.extractResult(intent)?.let {
                        simulationDataPublisher.onNext(it)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Action string placed on activityRecognitionIntent.
         */
        private const val TRANSITIONS_RECEIVER_ACTION = "KMActivityRecognition"
    }
}
