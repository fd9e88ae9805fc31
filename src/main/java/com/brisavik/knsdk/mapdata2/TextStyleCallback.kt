/*
 * Handles the poly_search.style result and then requests the language-specific text styles. On
 * error it closes and clears the database helper and reports error(). On success it stores the map
 * directory and, when both it and mapUrl are non-empty, requests the default text style. That
 * request goes through an AttributeFetcher carrying the search style's version and path, and
 * caller errors pass through an ErrorForwardCallback.
 */
package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.KNGetMapDir
import com.brisavik.knsdk.KNLanguageType
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.common.objects.error
import com.brisavik.knsdk.download2.ResourceManager

internal class TextStyleCallback(
    private val loader: MapDataStore,
    private val callback: ((KNError?) -> Unit)?
) : (KNError?, Map<*, *>?) -> Unit {

    override fun invoke(error: KNError?, result: Map<*, *>?) {
        if (error != null) {
            loader.dbHelper!!.close()
            loader.dbHelper = null
            callback?.invoke((error()))
        } else {
            val forwarding: (KNError?) -> Unit = ErrorForwardCallback(callback)
            val mapDir = KNGetMapDir()
            loader.mapDir = mapDir
            if (!mapDir.isNullOrEmpty() && loader.mapUrl.isNotEmpty()) {
                // The request starts while holding the loader's monitor, so it does not interleave
                // with other code synchronizing on the same loader.
                synchronized(loader) {
                    val path1: String
                    val path2: String
                    val version1: Int
                    val version2: Int
                    // Korean uses versions 11001 and 11003; any other language falls back to the
                    // English paths with 11002 and 11004.
                    when (loader.language) {
                        KNLanguageType.KNLanguageType_KOREAN -> {
                            path1 = "text/ko/text_default.style"
                            path2 = "text/ko/text_search.style"
                            version1 = 11001
                            version2 = 11003
                        }
                        else -> {
                            path1 = "text/en/text_default.style"
                            path2 = "text/en/text_search.style"
                            version1 = 11002
                            version2 = 11004
                        }
                    }
                    val fetcher = AttributeFetcher(loader, forwarding, version2, path2)
                    loader.requestResourceUpdate(
                        "attribute",
                        version1,
                        loader.mapId,
                        loader.mapUrl,
                        path1,
                        KNHttpRequestType.KNHttpRequestType_Packet,
                        fetcher
                    )
                }
            } else {
                // With no map directory or map URL, the helper reference is dropped and error() is
                // forwarded.
                loader.dbHelper = null
                forwarding.invoke((error()))
            }
        }
    }
}
