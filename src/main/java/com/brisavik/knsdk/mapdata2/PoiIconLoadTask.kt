/*
 * Downloads a POI icon through the resource manager, then decodes the response into a bitmap,
 * records the outcome in the store's icon cache and clears the in-flight marker. load builds the
 * request and hands an IconLoadCallback to updateResource. The callback carries the same
 * parameters so it can rebuild the loading key and pick the right icon cache. The store's listener
 * hears onStatus on success or onErrorStatus on failure, and both receive iconHeight.
 */
package com.brisavik.knsdk.mapdata2

import android.graphics.BitmapFactory
import com.brisavik.knsdk.KNDisplayType
import com.brisavik.knsdk.KN_MAP_POI_ICON_PATH
import com.brisavik.knsdk.cache4.AtlasCache
import com.brisavik.knsdk.common.network.http.KNHttpRequestType
import com.brisavik.knsdk.common.objects.KNError
import com.brisavik.knsdk.download2.ResourceManager
import java.io.Serializable
import kotlin.jvm.internal.Lambda

class PoiIconLoadTask(
    private val owner: MapDataStore,
    private val poiCode: String,
    private val useCache: Boolean,
    private val displayType: KNDisplayType,
    private val iconWidth: Int,
    private val iconHeight: Int
) {
    suspend fun load() {
        val resourceManager: ResourceManager = owner
        // The request id comes from poiCode's hashCode, so equal codes always produce the same id.
        val id = poiCode.hashCode()
        val resId = owner.poiIconId
        val url = owner.poiIconUrl
        val path = KN_MAP_POI_ICON_PATH(poiCode)
        val requestType = KNHttpRequestType.KNHttpRequestType_Resource
        val extra = null
        val cb = IconLoadCallback(useCache, displayType, poiCode, iconWidth, owner, iconHeight)
        resourceManager.updateResource("poi_icon", id, resId, url, path, requestType, extra, cb)
    }

    class IconLoadCallback(
        private val useCache: Boolean,
        private val displayType: KNDisplayType,
        private val poiCode: String,
        private val iconWidth: Int,
        private val owner: MapDataStore,
        private val iconHeight: Int
    ) : (Any?, Any?) -> Unit {

        fun onIconLoaded(error: KNError?, map: Map<String, Serializable>?) {
            // This key identifies the icon's entry in iconsOnLoading; for example, useCache true,
            // ordinal 1, code "A12" and width 32 give "true_1_A12_32".
            val keySuffix = "${useCache}_${displayType.ordinal}_${poiCode}_${iconWidth}"

            if (error != null) {
                owner.listener?.onErrorStatus(iconHeight, error)
                // The failure is cached as a TileResult carrying the error, so the code's entry is
                // filled even when the download fails.
                owner.meshCaches.iconCache(useCache, displayType).put(poiCode, TileResult(null, error))
                owner.iconsOnLoading.remove(keySuffix)
                return
            }

            // A null error requires a non-null map; a missing or non-ByteArray "data" entry yields
            // an empty TileResult rather than an exception.
            val data = map!!["data"] as? ByteArray
            val tile = data?.let {
                val bmp = BitmapFactory.decodeByteArray(it, 0, it.size)
                AtlasCache.cacheBitmap(keySuffix, bmp)
                TileResult(bmp)
            } ?: TileResult(null)

            // Within the cache chosen by useCache and displayType, the entry is keyed by poiCode
            // alone, so the width is not part of this key. The result is stored before the loading
            // marker is removed.
            owner.meshCaches.iconCache(useCache, displayType).put(poiCode, tile)

            val onLoading = owner.iconsOnLoading
            val uniqueKey = keySuffix
            onLoading.remove(uniqueKey)

            owner.listener?.onStatus(iconHeight)
        }

        override fun invoke(p1: Any?, p2: Any?) {
            onIconLoaded(p1 as KNError?, p2 as Map<String, Serializable>?)
        }
    }
}
