/*
 * Handles the completion of one resource download. An error goes straight to the optional callback
 * with no map. A success is packed into a map, saved through the owning ResourceManager and then
 * passed to the callback.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.common.objects.KNError
import java.io.Serializable
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope

internal class ResourceDownloadCallback(
    private val callback: ((KNError?, Map<String, Serializable?>?) -> Unit)?,
    private val key: Int,
    private val version: Int,
    private val md5: String,
    private val owner: ResourceManager,
    private val name: String,
    scope: CoroutineScope?
) : Lambda<Unit>(2),
    Function2<KNError?, ByteArray?, Unit> {
    override fun invoke(
        error: KNError?,
        data: ByteArray?
    ) {
        when {
            error != null -> {
                when (error.code) {
                    "C201" -> {
                    }
                    "C202" -> {
                    }
                }


                callback?.invoke(error, null)
            }

            else -> {
                // Data may be null here and is stored as is. saveResource runs first, so an
                // exception from it means the callback is never called.
                val map: Map<String, Serializable?> = mapOf(
                    "key" to key,
                    "version" to version,
                    "data" to data,
                    "md5" to md5
                )
                owner.saveResource(name, key, map)
                callback?.invoke(null, map)
            }
        }
    }
}
