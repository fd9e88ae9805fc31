/*
 * Completes the pool's response with true, ignoring the error argument, and does nothing when
 * response is null.
 */
package com.brisavik.knsdk.geometry

import com.brisavik.knsdk.common.objects.KNError

internal class ErrorCompleteCallback(private val info: WorkPool<Any?, Any?>): Function1<KNError?, Unit> {
    override fun invoke(p1: KNError?) {
        info.response?.complete(true)
    }
}
