/*
 * Null input yields an empty MapLevelList; bytes that fail parsing yield null.
 */
package com.brisavik.knsdk.camera

internal object MapLevelListLoader {
    fun parseMapLevelList(bs: ByteArray?): MapLevelList? {
        val info = MapLevelList()
        bs?.let {
            if (!info.parse(it))
                return@parseMapLevelList null
        }
        return info
    }
}
