package com.brisavik.knsdk.mapdata2

import android.os.Handler
import android.os.Looper
import android.os.Message

internal class CacheClearHandler(looper: Looper) : Handler(looper) {

    /**
     * Any message, whatever its code, empties all five MapLoader2 caches.
     */
    override fun handleMessage(msg: Message) {
        MapLoader2.parkingCache.clear()
        MapLoader2.styleCache.clear()
        MapLoader2.iconCache.clear()
        MapLoader2.meshCache.clear()
        MapLoader2.routeCache.clear()
    }
}
