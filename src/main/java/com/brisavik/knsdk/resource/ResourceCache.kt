/*
 * Keeps an in-memory LRU cache of resource bytes, keyed by resource code plus name, in front of
 * the inherited download methods. initialize must run first, since it sets the path, opens the
 * database and creates the cache. Both load methods map a type to a code and return whatever bytes
 * are cached now. On a miss they store a null placeholder and start an asynchronous fetch whose
 * callback fills the entry, so the first call for a key returns null and later calls return the
 * bytes once the fetch finishes.
 */
package com.brisavik.knsdk.resource

import android.app.Application
import androidx.collection.LruCache
import com.brisavik.knsdk.KNGetResourceDir
import com.brisavik.knsdk.KNSDK
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download2.MeshCacheDb
import com.brisavik.knsdk.download2.ResourceManager
import com.brisavik.knsdk.guidance.knresourceloader.KNResourceType
import java.io.File

/**
 * define resources(icons, sounds, ...) common actions
 */

internal class ResourceCache : ResourceManager() {
    /**
     * Holds at most 50 entries, each counted as one; a holder with null data marks a fetch already
     * started.
     */
    private lateinit var cachedResources: LruCache<String, ResourceDataHolder>

     fun initialize(
        application: Application,
        aCompletion: ((error: KNError?) -> Unit)?
    ) {
        setPath(KNGetResourceDir())
        synchronized(this) {
            setDatabase(MeshCacheDb(application.applicationContext, "${getPath()}${File.separator}resource.sqlite", arrayOf("resource")))
            cachedResources = LruCache<String, ResourceDataHolder>(50)
        }
        aCompletion?.invoke(null)
    }

    fun clearCache() {
        cachedResources.evictAll()
    }

    fun reset() = clearCache()

    fun loadImageResource(
        aType: KNResourceType,
        aName: String,
        aScreenScale: Int
    ): ByteArray? {

        // A negative screen scale or a missing database gives null without touching the cache; a
        // scale of 0 passes.
        if (!hasDatabase() || aScreenScale < 0) {
            return null
        }
        val config = KNSDK.configuration

        var resourceCode: String? = null
        var directory: String? = null
        var label: String? = null
        // Image types use the holiday label, road event icons the route label and sounds the
        // search text, and a null configuration leaves the label null. Any other type gets no code
        // and returns null below.
        when (aType) {
            KNResourceType.KNResourceType_RGImageDay_Large ->
            {
                resourceCode = "rgimg_d_l"
                directory = "jcview/1/day"
                label = config?.holidayLabel
            }
            KNResourceType.KNResourceType_RGImageNight_Large ->
            {
                resourceCode = "rgimg_n_l"
                directory = "jcview/1/night"
                label = config?.holidayLabel
            }
            KNResourceType.KNResourceType_RGImageDay_Small ->
            {
                resourceCode = "rgimg_d_s"
                directory = "jcview/2/day"
                label = config?.holidayLabel
            }
            KNResourceType.KNResourceType_RGImageNight_Small ->
            {
                resourceCode = "rgimg_n_s"
                directory = "jcview/2/night"
                label = config?.holidayLabel
            }
            KNResourceType.KNResourceType_RoadEventIcon ->
            {
                resourceCode = "reicon"
                directory = null
                label = config?.routeLabel
            }
            KNResourceType.KNResourceType_RGSoundMan ->
            {
                resourceCode = "rgsnd_m"
                directory = "man"
                label = config?.searchText
            }
            KNResourceType.KNResourceType_RGSoundWoman ->
            {
                resourceCode = "rgsnd_w"
                directory = "woman"
                label = config?.searchText
            }
            else -> {
                resourceCode = null
                directory = null
                label = null
            }
        }
        if (resourceCode == null || resourceCode.isEmpty()) {
            return null
        }
        // For example, KNResourceType_RGImageDay_Large with name x.png gives key rgimg_d_l_x.png
        // and path jcview/1/day/x.png, while a road event icon a.png has no directory, so its path
        // is just a.png.
        val cacheKey = "${resourceCode}_$aName"
        val relativePath = if (directory != null) { directory + "/" + aName } else { aName }

        var resourceData: ByteArray? = null

        synchronized(this.cachedResources) {
            val cachedPackage = cachedResources.get(cacheKey)
            resourceData = cachedPackage?.data

            // The presence of the entry is checked, not its data, so a pending key is fetched only
            // once; with no label nothing is fetched and null is returned. A failed request leaves
            // the placeholder, so that key keeps returning null until it is evicted or cleared.
            if (label != null && cachedPackage == null) {
                cachedResources.put(cacheKey, ResourceDataHolder(null))

                requestResourceUpdate("resource", cacheKey.hashCode(), aScreenScale, label, relativePath,
                    KNHttpRequestType.KNHttpRequestType_Resource) { error, payLoad ->
                    if (error != null) {
                        return@requestResourceUpdate
                    }
                    synchronized(this.cachedResources) {
                        // A payload without a data entry leaves the placeholder in place.
                        val data =  payLoad?.get("data") ?: return@requestResourceUpdate
                        this.cachedResources.put(cacheKey, ResourceDataHolder(data as ByteArray))

                    }
                }
            }
        }
        return resourceData
    }



    /**
     * Only KNResourceType_SoundInfo is handled, and its bytes come from the given URL rather than
     * from a label and path.
     */
    fun loadResourceFromUrl(
        aType: KNResourceType,
        aName: String,
        aUrl: String
    ): ByteArray? {
        if (!hasDatabase()) {
            return null
        }
        var resourceCode: String? = null
        when (aType) {
            KNResourceType.KNResourceType_SoundInfo -> resourceCode = "sndinfo"
            else -> resourceCode = null
        }
        if (resourceCode == null || resourceCode.isEmpty()) {
            return null
        }
        val cacheKey = "${resourceCode}_$aName"
        var resourceData: ByteArray? = null
        synchronized(this.cachedResources) {
            val cachedPackage = cachedResources.get(cacheKey)
            resourceData = cachedPackage?.data

            // Here the data is checked rather than the entry, so each call made while a
            // placeholder is still empty starts another fetch.
            if (resourceData == null) {
                cachedResources.put(cacheKey, ResourceDataHolder(null))

                loadResource(
                    cacheKey.hashCode(),
                    KNHttpRequestType.KNHttpRequestType_Packet, aUrl
                ) { error, payLoad ->
                    if (error != null) {
                        return@loadResource
                    }
                    synchronized(this.cachedResources) {
                        val data =  payLoad?.get("data") ?: return@loadResource
                        this.cachedResources.put(cacheKey, ResourceDataHolder(data as ByteArray))
                    }
                }
            }
        }
        return resourceData
    }

}
