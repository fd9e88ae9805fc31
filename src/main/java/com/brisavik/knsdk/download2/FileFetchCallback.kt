/*
 * Adapts a (data, error) fetch result to an error-first ResourceResultCallback, turning any error
 * into code C200 and dropping its details.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.errorWithCode

class FileFetchCallback(private val callback: ResourceResultCallback?) : (ByteArray?, KNError?) -> Unit {

    override fun invoke(data: ByteArray?, error: KNError?) {
        if (error != null) {
            callback?.invoke(errorWithCode("C200", "File not Found"), null)
        } else {
            callback?.invoke(null, data)
        }
    }
}
