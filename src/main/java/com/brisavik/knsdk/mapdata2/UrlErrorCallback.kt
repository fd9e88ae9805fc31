package com.brisavik.knsdk.mapdata2

import com.brisavik.knsdk.common.objects.KNError

class UrlErrorCallback(
    private val callback: ((KNError?) -> Unit)?,
    private val url: String?,
    extra: String?
) : Function2<KNError?, Map<*, *>?, Unit> {

    override fun invoke(p1: KNError?, p2: Map<*, *>?) {
        // The error is forwarded before the url check, so callback runs even if that check throws.
        callback?.invoke(p1)
        if (MapCacheService.updater != null) {
            // the url must be set while an updater is present
            requireNotNull(url)
        }
    }
}
