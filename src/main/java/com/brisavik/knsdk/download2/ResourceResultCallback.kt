/*
 * Turns a fetch result for one key into a stored "resource" row with version 0 and a null MD5. The
 * row is saved through owner before the listener is told. Errors go straight to the listener, and
 * nothing is saved.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.objects.KNError

class ResourceResultCallback(private val listener: ResourceListener?, private val key: Int, private val owner: ResourceManager): (KNError?, ByteArray?) -> Unit {
    private val resourceName = "resource"

    override fun invoke(error: KNError?, data: ByteArray?) {
        if (error != null) {
            listener?.invoke(error, null)
            return
        }
        val map = mapOf(
            "key" to key,
            "version" to 0,
            "data" to data,
            "md5" to null
        )
        owner.saveResource(resourceName, key, map)
        listener?.invoke(null, map)
    }
}
