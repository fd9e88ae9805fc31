/*
 * Handles the answer to a resource lookup that returns a download URL and an MD5. invoke passes
 * the error, URL and MD5 to onResult, which takes one of four paths. It reports the error; or it
 * stores an empty row when no URL or MD5 came back; or it downloads the body through
 * owner.fetchFromUrl when the MD5 differs from storedMd5; or it reuses the bytes in dataMap when
 * the MD5 matches. Downloaded bodies go to ResourceFetchBodyCallback, which saves the row through
 * owner.saveResource and then tells callback.
 */
package com.brisavik.knsdk.download2

import com.brisavik.knsdk.KNLog
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import kotlinx.coroutines.CoroutineScope
import java.io.Serializable
import kotlin.jvm.internal.Ref

internal class ResourceFetchCallback(private val callback: ((KNError?, Map<String, Serializable?>?) -> Unit)?, private val url: String, private val storedMd5: String?, private val owner: ResourceManager, private val resourceName: String, private val resourceKey: Int, private val resourceVersion: Int, private val scope: CoroutineScope?, private val dataMap: Map<String, Serializable?>?, private val requestType: KNHttpRequestType): (KNError?, String?, String?) -> Unit {
    /**
     * Receives the downloaded bytes for one resource and turns them into a row. The row carries
     * the MD5 from the lookup; it is not computed from the data.
     */
    class ResourceFetchBodyCallback(private val callback: ((KNError?, Map<String, Serializable?>?) -> Unit)?, private val resourceKey: Int, private val resourceVersion: Int, private val md5: String?, private val owner: ResourceManager, private val resourceName: String, scope: CoroutineScope?): (KNError?, ByteArray?) -> Unit {
        override fun invoke(error: KNError?, data: ByteArray?) {
            if (error != null) {
                when (error.code) {
                    "C201", "C202" -> { }
                    else -> { }
                }
                // Every error, whatever its code, reaches callback with no row, and nothing is
                // saved.
                callback?.invoke(error, null)
            } else {
                val map = mapOf<String, Serializable?>(
                    "key" to resourceKey,
                    "version" to resourceVersion,
                    "data" to data,
                    "md5" to md5
                )
                // The row is handed to saveResource before callback runs.
                owner.saveResource(resourceName, resourceKey, map)
                callback?.invoke(null, map)
            }
        }
    }

    fun onResult(error: KNError?, dnUrl: String?, md5: String?) {
        if (error != null) {
            callback?.invoke(error, null)
            return
        }
        KNLog("result = aDnUrl : $dnUrl, aMd5 : $md5, aUrl : $url")
        // A null or empty URL or MD5 leaves nothing to download.
        if (dnUrl.isNullOrEmpty() || md5.isNullOrEmpty()) {
            // For the "attribute" resource this is reported as an error built by error(). Any
            // other name is stored as an empty row with "length" 0 and reported as success.
            if (resourceName == "attribute") {
                callback?.invoke(error(), null)
            } else {
                val map = mapOf<String, Serializable?>(
                    "key" to resourceKey,
                    "version" to resourceVersion,
                    "data" to null,
                    "md5" to null,
                    "length" to 0
                )
                owner.saveResource(resourceName, resourceKey, map)
                callback?.invoke(null, map)
            }
            return
        }
        // A null storedMd5 also differs, so a resource with no stored MD5 is always downloaded.
        // The request type given at construction is passed along with the request.
        if (storedMd5 != md5) {
            owner.fetchFromUrl(0, requestType, dnUrl, md5, ResourceFetchBodyCallback(callback, resourceKey, resourceVersion, md5, owner, resourceName, scope))
            return
        }
        owner.removeResource(resourceName, resourceKey, resourceVersion)
        // dataMap must be non-null and hold a ByteArray under "data". Otherwise building this row
        // throws, after removeResource has already run.
        val map = mapOf<String, Serializable?>(
            "key" to resourceKey,
            "version" to resourceVersion,
            "data" to dataMap!!["data"] as ByteArray,
            "md5" to md5
        )
        callback?.invoke(null, map)
    }

    /**
     * Lets an instance serve directly as a (KNError?, String?, String?) -> Unit callback.
     */
    override fun invoke(p1: KNError?, p2: String?, p3: String?) {
        onResult(p1, p2, p3)
    }
}

/** Gets a resource's stored row ("key", "version", "data", "md5"), or the error that kept it from coming. */
typealias ResourceListener = (KNError?, Map<String, Serializable?>?) -> Unit
