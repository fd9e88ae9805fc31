/*
 * Exposes a KMLocationManager as a function over KMMotionActivity, passing each detected activity
 * to onGetMotionActivityDetected.
 */
package com.brisavik.location.library.api.impl

import com.brisavik.location.library.api.KMMotionActivity

class MotionActivityCallback (private val receiver : KMLocationManager):
    Function1<KMMotionActivity, Unit> {
    override fun invoke(activity: KMMotionActivity) {
        receiver.onGetMotionActivityDetected(activity)
    }
}
