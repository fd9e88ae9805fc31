/*
 * Null input yields an empty MapLevelData; bytes that fail parsing yield null.
 */
package com.brisavik.knsdk.camera

internal object MapLevelDataLoader {
    fun parseMapLevelData(bs: ByteArray?): MapLevelData? {
        val info = MapLevelData()
        bs?.let {
            if (!info.parse(it))
                return null
        }
        return info
    }
}
