/*
 * Hands a link load result to a waiting thread. It stores the error and index in the shared refs
 * before releasing the semaphore, so both are visible after acquire.
 */
package com.brisavik.knsdk.matching

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.link.LinkIndex
import java.util.concurrent.Semaphore
import kotlin.jvm.internal.Ref

internal class ResultCallback(
    private val errorRef: Ref.ObjectRef<KNError?>,
    private val linkRef: Ref.ObjectRef<LinkIndex?>,
    private val sem: Semaphore
) : (KNError?, LinkIndex?) -> Unit {
    override fun invoke(error: KNError?, result: LinkIndex?) {
        errorRef.element = error
        linkRef.element = result
        sem.release()
    }
}
