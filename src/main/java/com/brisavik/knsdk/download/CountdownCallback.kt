package com.brisavik.knsdk.download

import com.brisavik.knsdk.common.objects.KNError
import kotlin.jvm.internal.Ref

/**
 * 2개의 콜백 호출을 기다리는 카운트다운 클래스
 */
internal class CountdownCallback(private val counter: Ref.IntRef, private val callback: ((KNError?) -> Unit)?) : (KNError?) -> Unit {
    private var error: KNError? = null

    /**
     * A failed call still counts toward the two; the first error reported is passed on.
     */
    override fun invoke(p1: KNError?) {
        val reached = synchronized(counter) { error = error ?: p1; ++counter.element }
        // With `>=`, every call from the second one on fires the callback again.
        if (reached >= 2) {
            callback?.invoke(error)
        }
    }
}
