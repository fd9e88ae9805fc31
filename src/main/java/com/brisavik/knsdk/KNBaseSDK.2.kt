package com.brisavik.knsdk

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.trip.kntrip.KNTrip

open class KNBaseSDK {

    /**
     * Always posts to the main looper, even when invoked on the main thread. Completion therefore
     * runs later and never inside the caller's stack.
     */
    class MainThreadCallback(private val completion: ((KNError, KNTrip) -> Unit)) : ((KNError, KNTrip) -> Unit)  {

        fun postToMainThread(e: KNError, trip: KNTrip) {
            android.os.Handler(android.os.Looper.getMainLooper()).post {
                completion.invoke(e, trip)
            }
        }

        override fun invoke(e: KNError, trip: KNTrip) {
            postToMainThread(e, trip)
        }
    }

    /**
     * A null callback turns every call into a no-op. With mainThread false the callback runs
     * synchronously on the calling thread.
     */
    class MainThreadErrorCallback(private val callback: ((KNError, String, String, String, String) -> Unit)?, private val mainThread: Boolean): ((KNError, String, String, String, String) -> Unit) {

        fun postToMainThread(e: KNError, msg: String, tagMsg: String, extra1: String, extra2: String) {
            if (callback != null) {
                if (mainThread) {
                    android.os.Handler(android.os.Looper.getMainLooper()).post {
                        callback.invoke(e, msg, tagMsg, extra1, extra2)
                    }
                } else {
                    callback.invoke(e, msg, tagMsg, extra1, extra2)
                }
            }
        }

        override fun invoke(e: KNError, msg: String, tagMsg: String, extra1: String, extra2: String) {
            postToMainThread(e, msg, tagMsg, extra1, extra2)
        }
    }
}
