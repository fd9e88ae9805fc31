/*
 * Empties MapLoader2's five shared index maps on the given looper's thread whenever a message
 * arrives.
 */
package com.brisavik.knsdk.mapdata2

import android.os.Handler
import android.os.Looper
import android.os.Message

internal class CacheClearHandler(looper: Looper) : Handler(looper) {

    /**
     * The message's contents are ignored, so any message clears every map.
     */
    override fun handleMessage(msg: Message) {
        MapLoader2.levelIndexes.clear()
        MapLoader2.levelIndexesAlt.clear()
        MapLoader2.tileIndexes.clear()
        MapLoader2.tileIndexesAlt.clear()
        MapLoader2.pendingIndexes.clear()
    }
}
